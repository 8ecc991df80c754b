/*
 * Records where touches land on an ExtendRecyclerView, in raw screen coordinates, into its downX
 * and downY fields.
 */
package cn.obsavan.page.fv

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class DownPositionListener constructor(private val list: ExtendRecyclerView): RecyclerView.OnItemTouchListener {
    /**
     * This runs for each event offered for interception, not only presses, and returning false
     * leaves every event to normal handling.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        list.downX = e.rawX
        list.downY = e.rawY
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        //ignore
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        //ignore
    }

}
