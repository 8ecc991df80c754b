/*
 * Starts an auto-repeating step on long press. It stores a CountdownTimer in the shared rightTimer
 * reference so a touch listener can stop it later.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.toolutils.CountdownTimer
import kotlin.jvm.internal.Ref

class LongPressListener(
    val rightTimer: Ref.ObjectRef<CountdownTimer?>,
    val counter: Ref.IntRef,
    val step: Int,
    val editText: EditText,
    val changeListener: (Int, TextView) -> Unit
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        // Start auto-repeat only if no timer is running yet
        if (rightTimer.element == null) {
            rightTimer.element = CountdownTimer(IncrementEditTimerCallback(counter, step, editText, changeListener))
            rightTimer.element?.start(100)
        }
        // Returning false leaves the long press unconsumed, so the view may still deliver its
        // click when released.
        return false
    }
}
