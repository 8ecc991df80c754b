package cn.obsavan.apps.luyou.net

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2

/** Reports only whether a download task ended complete. */
class DownloadCallbackListener(private val onEnd: (Boolean) -> Unit) : DownloadListener2() {
    override fun taskStart(task: DownloadTask) {}

    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
        onEnd(cause == EndCause.COMPLETED)
    }
}
