/*
 * Starts a repeating decrement of a counter shown in an edit text when the view is long-pressed,
 * keeping the CountdownTimer in a shared reference so that a stored timer blocks a second one.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.toolutils.CountdownTimer
import kotlin.jvm.internal.Ref

internal class EditTextLongClickListener(private val leftTimer: Ref.ObjectRef<CountdownTimer?>, private val counter: Ref.IntRef, initialValue: Int, private val editText: EditText, private val changeListener: (Int, TextView) -> Unit) : View.OnLongClickListener {
    /**
     * This is the floor passed to DecrementEditTimerCallback, and the timer's ticks never leave
     * the counter below it.
     */
    private val minValue = initialValue

    override fun onLongClick(view: View): Boolean {
        // A timer is created only while none is stored. The decrement here stops at
        // initialValue.
        if (leftTimer.element == null) {
            leftTimer.element = CountdownTimer(DecrementEditTimerCallback(counter, minValue, editText, changeListener)).apply { start(100) }
        }
        // Returning false leaves the long click unconsumed, so the view's other long-click
        // handling still proceeds.
        return false
    }

}
