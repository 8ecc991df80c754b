package cn.obsavan.utils.download

import android.os.Message

import cn.obsavan.apps.App

import com.liulishuo.okdownload.core.cause.ResumeFailedCause

/**
 * 普通文件文件下载回调
 */
class DownloadTaskListener(val taskId: Long): r8.b_2() {
    override fun o(task: i8.c_2) {

    }

    /**
     * Sends the same codes as the M3U8 listener, 8 here and 16 on error, so the handler treats
     * both kinds alike.
     */
    override fun p(task: i8.c_2) {
        val msg = Message()
        msg.what = 8
        msg.arg1 = taskId.toInt()
        DownloadManager.handler.sendMessage(msg)
    }

    override fun q(task: i8.c_2, e: Exception) {
        val msg = Message()
        msg.what = 16
        msg.arg1 = taskId.toInt()
        DownloadManager.handler.sendMessage(msg)
    }

    override fun r(task: i8.c_2) {

    }

    override fun e(task: i8.c_2, cause: ResumeFailedCause) {
        App.joinArgs("retry", cause.toString())
    }

    override fun s(task: i8.c_2) {
        App.joinArgs("warn")
    }

    override fun n(task: i8.c_2, currentOffset: Long, totalLength: Long) {
        DownloadManager.sendProgressMessage(taskId, currentOffset, totalLength)
    }

    /**
     * Per-block progress is posted like whole-task progress, and blockIndex is not passed on.
     */
    override fun d(task: i8.c_2, blockIndex: Int, currentOffset: Long, totalLength: Long) {
        DownloadManager.sendProgressMessage(taskId, currentOffset, totalLength)
    }
}
