/*
 * Records the raw X and Y of every intercepted touch into the FListView's downX and
 * nDownPositionY. It returns false, so the RecyclerView still handles the gesture normally.
 */
package cn.nr19.u.view.list.flist

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class FListTouchListener(private val listView: FListView) : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        listView.downX = e.rawX
        listView.nDownPositionY = e.rawY
        return false
    }
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }
}
