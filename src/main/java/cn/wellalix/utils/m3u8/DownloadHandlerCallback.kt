/*
 * Handles the per-segment results that downloadSegment posts, on the handler's thread, so progress
 * counting, retries and the merge trigger run one at a time.
 */
package cn.wellalix.utils.m3u8

import android.os.Handler
import android.os.Message
import cn.obsavan.apps.App

class DownloadHandlerCallback(
    private val task: M3u8Task
): Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        // arg1 carries the 1-based segment number, so it is shifted to index tsList.
        val index = msg.arg1 - 1
        val item = task.tsList[index]
        // 已暂停
        if (task.state == 5) {
            return false
        }
        // 下载完成
        if (msg.what == 8) {
            task.item.curPos++
            item.startIndex = 8
            task.listener?.onProgress(task, task.item.curPos, task.tsList.size)
            // 所有分段都已完成后执行保存文件
            if (task.item.curPos == task.tsList.size) {
                task.threadPool.execute(DownloadCompleteAction(task))
            }
        }
        // 下载错误
        else if (msg.what == 16) {
            // endIndex counts failures for this segment. Failures one to five each queue a
            // RetryTsTask; the sixth sets state 5 and reports the error.
            item.endIndex++
            // 重试五次后仍不能响应则取消
            if (item.endIndex > 5) {
                task.state = 5
                task.listener?.onLine(task, "无法读取数据 ")
                return false
            }
            task.threadPool.execute(RetryTsTask(task, msg.arg1, item))
        }
        return false
    }
}
