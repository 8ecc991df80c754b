/*
 * Forwards each received ScriptNode to the card's bindObj, with no type check.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import jian.syntax.ScriptNode

internal class JianCardDataViewRedata10(
    private val jianCardDataView: JianCardDataView
) : (ScriptNode) -> Unit {

    override fun invoke(it: ScriptNode) {
        jianCardDataView.bindObj(it)
    }
}
