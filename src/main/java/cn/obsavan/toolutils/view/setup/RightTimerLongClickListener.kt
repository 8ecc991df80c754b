/*
 * Mirrors the left handler for increasing: on a long press it creates one stored CountdownTimer
 * running IncrementTimerCallback, unless a timer is already stored.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.TextView
import cn.obsavan.toolutils.CountdownTimer
import kotlin.jvm.internal.Ref

internal class RightTimerLongClickListener(private val rightTimer: Ref.ObjectRef<CountdownTimer?>, private val counter: Ref.IntRef, private val initialValue: Int, private val changeListener: (Int, TextView) -> Unit, private val textView: TextView) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        if (rightTimer.element == null) {
            // initialValue becomes IncrementTimerCallback's maxValue, so it is the ceiling the
            // counter is clamped to. The timer is started with 100.
            rightTimer.element = CountdownTimer(IncrementTimerCallback(counter, initialValue, changeListener, textView)).apply { start(100) }
        }
        return false
    }
}
