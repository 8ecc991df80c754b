/*
 * Routes touches by kind. Kind 0 stores the raw touch coordinates on a list view and forwards them
 * to an optional listener. Any other kind sets a boolean flag and returns the gesture detector's
 * result.
 */
package app.list

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import kotlin.jvm.internal.Ref

class TouchDispatcher(private val target: Any?, private val delegate: Any?, private val kind: Int) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean =
        when (kind) {
            0 -> {
                // 记录触摸位置后转交给原监听器
                val listView = target as CodeFormatListView
                listView.downPositionX = event.rawX
                listView.downPositionY = event.rawY
                (delegate as View.OnTouchListener?)?.onTouch(v, event)
                // Returns false whatever the delegate returns, so the view still handles the
                // event.
                false
            }
            else -> {
                // 标记已触摸，再交给手势识别
                (target as Ref.BooleanRef).element = true
                (delegate as GestureDetector).onTouchEvent(event)
            }
        }
}
