/*
 * Click handler that shows a radio list of super class choices at the clicked view's screen
 * position. It passes the chosen index to SuperClassChooseCallback, which updates the ExtendsNode
 * and the label.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.ViewUtils
import jian.syntax.ScriptNode

internal class SuperClassClickListener(
    private val obj: ScriptNode,
    private val textView: TextView,
    private val jianCardDataView: JianCardDataView
) : (View) -> Unit {

    override fun invoke(it: View) {
        val x = ViewUtils.getScreenX(it)
        val y = ViewUtils.getScreenY(it)
        // Order matters, because the chooser maps indices 0 to 4 onto these entries and index 4
        // opens free text input.
        val types = listOf("功能类", "工具类", "视图组", "插件", "自定义")
        // The chosen index, not the label, is passed to SuperClassChooseCallback.
        DiaUtils.showRadioStrings(
            x, y,
            SuperClassChooseCallback(obj, types, textView, jianCardDataView, x, y),
            *types.toTypedArray()
        )
    }
}
