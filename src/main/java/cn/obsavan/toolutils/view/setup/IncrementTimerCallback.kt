/*
 * Runs a ceiling-clamped increment for a plain text view, handing each accepted value's listener,
 * counter and view to DeferredAction with kind 1 on the UI thread.
 */
package cn.obsavan.toolutils.view.setup

import android.widget.TextView
import cn.obsavan.apps.extend.kr.evlayout.DeferredAction
import cn.obsavan.toolutils.CountdownTimer
import com.blankj.utilcode.util.ThreadUtils
import kotlin.jvm.internal.Ref

internal class IncrementTimerCallback(private val counter: Ref.IntRef, private val maxValue: Int, private val changeListener: (Int, TextView) -> Unit, private val textView: TextView) : CountdownTimer.CountdownListener {
    override fun count(time: Int) {
        ++counter.element
        // Going past maxValue resets the counter to it without posting, so the ceiling is reported
        // once rather than on every later tick.
        if (counter.element > maxValue) {
            counter.element = maxValue
        } else {
            ThreadUtils.runOnUiThread(DeferredAction(changeListener, counter, textView, 1))
        }
    }

    override fun finish() {}

}
