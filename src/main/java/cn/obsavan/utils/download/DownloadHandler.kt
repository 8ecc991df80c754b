/*
 * Runs a single-slot download queue from Handler messages whose what codes match the values
 * written to the DownloadSql state column: 6 start request, 1 progress, 8 finished, 5 stopped and
 * 16 failed. DownloadManager.currentTask is the shared slot for the one running job. While that
 * slot is empty, every code except 6 is dropped. A start request builds either an okdownload
 * DownloadTask or an M3u8Task, depending on the URL suffix, and attaches the matching listener.
 * Each message that gets past the guard ends by forwarding its code and progress to
 * DownloadManager.progressCallback.
 */
package cn.obsavan.utils.download

import android.content.ContentValues
import android.net.Uri
import android.os.Handler
import android.os.Message
import cn.wellalix.utils.m3u8.M3u8Task
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.UrlHelper
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NotificationUtils
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.Util
import okhttp3.Headers.Companion.toHeaders
import org.litepal.LitePal
import java.io.File

object DownloadHandler : Handler.Callback {
    override fun handleMessage(message: Message): Boolean {
        // while no task is running only a start request (6) is handled
        if (DownloadManager.currentTask == null && message.what != 6) {
            return false
        }

        // The sender narrows the id with toInt() to fit it in arg1, and it is widened back here.
        val taskId = message.arg1.toLong()

        when (message.what) {
            // finished
            8 -> {
                val sql = LitePal.find(DownloadSql::class.java, taskId)
                if (sql != null) {
                    sql.state = 8
                    sql.save()
                    val dir = sql.dir
                    val root = AppData.filesDir
                    // Rows saved under the app's files dir go to SaveDownloadCallback through
                    // App.runWithActivity; any other location first asks the user whether to open
                    // the file.
                    if (dir.startsWith(root)) {
                        App.runWithActivity(SaveDownloadCallback(sql))
                    } else {
                        DiaUtils.showTextWithButtons("${sql.name} 下载完成，是否打开", App.getStringRes(R.string.打开), App.getStringRes(R.string.取消), OpenDownloadCallback(sql))
                    }
                }
                DownloadManager.resetPendingTask()
            }
            // stopped
            5 -> {
                NotificationUtils.cancel(DownloadManager.NOTIFICATION_ID)
                val task = DownloadManager.currentTask
                // A stop for an id other than the running one only clears the notification and
                // leaves the running task alone.
                if (task != null && taskId == task.taskId) {
                    task.m3u8Task?.fail()
                    task.downloadTask?.cancel()
                    DownloadManager.resetPendingTask()
                }
            }
            // failed
            16 -> {
                // A failure only updates the row's state before the slot is reset; it does not
                // clear the notification.
                val values = ContentValues()
                values.put("state", 16)
                LitePal.update(DownloadSql::class.java, values, taskId)
                DownloadManager.resetPendingTask()
            }
            // start request
            6 -> {
                val current = DownloadManager.currentTask
                if(current != null){
                    // A repeated start for the running id changes nothing, while a different id is
                    // marked queued (6) in its row.
                    if(current.taskId != taskId) {
                        val values = ContentValues()
                        values.put("state", 6)
                        LitePal.update(DownloadSql::class.java, values, taskId)
                        DownloadManager.progressCallback?.invoke(taskId, 1, 0, 0)
                    }
                }else {
                    val sql = LitePal.find(DownloadSql::class.java, taskId)
                    var task: DownloadManager.ActiveTask? = null
                    if (sql != null) {
                        // Anything whose suffix does not end in m3u8, ignoring case, goes to
                        // okdownload; this includes a null suffix.
                        if(UrlHelper.getFileSuffix(sql.downloadUrl)?.endsWith("m3u8", true) != true) {
                            try {
                                val uri = Uri.fromFile(File(sql.dir))
                                if (!Util.isUriFileScheme(uri)) {
                                    throw IllegalArgumentException("Uri isn't file scheme we can't let filename from response")
                                }
                                // The shifts give 4096, 16384 and 65536. The thread count comes
                                // from AppConfigUtils.downloadThreadSize, and the file name is
                                // sql.name rather than one taken from the response.
                                val task0 = DownloadTask(sql.downloadUrl, uri, 0, 4 shl 10, 16 shl 10, 64 shl 10, 2000, false, 1000, null, sql.name, true, false, false, AppConfigUtils.downloadThreadSize, false)
                                task = DownloadManager.ActiveTask(taskId, task0)
                            } catch (ex: Exception) {
                                val msg0 = Message()
                                msg0.what = 16
                                msg0.arg1 = taskId.toInt()
                                DownloadManager.handler.sendMessage(msg0)
                                ex.printStackTrace()
                            }
                        }else {
                            sql.isM3u8 = true
                            sql.save()
                            val url = sql.downloadUrl

                            val sname = sql.name
                            val path = sql.dir
                            val habj = sql.headers
                            // addDownloadTask stores the headers as a JSON map.
                            val headers = GsonUtils.getGson().fromJson<Map<String, String>>(habj, Map::class.java)?.toHeaders()
                            val m3u8Task = M3u8Task(taskId, url, sname, path, headers)
                            m3u8Task.listener = M3u8TaskListener(sql, taskId)
                            task = DownloadManager.ActiveTask(taskId, m3u8Task)
                        }
                    }
                    // A null task covers both a missing row and a failed construction; the row is
                    // marked failed and the slot is reset.
                    if (task == null) {
                        val failValues = ContentValues()
                        failValues.put("state", 16)
                        LitePal.update(DownloadSql::class.java, failValues, taskId)
                        DownloadManager.progressCallback?.invoke(taskId, 16, 0, 0)
                        DownloadManager.resetPendingTask()
                    } else {
                        // The slot is filled before either download starts, so messages from the
                        // new task get past the guard at the top.
                        DownloadManager.currentTask = task
                        task.m3u8Task?.startDownloads()
                        if (DownloadManager.currentTask!!.downloadTask != null) {
                            DownloadManager.currentTask!!
                                .downloadTask!!
                                .enqueue(DownloadTaskListener(taskId))
                        }
                        val contentValues = ContentValues()
                        contentValues.put("state", 1)
                        LitePal.update(DownloadSql::class.java, contentValues, taskId)
                        DownloadManager.progressCallback?.invoke(taskId, 1, 0, 0)
                    }
                }
            }
            // progress
            1 -> {
                val contentValues = ContentValues()
                contentValues.put("state", 1)
                // If the message has no bundle, both progress fields are stored as 0.
                contentValues.put("cur", message.data?.getLong("curProgress", 0) ?: 0L)
                contentValues.put("total", message.data?.getLong("totalProgress", 0) ?: 0L)
                LitePal.update(DownloadSql::class.java, contentValues, taskId)
                App.runWithActivity(DownloadProgressCallback(contentValues))
            }
        }
        // Start requests reach this callback a second time, here with what 6, after the explicit
        // state-1 or state-16 call above.
        DownloadManager.progressCallback?.invoke(
            taskId,
            message.what,
            message.data?.getLong("curProgress", 0) ?: 0,
            message.data?.getLong("totalProgress", 0) ?: 0
        )
        // Returning false lets the Handler's own handleMessage run too.
        return false
    }

}
