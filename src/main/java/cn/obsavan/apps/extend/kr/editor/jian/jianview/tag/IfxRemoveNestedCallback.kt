/*
 * Removes a given JianCardIfxView from the orLinearLayout it was built with, then calls the card's
 * onIfxChanged.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.LinearLayout

class IfxRemoveNestedCallback(
    private val orLinearLayout: LinearLayout,
    private val cardView: JianCardDataView
):(JianCardIfxView) -> Unit {
    override fun invoke(p1: JianCardIfxView) {
        orLinearLayout.removeView(p1)
        cardView.onIfxChanged()
    }
}
