/*
 * Click handler that ignores the clicked view and asks the card view to reload its data.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View

internal class WhenReloadClickListener(
    private val jianCardDataView: JianCardDataView
) : (View) -> Unit {

    override fun invoke(view: View) {
        jianCardDataView.reloadData()
    }
}
