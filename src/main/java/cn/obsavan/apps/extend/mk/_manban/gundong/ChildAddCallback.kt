/*
 * Appends a row built from the entered text to the child-view list.
 */
package cn.obsavan.apps.extend.mk._manban.gundong

import cn.nr19.u.view.list.list_ed.EdListItem

class ChildAddCallback(private val owner:QrGunDongMianBan):(String) -> Unit {
    override fun invoke(it: String) {
        owner.mChildView.listView.addItem(EdListItem(3, it))
    }
}
