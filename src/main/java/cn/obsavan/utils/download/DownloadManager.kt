/*
 * Tracks one active download and routes download events through one Handler, with state kept in
 * LitePal DownloadSql and M3U8Sql rows. addDownloadTask records or reuses a row and returns its
 * id. A start is requested by posting what=6 with that id, and the listeners report back through
 * the same handler with what=1 progress, what=8 and what=16 messages. cancelTask stops the current
 * task when its id matches, then deletes temporary data, the file and the row. downloadImage
 * bypasses the rows and saves one image straight into DCIM.
 */
package cn.obsavan.utils.download

import android.net.Uri
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message

import cn.wellalix.utils.m3u8.M3u8Task
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.apps.sql.M3U8Sql
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.UrlHelper

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NotificationUtils
import com.blankj.utilcode.util.Utils
import com.liulishuo.okdownload.core.cause.ResumeFailedCause

import java.io.File

import org.litepal.LitePal

object DownloadManager {

    /**
     * The task treated as running; cancelTask stops it only when its id matches, and
     * resetPendingTask clears it.
     */
    var currentTask: ActiveTask? = null
    /**
     * Every message from this object and from both listener classes lands here and is handled by
     * DownloadHandler.
     */
    val handler = Handler(DownloadHandler)
    var progressCallback: ((Long, Int, Long, Long) -> Unit)? = null

    const val NOTIFICATION_ID = 0x65

    /**
     * Posts under what=1, with the progress values in the bundle under curProgress and
     * totalProgress and the task id as an Int in arg1.
     */
    fun sendProgressMessage(taskId: Long, curProgress: Long, totalProgress: Long) {
        val msg = Message().apply {
            what = 1
            arg1 = taskId.toInt()
            data = Bundle().apply {
                putLong("curProgress", curProgress)
                putLong("totalProgress", totalProgress)
            }
        }
        handler.sendMessage(msg)
    }

    /**
     * Each constructor sets only one of downloadTask and m3u8Task, so cancelTask can call both
     * with ?. and one of the two calls does nothing.
     */
    class ActiveTask {
        var taskId = 0L
        var downloadTask: com.liulishuo.okdownload.DownloadTask? = null
        var m3u8Task: M3u8Task? = null

        constructor(taskId: Long, task: com.liulishuo.okdownload.DownloadTask) {
            this.taskId = taskId
            this.downloadTask = task
        }

        constructor(taskId: Long, task: M3u8Task) {
            this.taskId = taskId
            this.m3u8Task = task
        }
    }

    /**
     * Stopping happens first, even when no row exists for taskId. Then an M3U8 row loses its temp
     * path and its M3U8Sql row. The saved file is removed only if deleteFile is true and the path
     * is not a directory, and the DownloadSql row is deleted last.
     */
    fun cancelTask(taskId: Long, deleteFile: Boolean) {
        currentTask?.let {
            if (it.taskId == taskId) {
                it.m3u8Task?.fail()
                it.downloadTask?.cancel()
                currentTask = null
            }
        }

        val sql = LitePal.find(DownloadSql::class.java, taskId) ?: return
        if (sql.isM3u8) {
            val m3u8Sql =
                LitePal.where("taskId=${taskId}").findFirst(M3U8Sql::class.java)
            m3u8Sql?.let {
                com.blankj.utilcode.util.FileUtils.delete(it.tmpPath)
                it.delete()
            }
        }

        if (deleteFile) {
            val path: String = sql.dir + sql.name
            if (!File(path).isDirectory) {
                com.blankj.utilcode.util.FileUtils.delete(File(path))
            }
        }
        sql.delete()
    }

    /**
     * A row with this URL and name is reused only when its stored headers JSON equals the JSON of
     * headers; otherwise a new row is saved beside it. Slashes and backslashes in the name become
     * spaces, so 'a/b\c.mp4' is looked up and stored as 'a b c.mp4'.
     */
    fun addDownloadTask(
        saveName: String,
        saveDir: String,
        downloadUrl: String,
        headers: Map<String, Any>?
    ): Long {
        var sql = LitePal.where("downloadUrl=? and name=?", downloadUrl, saveName.replace("/", " ").replace("\\", " "))
            .findFirst(DownloadSql::class.java)
        if (sql != null && sql.headers != GsonUtils.toJson(headers)) {
            sql = null
        }
        if (sql == null) {
            sql = DownloadSql()
            sql.downloadUrl = downloadUrl
            sql.name = saveName
            sql.name = sql.name.replace("/", " ")
            sql.name = sql.name.replace("\\", " ")
            sql.dir = saveDir
            // cancelTask joins dir and name by plain concatenation, so '/sdcard/Download' must
            // become '/sdcard/Download/'.
            if (!sql.dir.endsWith("/")) {
                sql.dir += "/"
            }
            sql.headers = GsonUtils.toJson(headers)
            sql.save()
        }

        return if (sql.id == 0L) {
            val tmp = LitePal
                .where("downloadUrl=? and name=?", downloadUrl, saveName)
                .findFirst(DownloadSql::class.java)
            sql.id
        } else {
            sql.id
        }
    }

    /**
     * After the notification and currentTask are cleared, the first row with state 6 is restarted
     * by the same what=6 message that sendStartMessage posts; without such a row nothing is
     * posted.
     */
    fun resetPendingTask() {
        NotificationUtils.cancel(NOTIFICATION_ID)
        currentTask = null
        val pendingSql = LitePal.where("state=6").findFirst(DownloadSql::class.java) ?: return
        val msg = Message()
        msg.what = 6
        msg.arg1 = pendingSql.id.toInt()
        handler.sendMessage(msg)
    }

    fun sendStartMessage(taskId: Long) {
        val msg = Message()
        msg.what = 6
        msg.arg1 = taskId.toInt()
        handler.sendMessage(msg)
    }

    fun downloadImage(url: String, _name: String) {
        var name = _name
        // If external storage is not mounted, the prefix is empty and the folder becomes
        // /mbrowser/.
        val dcimPath = if ("mounted" == Environment.getExternalStorageState()) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)?.absolutePath ?: ""
        } else {
            ""
        }
        val sb = StringBuilder()
        sb.append(dcimPath)
            .append("/mbrowser/")

        val file = File(sb.toString())
        if (!file.exists()) {
            file.mkdirs()
        } else {
            if (file.isDirectory) {
            }
        }

        val suffix: String = UrlHelper.getFileSuffix(name.trim()) ?: ""
        // A name with no suffix gets .jpg appended. A suffix outside png, jpg, gif, ico and jpeg,
        // compared ignoring case, is replaced: .jpg goes after the part before the first dot, or
        // after 未命名 when that part is null.
        if (suffix.isEmpty()) {
            name = "$name.jpg"
        } else {
            var suffixOK = false
            val suffixs = arrayOf("png", "jpg", "gif", "ico", "jpeg")
            for (suffixTmp in suffixs) {
                if (suffixTmp.lowercase() == suffix.lowercase()) {
                    suffixOK = true
                    break
                }
            }

            if (!suffixOK) {
                name =
                    "${StringUtils.substringBeforeFirst(name, ".") ?: "未命名"}.jpg"
            }
        }

        var exists = false
        try {
            exists = File(sb.toString() + name).exists()
        } catch (e: Exception) {
        }
        // The counter goes before the last suffix. With cat.jpg taken, the loop tries cat(1).jpg,
        // then cat(2).jpg, until one is free. An exception from exists() counts as absent.
        if (exists) {
            var _x = 0
            val preName = StringUtils.substringBeforeLast(name, ".") ?: "未命名"
            val preSubName = StringUtils.substringAfterLast(name, ".") ?: "jpg"
            while (true) {
                var exists2 = false
                try {
                    exists2 = File(sb.toString() + name).exists()
                } catch (e: Exception) {
                }
                if (!exists2) {
                    break
                }
                _x++
                name = "$preName($_x).$preSubName"
            }
        }

        val toPath = Uri.fromFile(File(sb.toString()))
        if (!com.liulishuo.okdownload.core.Util.isUriFileScheme(toPath)) {
            throw IllegalArgumentException("Uri isn't file scheme we can't let filename from response")
        }
        val writeDuplicateStrategy: com.liulishuo.okdownload.DownloadTask = com.liulishuo.okdownload.DownloadTask(
            url,
            toPath,
            0,
            4096,
            16384,
            65536,
            2000,
            false,
            1000,
            null,
            name,
            true,
            false,
            false,
            AppConfigUtils.downloadThreadSize,
            false
        )
        App.echo(App.getStringRes(R.string.后台保存中))
        writeDuplicateStrategy.enqueue(object : com.liulishuo.okdownload.core.listener.DownloadListener3() {
            override fun started(task: com.liulishuo.okdownload.DownloadTask) {
            }

            // The MEDIA_SCANNER_SCAN_FILE broadcast with a file URI lets gallery apps index the
            // image; it is sent only when the file is found at the expected path.
            override fun completed(task: com.liulishuo.okdownload.DownloadTask) {
                App.echo("已下载到相册目录")
                com.blankj.utilcode.util.FileUtils.getFileByPath(sb.toString() + name)?.let {
                    if (it.exists()) {
                        val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                        val contentUri = Uri.parse("file://${it.absolutePath}")
                        intent.data = contentUri
                        Utils.getApp().sendBroadcast(intent)
                    }
                }
            }

            override fun error(task: com.liulishuo.okdownload.DownloadTask, e: Exception) {
                App.echo(App.getStringRes(R.string.下载失败) + " " + name)
            }

            override fun canceled(task: com.liulishuo.okdownload.DownloadTask) {
            }

            override fun retry(task: com.liulishuo.okdownload.DownloadTask, cause: ResumeFailedCause) {
            }

            override fun warn(task: com.liulishuo.okdownload.DownloadTask) {
                App.joinArgs("warn")
            }

            override fun progress(task: com.liulishuo.okdownload.DownloadTask, currentOffset: Long, totalLength: Long) {
            }

            override fun connected(task: com.liulishuo.okdownload.DownloadTask, blockIndex: Int, currentOffset: Long, totalLength: Long) {
            }
        })
    }
}
