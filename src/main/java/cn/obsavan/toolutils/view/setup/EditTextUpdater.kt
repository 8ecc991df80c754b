/*
 * Writes the counter's current value into the edit text as decimal text on the UI thread, then
 * tells the listener, passing that edit text.
 */
package cn.obsavan.toolutils.view.setup

import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class EditTextUpdater(private val editText: EditText, private val counter: Ref.IntRef, private val changeListener: (Int, TextView) -> Unit) : Runnable {
    override fun run() {
        editText.setText(counter.element.toString())
        changeListener(counter.element, editText)
    }

}
