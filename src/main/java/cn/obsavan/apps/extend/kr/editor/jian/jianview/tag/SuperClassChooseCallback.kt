package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import jian.syntax.ExtendsNode
import jian.syntax.ScriptNode

internal class SuperClassChooseCallback(
    private val obj: ScriptNode,
    private val types: List<String>,
    private val textView: TextView,
    private val jianCardDataView: JianCardDataView,
    private val x: Float,
    private val y: Float
) : (Int) -> Unit {

    override fun invoke(it: Int) {
        when (it) {
            // Indices 0 and 1 take their names straight from types.
            0, 1 -> {
                (obj as ExtendsNode).superName = types[it]
                textView.text = obj.superName
            }
            // Index 2 stores a fixed name instead of types[2].
            2 -> {
                (obj as ExtendsNode).superName = "线性面板"
                textView.text = "线性面板"
            }
            // Index 3 shows a localized label but stores the literal name.
            3 -> {
                textView.text = App.getStringRes(R.string.插件)
                (obj as ExtendsNode).superName = "插件"
            }
            4 -> {
                // Let the user type a custom super class name
                val jianContext = jianCardDataView.jianCtx!!
                // The input dialog opens at the same screen position as the menu;
                // SuperClassInputCallback updates both the label and the node.
                jianContext.showInputDialog(x, y, "jian", false, SuperClassInputCallback(textView, obj))
            }
            else -> return
        }
    }
}
