/*
 * Click handler that appends a JianCardIfxView to orLinearLayout for a fresh ModeBranch of mode 3
 * with an empty BlockNode.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import jian.syntax.BlockNode
import jian.syntax.ModeBranch

class CardWhenClickListener(private val textView: TextView, private val cardDataView: JianCardDataView, private val orLinearLayout: LinearLayout) : View.OnClickListener {
    override fun onClick(view: View?) {
        val jianCardIfxView = JianCardIfxView(textView.context, IfxRemoveNestedCallback(
            orLinearLayout,
            cardDataView
        ))
        // Throws if cardDataView.jianCtx is still null; notifyParents runs only after the view has
        // been added to the layout.
        jianCardIfxView.bindCard(
            ModeBranch(
                3, null, BlockNode()), cardDataView.jianCtx!!, cardDataView.cData)
        orLinearLayout.addView(jianCardIfxView)
        cardDataView.notifyParents()
    }
}
