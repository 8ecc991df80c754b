/*
 * Passes the counter's value at run time, together with the text view, to the listener on the UI
 * thread, without writing any text.
 */
package cn.obsavan.toolutils.view.setup

import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class ValueChangeRunnable(private val changeListener: (Int, TextView) -> Unit, private val counter: Ref.IntRef, private val textView: TextView) : Runnable {
    override fun run() {
        changeListener(counter.element, textView)
    }

}
