/*
 * Does the same floor-clamped decrement as the edit-text variant, but reports each accepted value
 * only to the listener, through ValueChangeRunnable on the UI thread, and writes no text.
 */
package cn.obsavan.toolutils.view.setup

import android.widget.TextView
import cn.obsavan.toolutils.CountdownTimer
import com.blankj.utilcode.util.ThreadUtils
import kotlin.jvm.internal.Ref

internal class DecrementTimerCallback(private val counter: Ref.IntRef, private val minValue: Int, private val changeListener: (Int, TextView) -> Unit, private val textView: TextView) : CountdownTimer.CountdownListener {
    override fun count(time: Int) {
        --counter.element
        if (counter.element < minValue) {
            counter.element = minValue
        } else {
            // The runnable reads the shared counter when it runs rather than now, so a later tick
            // may already have changed the value it reports.
            ThreadUtils.runOnUiThread(ValueChangeRunnable(changeListener, counter, textView))
        }
    }

    override fun finish() {}
}
