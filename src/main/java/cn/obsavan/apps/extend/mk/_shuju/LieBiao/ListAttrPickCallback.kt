/*
 * Handles a two-choice pick for one row: 0 opens a text input at the touch X and the view's Y, 1
 * clears the value and redraws the row, and other indices do nothing.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

import android.view.View

import cn.nr19.u.view.list.list_ed.EdListItem

class ListAttrPickCallback(
    private val host: ListAttrPanel,
    private val view: View,
    private val item: EdListItem,
    private val position: Int,
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        if (which == 0) {
            host.source.showText(host.mAttr.listView.downX, view.getY(), "", ListAttrTextCallback(item,host,position))
        } else if (which == 1) {
            item.value = ""
            host.mAttr.listView.re(position)
        }
    }
}
