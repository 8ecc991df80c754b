/*
 * Raises a shared counter by one per click, capped at max. It writes the value into editText, then
 * calls changeListener with the value and editText.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

class IncrementClickListener(
    val counter: Ref.IntRef,
    val max: Int,
    val editText: EditText,
    val changeListener: (Int, TextView) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View) {
        counter.element++
        if (counter.element > max) {
            // For example, with max 10 and a counter of 10, the counter goes to 11 and is reset to
            // 10. Text and listener still update.
            counter.element = max
        }
        editText.setText(counter.element.toString())
        changeListener.invoke(counter.element, editText)
    }
}
