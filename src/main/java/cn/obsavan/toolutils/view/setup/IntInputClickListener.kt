/*
 * Opens a number-entry dialog through DiaUtils.showInputNum, titled with name, hinting the min to
 * max range and prefilled with the counter's current value. Each click builds a fresh
 * IntInputCallback that shares the same counter, so a confirmed entry changes the value the other
 * counter listeners see.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.TextView
import cn.obsavan.toolutils.DiaUtils
import kotlin.jvm.internal.Ref

class IntInputClickListener(
    val name: String,
    val min: Int,
    val max: Int,
    val counter: Ref.IntRef,
    val changeListener: (Int, TextView) -> Unit,
    val textView: TextView
) : View.OnClickListener {
    
    override fun onClick(view: View) {
        DiaUtils.showInputNum(
            name,
            IntInputCallback(min, max, counter, changeListener, textView),
            "请输入 $min - $max 的整数",
            counter.element.toString()
        )
    }
}
