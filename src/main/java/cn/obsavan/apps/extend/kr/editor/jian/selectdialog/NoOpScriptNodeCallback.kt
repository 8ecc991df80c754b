/*
 * A single shared object that accepts a script node and does nothing with it.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import jian.syntax.ScriptNode

object NoOpScriptNodeCallback : (ScriptNode) -> Unit {
    override fun invoke(it: ScriptNode) {}
}
