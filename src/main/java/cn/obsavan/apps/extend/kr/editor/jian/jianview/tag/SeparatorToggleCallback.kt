/*
 * Sets the loop's separator from the picked index (0 gives ".<", any other ".."), then shows it in
 * the text view.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView
import jian.syntax.RangeLoop

class SeparatorToggleCallback(
    private val jianItem: RangeLoop,
    private val separatorTextView:TextView
):(Int) -> Unit {
    override fun invoke(p1: Int) {
        jianItem.separator = if (p1 == 0) ".<" else ".."
        separatorTextView.text = jianItem.separator
    }
}
