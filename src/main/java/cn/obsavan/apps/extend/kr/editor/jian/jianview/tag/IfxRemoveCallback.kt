/*
 * Removes a given JianCardIfxView from the item layout, then calls the card's onIfxChanged.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.LinearLayout

class IfxRemoveCallback(
    private val itemView: LinearLayout,
    private val cardView: JianCardDataView
):(JianCardIfxView) -> Unit {
    override fun invoke(p1: JianCardIfxView) {
        itemView.removeView(p1)
        cardView.onIfxChanged()
    }
}
