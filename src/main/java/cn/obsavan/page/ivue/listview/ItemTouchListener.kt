/*
 * Handles touches in two modes chosen by kind. For 0, target and extra are the list adapter and
 * holder, and ACTION_DOWN is reported to the adapter's optional touchListener. Any other kind
 * treats them as refs to two countdown timers, which are cancelled and cleared on the matching
 * events.
 */
package cn.obsavan.page.ivue.listview

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import cn.obsavan.toolutils.CountdownTimer
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import kotlin.jvm.internal.Ref

/**
 * Item触摸监听器
 */
class ItemTouchListener(private val target: Any?,private val extra: Any?,private val kind: Int) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (kind){
            0 -> {
                val adp = target as ListItemAdapter
                val itemHd = extra as MyItemBaseViewHolder
                if (event.action == MotionEvent.ACTION_DOWN) {
                    adp.touchListener?.invoke(itemHd)
                }
                // Returning false leaves the event unconsumed, so the view's own click and
                // long-click handling still runs.
                return false
            }
			else -> {
				val leftTimer = target as Ref.ObjectRef<CountdownTimer>
				val rightTimer = extra as Ref.ObjectRef<CountdownTimer>
				
				// The left timer is cancelled and released when the finger lifts or the gesture is cancelled.
				if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL){
					leftTimer.element?.let {
						it.cancel2()
						leftTimer.element = null
					}
				}

				// Unlike the left timer, this one is dropped on every action except MOVE,
				// including a new DOWN.
				if (event?.action != MotionEvent.ACTION_MOVE && rightTimer.element != null) {
					rightTimer.element?.let {
						it.cancel2()
						rightTimer.element = null
					}
				}
				return false
			}
        }

    }
}
