/*
 * Stops and clears two shared repeat timers on touch, each under its own condition. A stopped
 * timer's reference goes back to null, so LongPressListener can start a fresh one on the next long
 * press.
 */
package cn.obsavan.toolutils.view.setup

import android.view.MotionEvent
import android.view.View
import cn.obsavan.toolutils.CountdownTimer
import kotlin.jvm.internal.Ref

// Stops the repeat timers: left on release or cancel, right on anything but a move
class TimerTouchListener(
    val leftTimer: Ref.ObjectRef<CountdownTimer?>,
    val rightTimer: Ref.ObjectRef<CountdownTimer?>,
    kind: Int
) : View.OnTouchListener {

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
            leftTimer.element?.let {
                it.cancel2()
                leftTimer.element = null
            }
        }
        // ACTION_DOWN matches here, so a new press cancels the right timer while the left one only
        // stops on release or cancel.
        if (motionEvent.action != MotionEvent.ACTION_MOVE) {
            rightTimer.element?.let {
                it.cancel2()
                rightTimer.element = null
            }
        }
        // Returning false keeps the event unconsumed, so click and long-click detection still
        // work.
        return false
    }
}
