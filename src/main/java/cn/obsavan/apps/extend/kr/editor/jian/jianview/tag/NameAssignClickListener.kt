package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import jian.syntax.AssignNode
import jian.syntax.NameNode
import jian.syntax.ScriptNode
import jian.syntax.TypeNode

internal class NameAssignClickListener(
    private val obj: ScriptNode,
    private val jianCardDataView: JianCardDataView
) : (View) -> Unit {

    override fun invoke(it: View) {
        val assignNode = AssignNode()
        // Builds an assignment with the same name as the bound node; the cast throws unless obj is
        // a NameNode.
        assignNode.name = (obj as NameNode).name
        // Without a declared type the assignment falls back to the generic type
        assignNode.valueType = obj.ctype ?: TypeNode("通用")
        // The new AssignNode is bound to the card; obj itself is not modified here.
        jianCardDataView.bindObj(assignNode)
    }
}
