/*
 * Binds a selected node to the card only if it is a TypeNode, then calls notifyParents; any other
 * node is ignored.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import jian.syntax.ScriptNode
import jian.syntax.TypeNode

internal class TypeSelectCallback(
    private val jianCardDataView: JianCardDataView
) : (ScriptNode) -> Unit {

    override fun invoke(it: ScriptNode) {
        if (it is TypeNode) {
            jianCardDataView.bindObj(it)
            jianCardDataView.notifyParents()
        }
    }
}
