/*
 * Increments the shared counter on each tick and clamps it at a ceiling. For each accepted value
 * it posts a kind-0 DispatchRunnable that writes the value into the edit text and notifies the
 * listener.
 */
package cn.obsavan.toolutils.view.setup

import android.widget.EditText
import android.widget.TextView
import cn.obsavan.toolutils.CountdownTimer
import com.blankj.utilcode.util.ThreadUtils
import kotlin.jvm.internal.Ref

internal class IncrementEditTimerCallback(private val counter: Ref.IntRef, private val maxValue: Int, private val editText: EditText, private val changeListener: (Int, TextView) -> Unit) : CountdownTimer.CountdownListener {
    override fun count(time: Int) {
        ++counter.element
        // With a ceiling of 10, a tick from 9 to 10 posts an update, while the next tick goes to
        // 11, is reset to 10 and posts nothing.
        if (counter.element > maxValue) {
            counter.element = maxValue
        } else {
            ThreadUtils.runOnUiThread(DispatchRunnable(editText, counter, changeListener, 0))
        }
    }

    override fun finish() {}

}
