/*
 * Copies edited text into the host row at position without redrawing; a row that is not an
 * EdListItem makes the cast throw.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

import cn.nr19.u.view.list.list_ed.EdListItem

class ListAttrTextSetter(
    private val host: ListAttrPanel,
) : (String, Int) -> Unit {
    override fun invoke(text: String, position: Int) {
        (host.mAttr.listView.list[position] as EdListItem).value = text
    }
}
