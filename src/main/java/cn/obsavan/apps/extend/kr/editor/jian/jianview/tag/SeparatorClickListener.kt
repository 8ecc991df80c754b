/*
 * On click, shows a radio menu at the separator text view offering ".<" and "..".
 * SeparatorToggleCallback applies the choice to the range loop.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.utils.DiaUtils
import jian.syntax.RangeLoop

class SeparatorClickListener(
    private val seperatorTextView: TextView,
    private val jianItem: RangeLoop
):(View) -> Unit {
    override fun invoke(p1: View) {

        DiaUtils.showRadioForView(
            seperatorTextView,
            SeparatorToggleCallback(jianItem, seperatorTextView),
            ".<", ".."
        )
    }
}
