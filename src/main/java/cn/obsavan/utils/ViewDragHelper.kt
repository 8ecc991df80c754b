package cn.obsavan.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** Lets the user drag a view around by its handle (the view itself unless another is given). */
@SuppressLint("ClickableViewAccessibility")
class ViewDragHelper(private val view: View, handle: View = view) {
    private var lastX = 0f
    private var lastY = 0f

    init {
        handle.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.rawX
                    lastY = event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    view.translationX += event.rawX - lastX
                    view.translationY += event.rawY - lastY
                    lastX = event.rawX
                    lastY = event.rawY
                }
            }
            true
        }
    }
}
