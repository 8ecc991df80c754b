/*
 * Lowers a shared counter by one per click, holding it at min, and passes the new value and
 * textView to changeListener. Writing the text is left to changeListener.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

class DecrementClickListener(
    val counter: Ref.IntRef,
    val min: Int,
    val changeListener: (Int, TextView) -> Unit,
    val textView: TextView
) : View.OnClickListener {

    override fun onClick(view: View) {
        counter.element--
        if (counter.element < min) {
            // For example, with min 1 and a counter of 1, the counter drops to 0 and is reset to
            // 1.
            counter.element = min
        }
        changeListener.invoke(counter.element, textView)
    }
}
