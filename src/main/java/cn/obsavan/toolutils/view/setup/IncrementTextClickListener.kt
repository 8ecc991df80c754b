/*
 * Raises a shared counter by one per click, capped at max, and passes the value and textView to
 * changeListener, which has to refresh the text itself.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

class IncrementTextClickListener(
    val counter: Ref.IntRef,
    val max: Int,
    val changeListener: (Int, TextView) -> Unit,
    val textView: TextView
) : View.OnClickListener {

    override fun onClick(view: View) {
        counter.element++
        if (counter.element > max) {
            // With max 5 and a counter of 5, the counter stays at 5 and changeListener still
            // fires.
            counter.element = max
        }
        changeListener.invoke(counter.element, textView)
    }
}
