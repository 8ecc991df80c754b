/*
 * Handles the context menu for one script row, choosing an action by the index of the entry
 * picked. Run, share and delete each look up the WebScriptSql row by the list item's id. Edit only
 * routes the page to the edit screen. Delete waits for a confirmation dialog before it removes the
 * file, the row and the list entry at the position given when the handler was built. Any other
 * index does nothing.
 */
package cn.obsavan.page.fv

import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import org.litepal.LitePal
import java.io.File

// Handles the context menu of a single script: 0 run, 1 share, 2 edit, 3 delete.
class FvScriptItemMenu(
    private val item: ListItem,
    private val page: WebScriptPage,
    private val position: Int
) : (Int) -> Unit {

    override fun invoke(selected: Int) {
        when (selected) {
            0 -> {
                // The script is injected only when the tab's current page is a WebPage and the row
                // is still found. Otherwise nothing happens.
                App.withBrowserTab { f ->
                    val w = f.currentPage
                    if (w is WebPage) {
                        val s = LitePal.find(WebScriptSql::class.java, item.id.toLong())
                        if (s != null)
                            w.putScript(ExtendUtils.toWebScriptItem(s))
                    }
                }
            }
            1 -> {
                val s = LitePal.find(WebScriptSql::class.java, item.id.toLong())
                val t = FileIOUtils.readFile2String(s.filePath)

                // pick a temporary file name that is not taken yet
                var c: String? = null
                var ts: String
                // Each pass builds a fresh candidate name from the MD5 of "user.js", nanoTime and
                // a random int. The loop only ends once no file with that name exists under
                // tmpDir.
                while (c == null) {
                    ts = "${AppData.tmpDir}${DimenUtils.getMD5("user.js${System.nanoTime()}${DimenUtils.randomInt(5, 56555)}")}.user.js"
                    if (!File(ts).exists())
                        c = ts
                }
                // f holds the path only if the script text was written. A failed write leads to
                // the error message.
                val f = if (FileIOUtils.writeFileFromString(c, t)) c else null
                if (f != null) {
                    DimenUtils.shareFile(
                        App.getContext(),
                        File(f),
                        ""
                    )
                } else {
                    App.echo("创建分享文件失败")
                }
            }
            2 -> {
                // The edit screen gets the script's row id as its query parameter.
                page.openUrl("m:webscript-edit?id=${item.id}")
            }
            3 -> {
                DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)) {
                    // Only result 0 from the confirmation deletes. Any other result leaves the
                    // file, the row and the list unchanged.
                    if (it == 0) {
                        val s = LitePal.find(WebScriptSql::class.java, item.id.toLong())
                        FileUtils.delete(s.filePath)
                        s.delete()
                        page.listView.removeAt(position)
                    }
                }
            }
            else -> {}
        }
    }
}
