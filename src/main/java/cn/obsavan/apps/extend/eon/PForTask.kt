/*
 * Fills one position of a list FOR result as a runnable task. Unless the parser's stop listener
 * returns true, it builds the child with EonParser.forkChild and stores it in the shared TreeMap
 * under pos. A failure is retried once, and a second failure becomes an E3Exception naming the
 * position; either way the latch is counted down.
 */
package cn.obsavan.apps.extend.eon

import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.ForVarObj
import java.util.TreeMap
import java.util.concurrent.CountDownLatch

internal class PForTask constructor(private val b: EonParser,
                                    private val treemap: TreeMap<Int, EONObj>, private val pos: Int, private val dt: TaskData, private val forx: ForVarObj, private val text: String,
                                    private val await: CountDownLatch) : () -> Unit {
    override fun invoke() {
        if (b.stopListener.invoke())
            return
        try {
            treemap[pos] = EonParser.forkChild(b, dt, forx, text)
        } catch (e: Exception) {
            // one retry before reporting the failure
            try {
                treemap[pos] = EonParser.forkChild(b, dt, forx, text)
            } catch (e3: Exception) {
                throw E3Exception(-1, "列表FOR加载失败 位置[$pos] $e3")
            }

        }finally {
            await.countDown()
        }
    }
}
