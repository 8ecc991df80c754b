/*
 * Drives the touch navigation overlay from touch events: each move goes to QvTouchNav.move with
 * the threshold, and lifting the finger hides the overlay, opens the current selection, then
 * resets it to 0.
 */
package cn.obsavan.apps.extend.mk._zhuti.touchNav

import android.content.Context
import android.view.MotionEvent
import android.view.View

class NavTouchListener(context: Context, val touchNav: QvTouchNav, val threshold: Float): View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when(event.action){
            MotionEvent.ACTION_DOWN->{
                event.rawX
                event.rawY
            }
            MotionEvent.ACTION_MOVE->{
                touchNav.move(event, threshold)
            }
            MotionEvent.ACTION_UP->{
                touchNav.visibility = View.GONE
                touchNav.open(touchNav.sel)
                touchNav.sel= 0
            }
            MotionEvent.ACTION_CANCEL->{
                touchNav.visibility = View.GONE
                // A cancelled gesture hides the overlay and clears the selection without opening
                // anything.
                touchNav.sel= 0
            }
        }

        // Returning false leaves each event to the view's own touch handling.
        return false
    }

}
