/*
 * Writes edited text into the attribute entry at that position, casting it to EdListItem, which
 * fails for other item types.
 */
package cn.obsavan.apps.extend.mk._manban.biaoqianji

import cn.nr19.u.view.list.list_ed.EdListItem

internal class AttrTextCallback(private val owner: BiaoQianKuaiMianBan) : (String, Int) -> Unit {
    override fun invoke(t1: String, t2: Int) {
        val entry = owner.mAttr.listView.list.get(t2) as EdListItem
        entry.value = t1
    }
}
