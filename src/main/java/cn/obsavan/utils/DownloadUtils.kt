/*
 * Groups the app's download helpers; here, a monitor that writes a log line as each OkDownload
 * task starts and another line, with its end cause and underlying exception, as it ends.
 */
package cn.obsavan.utils

import cn.obsavan.apps.App
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.DownloadMonitor

object DownloadUtils {
    /** OkDownload's monitor: logs when each download starts and ends. */
    class ListenerFactory : DownloadMonitor {
        override fun taskStart(task: DownloadTask) {
            App.log("download start", task.url)
        }

        /**
         * Resuming from a breakpoint and restarting from the beginning both pass without a log
         * line.
         */
        override fun taskDownloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {}

        override fun taskDownloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause?) {}

        override fun taskEnd(task: DownloadTask, cause: EndCause?, realCause: Exception?) {
            App.log("download end", task.url, cause, realCause)
        }
    }
}
