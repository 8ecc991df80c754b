/*
 * Writes edited text into the attribute list entry at index tag, which must be an EdListItem.
 */
package cn.obsavan.apps.extend.mk._zhuti.touchNav

import cn.nr19.u.view.list.list_ed.EdListItem

internal class TouchNavAttrTextCallback(
    private val editor: TouchNavAttrEditor
) : (String, Int) -> Unit {

    override fun invoke(t: String, tag: Int) {
        (editor.attrCard.listView.list[tag] as EdListItem).value = t
    }

}
