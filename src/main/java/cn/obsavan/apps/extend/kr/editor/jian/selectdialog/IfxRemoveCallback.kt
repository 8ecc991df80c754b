/*
 * Handles a confirmation result. Only choice 0 detaches view from its parent ViewGroup and
 * refreshes the conditional labels. view must still be attached to a ViewGroup.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.view.View
import android.view.ViewGroup

class IfxRemoveCallback(
    private val view: View,
    private val owner: JianIfBlockView
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        if (i == 0) {
            (view.parent as ViewGroup).removeView(view)
            owner.refreshIfLabels()
        }
    }
}
