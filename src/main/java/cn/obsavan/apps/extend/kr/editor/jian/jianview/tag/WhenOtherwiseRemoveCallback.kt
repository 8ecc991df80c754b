/*
 * Removes the given otherwise-branch view from its container layout and then calls the card's
 * onIfxChanged.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.LinearLayout

internal class WhenOtherwiseRemoveCallback(
    private val layout: LinearLayout,
    private val jianCardDataView: JianCardDataView
) : (JianCardIfxView) -> Unit {

    override fun invoke(it: JianCardIfxView) {
        layout.removeView(it)
        // This runs after removal, so the layout no longer holds the view when onIfxChanged runs.
        jianCardDataView.onIfxChanged()
    }
}
