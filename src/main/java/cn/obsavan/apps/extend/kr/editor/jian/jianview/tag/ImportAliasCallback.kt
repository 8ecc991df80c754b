/*
 * Sets a new alias on the wrapped ImportNode and shows the same string in the given TextView.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView
import jian.syntax.ImportNode
import jian.syntax.ScriptNode

internal class ImportAliasCallback(
    private val obj: ScriptNode,
    private val textView: TextView
) : (String) -> Unit {

    override fun invoke(it: String) {
        (obj as ImportNode).alias = it
        // The label gets the received string directly rather than re-reading the node's alias.
        textView.text = it
    }
}
