/*
 * Merges a finished download's segment files into one output file; it runs on the task's pool once
 * every segment has been reported done. It first opens a destination stream, then appends each
 * t{n}.ts from the temp directory in playlist order. After that it marks the stored record
 * finished, removes the temp directory and the record, and notifies the listener. Any exception is
 * printed and passed to listener.onLine.
 */
package cn.wellalix.utils.m3u8

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.utils.FileUtils
import org.apache.commons.io.IOUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * 下载完成, 汇总ts成目标文件
 */
class DownloadCompleteAction(private val task: M3u8Task) : () -> Unit {
    override fun invoke() {
        try {
            val os: OutputStream?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From Android R on, output goes to a Downloads row under Download/mbrowser. If
                // the insert returns no Uri or opening its stream throws, os stays null and the
                // failure is reported below.
                val context = App.getContext()
                val filePath = task.item.fileName
                val command = ContentValues()
                command.put(MediaStore.MediaColumns.DISPLAY_NAME, filePath)
                command.put(MediaStore.MediaColumns.TITLE, filePath)
                command.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/mbrowser")
                val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                val contentResolver = context.contentResolver
                val item: Uri? = contentResolver.insert(
                        collection,
                        command
                )
                var stream: OutputStream? = null
                if (item != null) {
                    try {
                        stream =
                            contentResolver.openOutputStream(
                                item
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                os = stream
            } else {
                os = FileOutputStream(File(AppData.downloadDir + task.item.fileName))
            }
            if (os == null) {
                task.listener?.onLine(task, "无法创建存储项目")
                return
            }
            var index = 0
            try {
                // Names are rebuilt from the 1-based position to match downloadSegment, so the
                // third entry reads tmpPath + "t3.ts". A missing file is skipped rather than
                // failing the merge.
                for (segment in task.tsList) {
                    index++
                    val name = task.item.tmpPath + "t$index.ts"
                    val tsFile = File(name)
                    val ok = try { tsFile.exists() } catch (e: Exception) { false }
                    if (ok) {
                        FileInputStream(File(name)).use { ins ->
                            IOUtils.copyLarge(ins, os)
                        }
                    }
                }
            } finally {
                // Closed even when a copy throws, so the stream is released before the outer catch
                // reports the error.
                os.close()
            }
            // 将状态置为已完成
            task.item.state = 8
            task.item.save()
            // 将下载的ts删除
            com.blankj.utilcode.util.FileUtils.delete(task.item.tmpPath)
            task.listener?.onStart(task)
            task.item.delete()
        } catch (e: Exception) {
            e.printStackTrace()
            task.listener?.onLine(task, e.toString())
        }
    }
}
