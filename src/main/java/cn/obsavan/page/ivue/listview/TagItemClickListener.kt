/*
 * Forwards a click on a tag view to the TagListView's itemClickListener, with the view, its id and
 * the item.
 */
package cn.obsavan.page.ivue.listview

import android.view.View

import cn.wellalix.widget.listview.ListItem

class TagItemClickListener(
    val tagListView: TagListView,
    val itemView: View,
    val item: ListItem
):View.OnClickListener {
    override fun onClick(v: View) {
        // Handle item click event
        tagListView.itemClickListener?.invoke(itemView,itemView.id,item)
    }

}
