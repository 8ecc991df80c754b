/*
 * Opens a local file path: a missing file produces a not-found message, a small .mqz file is read
 * into a string and passed to ExtendUtils.install, and anything else goes to a browser tab, where
 * stream paths open in a VideoPage and other files go to FileUtils.openFile.
 */
package cn.obsavan.apps.luyou

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.VideoPage
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.UrlHelper
import java.io.File
import java.io.FileInputStream

object AppMg {

    fun openFile(path: String) {
        // Any exception thrown by the existence check counts as a missing file.
        val exist = try {
            File(path).exists()
        } catch (_: Exception) {
            false
        }
        if (!exist) {
            App.echo(App.getStringRes(R.string.找不到文件))
            return
        }

        // Small .mqz files are read as text and handed to ExtendUtils
        if (UrlHelper.getFileSuffix(path) == "mqz" && File(path).length() < 1024 * 1024 * 2) {
            val exists = try {
                File(path).exists()
            } catch (_: Exception) {
                false
            }
            val espHf = if (!exists) {
                null
            } else {
                try {
                    val f = File(path)
                    FileInputStream(f).use { stream ->
                        val b = ByteArray(stream.available())
                        stream.read(b)
                        String(b)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    null
                }
            } ?: ""
            ExtendUtils.install(espHf, null)
        } else {
            App.withBrowserTab { pageHost ->

                if (UrlHelper.isStreamUrl(path)) {
                    pageHost.showPage(
                        VideoPage.create(UrlHelper.getPathTail(path) ?: "", "file:///$path")
                    )
                } else {
                    FileUtils.openFile(pageHost.ctx, path)
                }
            }
        }
    }
}
