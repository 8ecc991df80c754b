/*
 * Applies a chosen url to the wrapped ImportNode and shows it in the url label. It then refreshes
 * the card's TextView at index 3 with the node's alias.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView
import jian.syntax.ImportNode
import jian.syntax.ScriptNode

internal class ImportUrlCallback(
    private val obj: ScriptNode,
    private val textView: TextView,
    private val jianCardDataView: JianCardDataView
) : (String) -> Unit {

    override fun invoke(it: String) {
        val importNode = obj as ImportNode
        importNode.url = it
        // The label shows the url read back from the node, not the raw argument.
        textView.text = importNode.url
        val paramTypeTv = jianCardDataView.getTextViewAt(3)
        // When getTextViewAt(3) returns null, the alias label is not updated.
        if (paramTypeTv != null) {
            paramTypeTv.text = importNode.alias
        }
    }
}
