/*
 * Creates and stores a CountdownTimer that drives DecrementTimerCallback with initialValue as the
 * floor. While a timer is stored, further long presses start nothing new.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.TextView
import cn.obsavan.toolutils.CountdownTimer
import kotlin.jvm.internal.Ref

internal class LeftTimerLongClickListener(private val leftTimer: Ref.ObjectRef<CountdownTimer?>, private val counter: Ref.IntRef, private val initialValue: Int, private val changeListener: (Int, TextView) -> Unit, private val textView: TextView) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        if (leftTimer.element == null) {
            leftTimer.element = CountdownTimer(DecrementTimerCallback(counter, initialValue, changeListener, textView)).apply { start(100) }
        }
        // Returning false leaves the long click unconsumed for other handling.
        return false
    }
}
