/*
 * On click, opens the card's edit-data dialog for the event text view, passing the card's
 * collected data and an EventSelectCallback that applies the chosen event.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import android.widget.TextView
import jian.syntax.EventNode

class EventButtonClickListener(
    private val cardView: JianCardDataView,
    private val funTextView: TextView,
    private val jianItem: EventNode
): (View) -> Unit {
    override fun invoke(p1: View) {
        cardView.showEditDataDialog(funTextView, cardView.collectData(), 5,
            EventSelectCallback(jianItem, funTextView, cardView))
    }
}
