package cn.obsavan.utils

import android.app.Instrumentation
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration

/**
 * Presses the screen at (x, y) from a worker thread; with longPress the finger is held past the
 * long-press timeout, which starts text selection in a selectable TextView there.
 */
class EnVar(private val x: Int, private val y: Int, private val longPress: Boolean) : Runnable {
    override fun run() {
        try {
            val inst = Instrumentation()
            val down = SystemClock.uptimeMillis()
            inst.sendPointerSync(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))
            if (longPress) Thread.sleep(ViewConfiguration.getLongPressTimeout() + 100L)
            val up = SystemClock.uptimeMillis()
            inst.sendPointerSync(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x.toFloat(), y.toFloat(), 0))
        } catch (e: Exception) {
            // Injection is refused when the window has lost focus; the text then stays unselected.
        }
    }
}
