/*
 * Performs the same stop-and-clear on two shared timer references as ReleaseTimerTouchListener,
 * with the checks in the opposite order. With the constructor's order of parameters, it gives the
 * same result when the references are passed in swapped order.
 */
package cn.obsavan.toolutils.view.setup

import android.view.MotionEvent
import android.view.View
import cn.obsavan.toolutils.CountdownTimer
import kotlin.jvm.internal.Ref

// Stops the repeat timers: right on release or cancel, left on anything but a move
class SwapTimerTouchListener(
    val rightTimer: Ref.ObjectRef<CountdownTimer?>,
    val leftTimer: Ref.ObjectRef<CountdownTimer?>
) : View.OnTouchListener {

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
            rightTimer.element?.let {
                it.cancel2()
                // Clearing the reference makes the null check in LongPressListener allow a new
                // timer.
                rightTimer.element = null
            }
        }
        // This check also matches ACTION_DOWN, so the left timer stops as soon as a press begins.
        if (motionEvent.action != MotionEvent.ACTION_MOVE) {
            leftTimer.element?.let {
                it.cancel2()
                leftTimer.element = null
            }
        }
        // The event is not consumed, so other touch, click and long-click handling still runs.
        return false
    }
}
