/*
 * Forwards okdownload callbacks for one ordinary download to DownloadManager.handler, tagging each
 * message with taskId in arg1. Completion posts what=8 and an error posts what=16. Progress and
 * connection events post what=1 messages through sendProgressMessage, while started and canceled
 * post nothing.
 */
package cn.obsavan.utils.download

import android.os.Message

import cn.obsavan.apps.App

import com.liulishuo.okdownload.core.cause.ResumeFailedCause

/**
 * 普通文件文件下载回调
 */
class DownloadTaskListener(val taskId: Long): com.liulishuo.okdownload.core.listener.DownloadListener3() {
    override fun started(task: com.liulishuo.okdownload.DownloadTask) {

    }

    override fun completed(task: com.liulishuo.okdownload.DownloadTask) {
        val msg = Message()
        msg.what = 8
        msg.arg1 = taskId.toInt()
        DownloadManager.handler.sendMessage(msg)
    }

    override fun error(task: com.liulishuo.okdownload.DownloadTask, e: Exception) {
        val msg = Message()
        msg.what = 16
        msg.arg1 = taskId.toInt()
        DownloadManager.handler.sendMessage(msg)
    }

    override fun canceled(task: com.liulishuo.okdownload.DownloadTask) {

    }

    override fun retry(task: com.liulishuo.okdownload.DownloadTask, cause: ResumeFailedCause) {
        App.joinArgs("retry", cause.toString())
    }

    override fun warn(task: com.liulishuo.okdownload.DownloadTask) {
        App.joinArgs("warn")
    }

    override fun progress(task: com.liulishuo.okdownload.DownloadTask, currentOffset: Long, totalLength: Long) {
        DownloadManager.sendProgressMessage(taskId, currentOffset, totalLength)
    }

    /**
     * The offset known at connection time is reported at once, before any progress callback, so a
     * resumed download shows its saved progress early.
     */
    override fun connected(task: com.liulishuo.okdownload.DownloadTask, blockIndex: Int, currentOffset: Long, totalLength: Long) {
        DownloadManager.sendProgressMessage(taskId, currentOffset, totalLength)
    }
}
