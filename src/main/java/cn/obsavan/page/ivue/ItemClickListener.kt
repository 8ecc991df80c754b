/*
 * Routes list-item clicks by kind: kind 0 delegates to NetItemEditer, and any other kind drives a
 * FileSelectView. For a FileSelectView, entries whose t2 is DIR_TYPE or 0 go to loadDirectory,
 * which reports success as a Boolean. Entries equal to FILE_TYPE ask for confirmation before
 * pathListener gets the path. Nothing here dismisses the view.
 */
package cn.obsavan.page.ivue

import adapter.ListAdapter
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R

/**
 * Kind 0 forwards to NetItemEditer. Any other kind needs a FileSelectView, or the cast throws.
 */
class ItemClickListener(val target:Any, val kind:Int) : ListAdapter.OnItemClickListener {
    override fun onItemClick(adapter: ListAdapter, v: View, position: Int) {
        when (kind) {
            0 -> (target as NetItemEditer).onListItemClick(adapter, v, position)
            else -> {
                val selView = target as FileSelectView
                val item = selView.listView.getItem(position)
                // A position with no item is ignored.
                if (item != null) {
                    val t2 = item.t2
                    if (t2 == selView.DIR_TYPE || t2 == 0) {
                        if (!selView.loadDirectory(item.url ?: "")) {
                            App.echoResource(R.string.没有了哦)
                        }
                    } else if (t2 == selView.FILE_TYPE) {
                        DiaUtils.showConfirmText(App.getStringRes(R.string.选中) + " > " + item.name) {
                            // With no pathListener set, confirming does nothing.
                            selView.pathListener?.invoke(item.url ?: "")
                        }
                    }
                }
            }
        }
    }
}
