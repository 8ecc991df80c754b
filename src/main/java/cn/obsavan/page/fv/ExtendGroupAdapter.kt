/*
 * Binds collapsible group rows. Each row shows the group name and an arrow icon, and while its
 * group is expanded, the row's LinearLayout also hosts a child ListView. GroupListCallback creates
 * that list once per row view and fills it for the group id on every bind, so the host decides
 * what it shows. Expansion state lives in each GroupItem and is flipped elsewhere; the next rebind
 * then adds or removes the child list.
 */
package cn.obsavan.page.fv

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils

class ExtendGroupAdapter constructor
    (
    @JvmField val callback: GroupListCallback,
    data: MutableList<GroupItem>
) : adapter.BaseItemAdapter<GroupItem, adapter.BaseViewHolder>(R.layout.fv_extend_group_item, data) {
    // Exposes the base holder creation under a plain RecyclerView.ViewHolder return type.
    fun i(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun convert(holder: adapter.BaseViewHolder?, item: GroupItem?) {
        if(holder != null && item != null){
            holder.setText(R.id.name, item.name)
            holder.setImageResource(R.id.ic1, if(item.expanded) R.mipmap.xia else R.mipmap.you)
            val itemView = holder.itemView
            if (itemView is LinearLayout){
                if(item.expanded) {
                    // an expanded group hosts its child list as the second child view
                    if (itemView.childCount == 1) {
                        // A row has one child when it is fresh or was collapsed, so the list is
                        // created only then and reused on later binds.
                        itemView.addView(callback.createListView())
                    }
                    if (itemView.getChildAt(1) is ListView) {
                        callback.attachList(item.id, itemView.getChildAt(1) as ListView)
                    }
                    // The 15 dp bottom padding applies only while expanded; collapsing resets it
                    // to zero.
                    itemView.setPadding(0, 0, 0, ViewUtils.dpToPx(15))
                } else if (item.expanded.not()) {
                    // Removal needs exactly two children, so a row that is already collapsed stays
                    // unchanged.
                    if (itemView.childCount == 2) {
                        itemView.removeViewAt(1)
                        itemView.setPadding(0, 0, 0, 0)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): adapter.BaseViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    interface GroupListCallback{
        fun createListView(): ListView
        fun attachList(groupId: Long, listView: ListView)
    }
}
