/*
 * Lets the user pick an HTML file, reads it as UTF-8 text, hands it to the bookmark HTML importer
 * and then shows the root folder.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.FileSelecter
import java.io.File
import java.io.FileInputStream

class ImportBookmarkAction(private val owner: FvBookmark) : () -> Unit {
    override fun invoke() {
        App.runWithActivity {
            FileSelecter.show(it,"html") { path ->
                var text: String? = null
                var exists = false
                // An existence check that throws is treated as a missing file.
                try {
                    exists = File(path).exists()
                } catch (e: Exception) {
                    // 无法访问时按文件不存在处理
                }
                if (exists) {
                    try {
                        val file = File(path)
                        val inn = FileInputStream(file)
                        inn.use {
                            // The whole stream is read with a single read into a buffer sized by
                            // available().
                            val bs = ByteArray(inn.available())
                            inn.read(bs)
                            text = String(bs, Charsets.UTF_8)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // text stays null when the file is missing or reading failed, in which case the
                // user sees an empty-content message instead of an import.
                if(text == null) {
                    DiaUtils.showText(App.getStringRes(R.string.内容为空))
                } else {
                    DataUtils.importBookmarksHtml(text!!)
                    owner.upList(FvBookmark.ROOT_FOLDER_ID)
                }
            }
        }
    }
}
