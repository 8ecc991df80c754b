/*
 * Renames a child row with the entered text and redraws only that row so the new name appears.
 */
package cn.obsavan.apps.extend.mk._manban.gundong

import cn.nr19.u.view.list.list_ed.EdListItem

class ChildRenameCallback(private val item:EdListItem,
private val owner: QrGunDongMianBan,
private val position:Int):(String) -> Unit {

    override fun invoke(it: String) {
        item.name = it
        owner.mChildView.listView.re(position)
    }
}
