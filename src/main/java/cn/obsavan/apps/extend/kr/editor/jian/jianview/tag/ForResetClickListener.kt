/*
 * Click handler that resets the given card by calling its reset method.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View

class ForResetClickListener(private val cardView:JianCardDataView): (View) -> Unit {
    override fun invoke(p1: View) {
        cardView.reset()
    }
}
