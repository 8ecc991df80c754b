/*
 * Adapts okdownload's DownloadListener3 to one boolean callback: a completed task reports true,
 * and a failed task prints its stack trace, then reports false. Every other lifecycle event is
 * ignored.
 */
package cn.obsavan.apps.luyou.net

import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.listener.DownloadListener3
class DownloadResultListener(val callback: (Boolean) -> Unit ):DownloadListener3() {
    override fun started(task: DownloadTask) {

    }

    override fun progress(task: DownloadTask, offset: Long, length: Long) {

    }

    override fun completed(task: DownloadTask) {
        callback.invoke(true)
    }

    /**
     * The trace is printed before the callback runs, so it is logged even if the callback throws.
     */
    override fun error(task: DownloadTask, e: Exception) {
        e.printStackTrace()
        callback.invoke(false)
    }

    override fun retry(task: DownloadTask, cause: ResumeFailedCause) {

    }

    override fun connected(task: DownloadTask, index: Int, offset: Long, length: Long) {

    }

    override fun warn(task: DownloadTask) {

    }

    override fun canceled(task: DownloadTask) {

    }
}
