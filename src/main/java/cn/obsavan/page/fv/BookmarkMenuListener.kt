/*
 * Handles the option picked from the bookmark menu that showBookmarkMenu opens. Index 0 asks for a
 * folder name, creates the folder and reloads the current folder. Index 1 opens the add-bookmark
 * dialog aimed at the current folder. Index 2 runs the export action and index 3 runs the import
 * action, each only after file read/write permission is requested. The indices follow the order of
 * the four labels passed in showBookmarkMenu, and any other index does nothing.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.pw.Pw
import org.litepal.LitePal

internal class BookmarkMenuListener(private val owner: FvUserDataView) : (Int) -> Unit {
    override fun invoke(i: Int) {
        when (i) {
            0 -> {
                val listv = owner.listBookmark
                DiaUtils.showInputSimple(
                    App.getStringRes(R.string.新建文件夹),
                    App.getStringRes(R.string.名称)
                ) { val1 ->
                    CreateFolderAction(listv)(val1)
                    // Reloads the same folder id so the folder just created shows up in the open
                    // list.
                    listv.upList(listv.curFolderId)
                }
            }
            1 -> {
                val listv = owner.listBookmark
                DataUtils.addWebBookmark(
                    App.getStringRes(R.string.添加书签),
                    "",
                    "",
                    CreateBookmarkAction(listv),
                    listv.curFolderId,
                    if (listv.curFolderId == 0) {
                        App.getStringRes(R.string.根目录)
                    } else {
                        // Folder id 0 is the root and has no record, so only nonzero ids are
                        // looked up. A missing record gives an empty name instead of null.
                        LitePal.find(Bookmark::class.java, listv.curFolderId.toLong())?.name ?: ""
                    })
            }
            2 -> Pw.requestFileReadWrite(CreateBackupsAction)
            3 -> Pw.requestFileReadWrite(
                ImportBookmarkAction(owner.listBookmark)
            )
        }
    }
}
