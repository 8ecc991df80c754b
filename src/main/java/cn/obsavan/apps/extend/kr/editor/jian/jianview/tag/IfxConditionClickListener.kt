/*
 * Handles a click on a condition card by passing the clicked view, two option labels and an
 * IfxModeCallback to DiaUtils.showRadioForView. The callback carries the card, its position and
 * its script node.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import cn.obsavan.apps.utils.DiaUtils
import jian.syntax.ScriptNode

class IfxConditionClickListener(
    private val cardView: JianCardIfxView,
    private val position: Int,
    private val item: ScriptNode?
) : View.OnClickListener {
    override fun onClick(view: View) {
        DiaUtils.showRadioForView(
            view, IfxModeCallback(cardView, position, item),
            "增加条件",
            "去除本项"
        )
    }
}
