/*
 * Callback after bookmark creation: a non-null bookmark reloads the owner's current folder, while
 * null shows an error toast.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.jusou.R

class CreateBookmarkAction(private val owner: FvBookmark) : (Bookmark?) -> Unit {
    override fun invoke(bookmark: Bookmark?) {
        if(bookmark != null) {
            owner.upList(owner.curFolderId)
        } else {
            App.echo(App.getStringRes(R.string.错误))
        }
    }
}
