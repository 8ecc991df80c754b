/*
 * Applies a direction picked from a list to one attribute row and redraws that row.
 */
package cn.obsavan.apps.extend.mk._manban.gundong

import cn.nr19.u.view.list.list_ed.EdListItem

class AttrSelectCallback(private val item:EdListItem,private val owner: QrGunDongMianBan,
    private val position:Int): (Int) -> Unit {
    override fun invoke(it: Int) {
        // The picked index must lie within directions.
        item.value = QrGunDongMianBan.directions[it]
        owner.mAttr.listView.re(position)
    }
}
