/*
 * Lowers a shared counter by one per click, writes the value into editText and then passes the
 * value and editText to changeListener.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.EditText
import kotlin.jvm.internal.Ref
import android.widget.TextView

// Decrements the counter, never below 0; min is not used
class DecrementEditClickListener(
    val counter: Ref.IntRef,
    min: Int,
    val editText: EditText,
    val changeListener: (Int, TextView) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View) {
        counter.element--
        if (counter.element < 0) {
            // A counter of 0 becomes -1 and is put back to 0. The text is then still rewritten and
            // changeListener is still called.
            counter.element = 0
        }
        // The text is set before changeListener runs, so the listener sees editText already
        // updated.
        editText.setText(counter.element.toString())
        changeListener.invoke(counter.element, editText)
    }
}
