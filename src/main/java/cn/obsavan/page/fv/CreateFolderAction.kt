/*
 * Callback for a new folder name: creates a type 15 Bookmark inside the owner's current folder,
 * then reloads that folder.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.jusou.R

class CreateFolderAction(private val owner: FvBookmark) : (String) -> Unit {
    override fun invoke(fileName: String) {
        // Names that are empty or made only of whitespace are rejected with a toast, and nothing
        // is saved.
        if(fileName.isEmpty() || Regex("\\s").replace(fileName, "").replace(" ", "").isEmpty()) {
            App.echo(App.getStringRes(R.string.名称不可为空))
        } else {
            val sql = Bookmark().apply {
                type = 15
                catalog = owner.curFolderId
                name = fileName
            }
            sql.save()
            owner.upList(owner.curFolderId)
        }
    }
}
