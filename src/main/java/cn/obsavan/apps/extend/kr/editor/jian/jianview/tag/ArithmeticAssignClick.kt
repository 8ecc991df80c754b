/*
 * Handles a tap on an assignment's operator label. Non-numeric value types are forced back to "=".
 * Numeric ones get a radio menu anchored at the label's screen position, and the choice is written
 * to both the node and the label.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.ViewUtils
import jian.syntax.AssignNode
import jian.syntax.ScriptNode
import jian.syntax.TypeNode

// 赋值运算符点击：非数值类型只能用 "="，数值类型弹出运算符选择菜单
class ArithmeticAssignClick(val node: ScriptNode, val thisApply: TextView): Function1<View, Unit> {
    override fun invoke(view: View) {
        val obj = node as AssignNode
        if(obj.valueType != TypeNode("数值"))
        {
            obj.assignOp = "="
            thisApply.text = "="
            App.echo("非数字类型数据不可进行算术赋值")
            return
        }
        val ls = listOf("=", "+=", "-=","*=", "÷=")
        val x = ViewUtils.getScreenX(thisApply).toFloat()
        val y = ViewUtils.getScreenY(thisApply).toFloat()
        DiaUtils.showRadioStrings(x, y, {
            // The menu shows ls in its own order, so index 2 yields "-=" for both the node and the
            // label.
            obj.assignOp = ls[it]
            thisApply.text = ls[it]
        }, *ls.toTypedArray())
    }
}
