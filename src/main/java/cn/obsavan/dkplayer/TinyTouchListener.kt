/*
 * Lets a drag resize the controller's tiny window. ACTION_DOWN records the touch point, sets
 * stretching and unmutes the callback listener. ACTION_MOVE computes a new width and an
 * aspect-matched height and reports both. ACTION_UP clears stretching and mutes again. Every event
 * is consumed.
 */
package cn.obsavan.dkplayer

import android.view.MotionEvent
import android.view.View

class TinyTouchListener(private val controller: DkController):View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        with(controller) {
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dX = event.rawX
                    dY = event.rawY
                    stretching = true

                    controller.callbackListener.setMuted(false)
                }

                MotionEvent.ACTION_UP -> {
                    stretching = false
                    controller.callbackListener.setMuted(true)
                }

                MotionEvent.ACTION_MOVE -> {
                    // Width follows the horizontal drag: moving right 40 px from a width of 300
                    // gives 340. The result is then held between minWidth and
                    // callbackListener.currentPosition.
                    var window_width = width - (dX - event.rawX).toInt()
                    if (window_width < minWidth) {
                        window_width = minWidth
                    }
                    if (window_width > controller.callbackListener.currentPosition) {
                        window_width = controller.callbackListener.currentPosition
                    }
                    var window_height = minWidth
                    // Height is width times video height over video width; for example, a
                    // 1920×1080 video at width 400 gives 225. When the video width is still 0, the
                    // height falls back to minWidth.
                    if (controller.controlWrapper.getVideoSize()[0] != 0) {
                        window_height = ((controller.controlWrapper.getVideoSize()[1]
                            .toDouble() / controller.controlWrapper.getVideoSize()[0]) * window_width)
                            .toInt()
                    }

                    if (windowSizeChangeListener != null) {
                        windowSizeChangeListener?.invoke(
                            window_width,
                            window_height
                        )
                    }
                    // Resetting the reference point makes each move apply only the change since
                    // the previous event.
                    dX = event.rawX
                    dY = event.rawY

                    controller.setTinyScreenView(window_width)
                }
            }
            return true
        }
    }
}
