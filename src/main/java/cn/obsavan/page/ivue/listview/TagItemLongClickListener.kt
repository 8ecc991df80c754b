/*
 * Forwards a long click to the TagListView's itemLongClickListener, then returns false, so the
 * long click is not reported as consumed.
 */
package cn.obsavan.page.ivue.listview

import android.view.View

import cn.wellalix.widget.listview.ListItem

class TagItemLongClickListener(
    val tagListView: TagListView,
    val itemView: View,
    val item: ListItem
):View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {

        tagListView.itemLongClickListener?.invoke(itemView,itemView.id,item)
        return false
    }
}
