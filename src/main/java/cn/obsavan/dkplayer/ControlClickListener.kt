package cn.obsavan.dkplayer

import android.view.View
import videoctrl.VideoControl

class ControlClickListener(private val controller: DkController,
                           private val action: Int):View.OnClickListener {
    override fun onClick(v: View?) {
        // Action 0 exits. Any other value toggles the lock, and the cast throws if videoControl is
        // not a VideoControl.
        when(action) {

            0 -> {
                controller.onExitClicked()
            }

            else -> {
                val ud = controller.controlWrapper
                ((ud.videoControl) as VideoControl).setLocked(!((ud.videoControl) as VideoControl).isLocked())
            }
        }
    }

}
