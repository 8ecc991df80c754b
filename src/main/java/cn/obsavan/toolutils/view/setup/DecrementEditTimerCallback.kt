/*
 * Decrements a shared counter on each timer tick and, while the result stays at or above a floor,
 * posts EditTextUpdater to the UI thread so the new value is written into the edit text and
 * reported to the listener.
 */
package cn.obsavan.toolutils.view.setup

import android.widget.EditText
import android.widget.TextView
import cn.obsavan.toolutils.CountdownTimer
import com.blankj.utilcode.util.ThreadUtils
import kotlin.jvm.internal.Ref

internal class DecrementEditTimerCallback(private val counter: Ref.IntRef, private val minValue: Int, private val editText: EditText, private val changeListener: (Int, TextView) -> Unit) : CountdownTimer.CountdownListener {
    override fun count(time: Int) {
        --counter.element
        // At the floor the counter is reset and nothing is posted. With floor 0, a tick from 1 to
        // 0 posts an update, while the next tick goes to -1, is reset to 0 and posts nothing.
        if (counter.element < minValue) {
            counter.element = minValue
        } else {
            ThreadUtils.runOnUiThread(EditTextUpdater(editText, counter, changeListener))
        }
    }

    override fun finish() {}

}
