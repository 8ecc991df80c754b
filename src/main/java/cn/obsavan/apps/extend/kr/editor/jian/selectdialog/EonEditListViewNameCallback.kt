/*
 * Applies the edited text as the list item's name, then refreshes only the row at the fixed
 * position in the owning list.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import cn.obsavan.toolutils.listview.ListItem2

class EonEditListViewNameCallback(
    private val item: ListItem2,
    private val owner: ObjectListView,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(it: String) {
        item.setName(it)
        owner.re(position)
    }
}
