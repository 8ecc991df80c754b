/*
 * Applies a typed super class name. The node keeps the raw string, while the label shows slashes
 * as dots: "a/b/C" is stored as is and shown as "a.b.C".
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView
import jian.syntax.ExtendsNode
import jian.syntax.ScriptNode

internal class SuperClassInputCallback(
    private val textView: TextView,
    private val obj: ScriptNode
) : (String) -> Unit {

    override fun invoke(it: String) {
        textView.text = it.replace("/", ".")
        (obj as ExtendsNode).superName = it
    }
}
