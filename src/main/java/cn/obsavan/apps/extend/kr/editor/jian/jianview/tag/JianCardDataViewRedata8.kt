package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import jian.syntax.ScriptNode

internal class JianCardDataViewRedata8(
    private val jianCardDataView: JianCardDataView
) : (ScriptNode) -> Unit {

    /**
     * Binds whatever node arrives, with no TypeNode filter as in TypeSelectCallback.
     */
    override fun invoke(it: ScriptNode) {
        jianCardDataView.bindObj(it)
    }
}
