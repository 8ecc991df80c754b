/*
 * Handles a style pick by index. It stores the chosen style name in the item, applies it to the
 * preview view, then redraws that list row.
 */
package cn.obsavan.apps.extend.mk._zhuti.touchNav

import cn.nr19.u.view.list.list_ed.EdListItem

internal class TouchNavAttrSelectCallback(
    private val item: EdListItem,
    private val editor: TouchNavAttrEditor,
    private val position: Int
) : (Int) -> Unit {

    override fun invoke(it: Int) {
        item.value = editor.styleNames[it]
        editor.dataView.setStyle(editor.styleNames[it])
        editor.attrCard.listView.re(position)
    }

}
