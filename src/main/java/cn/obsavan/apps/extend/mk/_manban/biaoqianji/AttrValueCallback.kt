/*
 * Sets the held item's value to the received string, then calls re on the attribute list for the
 * position captured at construction.
 */
package cn.obsavan.apps.extend.mk._manban.biaoqianji

import cn.nr19.u.view.list.list_ed.EdListItem

internal class AttrValueCallback(
    private val item: EdListItem,
    private val owner: BiaoQianKuaiMianBan,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(it: String) {
        item.value = it
        owner.mAttr.listView.re(position)
    }
}
