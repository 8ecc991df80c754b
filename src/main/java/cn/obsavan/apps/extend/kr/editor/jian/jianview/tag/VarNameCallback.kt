/*
 * Writes each received string as the variable name of the wrapped node, which must be a VarDecl.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import jian.syntax.ScriptNode
import jian.syntax.VarDecl

internal class VarNameCallback(
    private val obj: ScriptNode
) : (String) -> Unit {

    override fun invoke(it: String) {
        (obj as VarDecl).varName = it
    }
}
