/*
 * Fills a NetCallbackItem from one network result, then releases the latch so a waiting thread can
 * read the code, the state (0 for success, -1 for failure), the message and the "name=value"
 * header strings.
 */
package cn.obsavan.apps.luyou.net

import java.util.concurrent.CountDownLatch
import okhttp3.Headers

class LatchCallback(
    private val item:NetCallbackItem,
    val latch: CountDownLatch
) : NetCallback {

    override fun onResponse(code: String, l: Long,headers:Headers?) {
        item.code=code
        item.state=0
        headers?.apply {
            for(a in 0 until size){
                item.headers.add("${name(a)}=${value(a)}")

            }
        }

        latch.countDown()
    }

    override fun onFailure( errmsg: String) {
        item.msg=errmsg
        item.state=-1
        latch.countDown()
    }
}
