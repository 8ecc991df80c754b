/*
 * Writes each received string as the parameter name of the wrapped node, which must be a ParamDef.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import jian.syntax.ParamDef
import jian.syntax.ScriptNode

internal class ParamNameCallback(
    private val obj: ScriptNode
) : (String) -> Unit {

    override fun invoke(it: String) {
        (obj as ParamDef).paramName = it
    }
}
