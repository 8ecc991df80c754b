/*
 * Copies edited text into the attribute row at the edited position; the list is not redrawn.
 */
package cn.obsavan.apps.extend.mk._manban.gundong

import cn.nr19.u.view.list.list_ed.EdListItem

class AttrTextCallback(private val owner: QrGunDongMianBan): (String, Int) -> Unit {
    override fun invoke(t: String,position:Int) {
        // The cast throws if that row is not an EdListItem.
        val item = owner.mAttr.listView.list.get(position) as EdListItem
        item.value = t
    }
}
