/*
 * Writes the entered text to the list item through setName, then refreshes only the row at the
 * fixed position.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import cn.obsavan.toolutils.listview.ListItem2

class EonEditListViewValueCallback(
    private val item: ListItem2,
    private val owner: ObjectListView,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(it: String) {
        item.setName(it)
        owner.re(position)
    }
}
