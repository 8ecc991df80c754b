/*
 * Applies a script node picked in the edit dialog to an event card: its name and parameters
 * replace those of the edited node, and the card's parameter tags are rebuilt to match.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView
import jian.syntax.EventNode
import jian.syntax.ScriptNode

class EventSelectCallback(
    private val jianItem: EventNode,
    private val funTextView: TextView,
    private val cardView: JianCardDataView
): (ScriptNode) -> Unit {
    override fun invoke(p1: ScriptNode) {
        // Picked nodes of any other type are ignored.
        if (p1 is EventNode) {
            jianItem.name = p1.name
            jianItem.pars.clear()
            jianItem.pars.addAll(p1.pars)
            funTextView.text = p1.name
            // drop the old parameter tags, keeping the fixed leading and trailing ones
            while (cardView.childCount>6) {
                cardView.removeViewAt(4);
            }
            // New tags are inserted from index 4 onward, in parameter order.
            var i=4
            for (par in p1.pars) {
                cardView.addView(cardView.createTag(par, false), i++)
            }
        }
    }
}
