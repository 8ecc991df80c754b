/*
 * Handles the layout editor's result. It resolves the returned resultTmpSign through Mg into
 * layout text and stores that on the LayoutNode. It then sets the card's isOpen to false and shows
 * the layout in its TextView at index 3.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.content.Intent
import android.widget.TextView
import cn.obsavan.apps.luyou.Mg
import jian.syntax.LayoutNode
import jian.syntax.ScriptNode

internal class LayoutEditResultCallback(
    private val obj: ScriptNode,
    private val jianCardDataView: JianCardDataView
) : (Int, Int, Intent?) -> Unit {

    override fun invoke(requestCode: Int, resultCode: Int, intent: Intent?) {
        val str = intent?.getStringExtra("resultTmpSign")
        val group: JianTagViewGroup = jianCardDataView
        // A null Intent or a missing extra leaves the node and card untouched; requestCode and
        // resultCode are never checked.
        if (str != null) {
            val layoutNode = obj as LayoutNode
            layoutNode.layout = Mg.resolveSign(str)
            group.isOpen = false
            val paramTypeTv: TextView? = group.getTextViewAt(3)
            if (paramTypeTv != null) {
                paramTypeTv.text = layoutNode.layout
            }
        }
    }
}
