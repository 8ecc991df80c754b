/*
 * Routes list taps for two owners: a bookmark tap reloads the list for the tapped folder, and a
 * download tap opens the item menu at the touch point.
 */
package cn.obsavan.page.fv

import adapter.ListAdapter
import android.view.View
import android.view.ViewGroup
import cn.obsavan.toolutils.ViewUtils
/**
 * The kind value picks the owner type: 0 FvBookmark, 1 FvDownload. An owner of another type
 * throws ClassCastException.
 */
class PageItemClickListener(val owner: ViewGroup, val kind: Int) : ListAdapter.OnItemClickListener {

    override fun onItemClick(adapter: ListAdapter?, view: View?, position: Int) {
        when (kind) {
            0 -> {
                val page:FvBookmark = owner as FvBookmark
                // Unlike the download branch, a null item here throws NullPointerException rather
                // than returning.
                val id = page.listFolder.getItem(position)!!.id
                page.upList(id)
            }
            1 -> {
                (owner as FvDownload).apply {
                    val item = listDownloadIng.getItem(position) ?: return;
                    // The menu's x is the list's last downX and its y is the tapped view's screen
                    // Y.
                    showItemMenu(false,item,listDownloadIng.downX,ViewUtils.getScreenY(view!!).toFloat(),FvDownloadMoveCallback(position))
                }
            }
        }
    }
}
