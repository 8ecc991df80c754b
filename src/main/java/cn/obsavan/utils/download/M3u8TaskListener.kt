/*
 * Forwards M3U8 download events to DownloadManager.handler: onStart posts what=8 with the row id
 * from sql, onLine posts what=16 with taskId, and onProgress widens the Int progress values to
 * Long for a what=1 message.
 */
package cn.obsavan.utils.download

import android.os.Message

import cn.wellalix.utils.m3u8.M3u8Listener
import cn.wellalix.utils.m3u8.M3u8Task
import cn.obsavan.apps.sql.DownloadSql

class M3u8TaskListener(val sql: DownloadSql, val taskId: Long) : M3u8Listener() {
    override fun onStart(task: M3u8Task) {
        val msg = Message()
        msg.what = 8
        msg.arg1 = sql.id.toInt()
        DownloadManager.handler.sendMessage(msg)
    }

    override fun onLine(task: M3u8Task, errMsg: String) {
        val msg = Message()
        msg.what = 16
        msg.arg1 = taskId.toInt()
        DownloadManager.handler.sendMessage(msg)
    }

    override fun onProgress(task: M3u8Task, curProgress: Int, totalProgress: Int) {
        DownloadManager.sendProgressMessage(taskId, curProgress.toLong(), totalProgress.toLong())
    }
}
