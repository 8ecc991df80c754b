package cn.obsavan.apps.luyou.net

import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import i8.c_2
import r8.b_2

/**
 * The callback gets true only from p and false only from q; every other override ignores its
 * event.
 */
class DownloadResultListener(val callback: (Boolean) -> Unit ):b_2() {
    override fun o(task: c_2) {

    }

    override fun n(task: c_2, offset: Long, length: Long) {

    }

    override fun p(task: c_2) {
        callback.invoke(true)
    }

    override fun q(task: c_2, e: Exception) {
        e.printStackTrace()
        callback.invoke(false)
    }

    override fun e(task: c_2, cause: ResumeFailedCause) {

    }

    override fun d(task: c_2, index: Int, offset: Long, length: Long) {

    }

    override fun s(task: c_2) {

    }

    override fun r(task: c_2) {

    }
}
