/*
 * Stores a new function name in the node, then calls the card's notifyParents.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import jian.syntax.FunctionNode

class FunNameCallback(
    private val jianItem: FunctionNode,
    private val cardView: JianCardDataView
): (String) -> Unit {
    override fun invoke(p1: String) {
        jianItem.name= p1
        cardView.notifyParents()
    }
}
