/*
 * Passes each ScriptNode it receives to appendItem, which adds it as a new tag.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview

import jian.syntax.ScriptNode

class AddNodeCallback(
    private val tagView: JianTagView
) : (ScriptNode) -> Unit {
    override fun invoke(p1: ScriptNode) {
        tagView.appendItem(p1)
    }
}
