/*
 * Runs a UI action that it builds from three untyped arguments, chosen by kind. Only kind 0 has a
 * branch, and any other kind makes run do nothing.
 */
package cn.obsavan.toolutils.view.setup

import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * Kind 0 writes the counter into an edit text and notifies the listener.
 */
internal class DispatchRunnable(private val first: Any, private val second: Any, private val third: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // These casts depend on the caller's argument order: first must be the EditText
                // and second the counter, or a ClassCastException is thrown when run executes.
                val editText = first as EditText
                val counter = second as Ref.IntRef
                val changeListener = third as (Int, TextView) -> Unit
                editText.setText(counter.element.toString())
                changeListener(counter.element, editText)
            }
        }
    }
}
