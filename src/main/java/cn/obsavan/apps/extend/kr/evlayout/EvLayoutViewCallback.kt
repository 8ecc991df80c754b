/*
 * Reloads kr's layout from the edit result's text using its e3Data, which must not be null.
 */
package cn.obsavan.apps.extend.kr.evlayout

import cn.obsavan.apps.extend.kr.editor.CodeEditResult

class EvLayoutViewCallback(private val kr: EvLayoutView) : (CodeEditResult) -> Unit {
    override fun invoke(it: CodeEditResult) {
        kr.loadLayout(it.text, kr.e3Data!!)
    }
}
