/*
 * Stores the chosen script node in the list item under the key "obj", then refreshes only that row
 * of the owning list.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import cn.obsavan.toolutils.listview.ListItem2
import jian.syntax.ScriptNode

class EonEditListViewObjCallback(
    private val item: ListItem2,
    private val owner: ObjectListView,
    private val position: Int
) : (ScriptNode) -> Unit {
    override fun invoke(it: ScriptNode) {
        item.putValue("obj", it)
        owner.re(position)
    }
}
