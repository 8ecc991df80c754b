/*
 * Stores entered text as the value of one attribute row, then redraws only that row in the host
 * list.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

import cn.nr19.u.view.list.list_ed.EdListItem

class ListAttrTextCallback(
    private val item: EdListItem,
    private val host: ListAttrPanel,
    private val position: Int,
) : (String) -> Unit {
    override fun invoke(text: String) {
        item.value = text
        host.mAttr.listView.re(position)
    }
}
