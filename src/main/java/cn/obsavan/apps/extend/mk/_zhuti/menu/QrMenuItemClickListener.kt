/*
 * Handles taps on menu items. Each tap hides the long-press menu. A curLongItemPosition of -1
 * consumes one tap and resets to 0. Tapping the selected item while the editor panel shows clears
 * the selection; any other tap opens that item's editor.
 */
package cn.obsavan.apps.extend.mk._zhuti.menu

import android.view.View
import adapter.ListAdapter
internal class QrMenuItemClickListener(val menu: QrMenuData) : ListAdapter.OnItemClickListener {
    override fun onItemClick(adapter: ListAdapter, view: View, position: Int) {
        menu.longclickMenuView?.visibility=View.GONE


        if(menu.curLongItemPosition==-1){
            menu.curLongItemPosition=0
            return
        }


        if(menu.frameAttr.visibility==View.VISIBLE && menu.listView.nAdapter?.selectedPosition==position){
            menu.resetSelection()
            return
        }
        menu.showItemEditor(position)


    }

}
