package cn.wellalix.frame.vue.videoplayer

import adapter.ListAdapter
import android.view.View
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QrTabMianBan
import cn.obsavan.apps.extend.mk._manban.gundong.QrGunDongMianBan
import cn.obsavan.apps.extend.mk._zhuti.menu.QrMenuData
import cn.wellalix.widget.CodeFormat.CodeFormatListView

/**
 * List taps and long presses handed to their owner; kind picks the owner: 1 a code tree, 3 and 5
 * the attribute cards of the tab and scroll panels, 7 the menu data list.
 */
class ActionDispatcher(private val target: Any, private val kind: Int) :
    ListAdapter.OnItemClickListener, ListAdapter.OnItemLongClickListener {

    override fun onItemClick(adapter: ListAdapter, view: View, position: Int) {
        when (kind) {
            3 -> (target as QrTabMianBan).onAttrItemClick(adapter, view, position)
            5 -> QrGunDongMianBan.onAttrItemClick(target as QrGunDongMianBan, adapter, view, position)
        }
    }

    override fun onItemLongClick(adapter: ListAdapter, view: View, position: Int): Boolean {
        when (kind) {
            1 -> (target as CodeFormatListView).setSelectedPosition(position)
            7 -> (target as QrMenuData).showItemEditor(position)
        }
        return true
    }
}
