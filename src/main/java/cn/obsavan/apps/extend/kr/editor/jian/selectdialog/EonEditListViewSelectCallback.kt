/*
 * Adapts a two-node callback to a one-node callback by forwarding only the first node. The second
 * node is dropped, and a null callback makes invocation do nothing.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import jian.syntax.ScriptNode

class EonEditListViewSelectCallback(
    private val callback: ((ScriptNode) -> Unit)?
) : (ScriptNode, ScriptNode?) -> Unit {
    override fun invoke(par0: ScriptNode, other: ScriptNode?) {
        callback?.invoke(par0)
    }
}
