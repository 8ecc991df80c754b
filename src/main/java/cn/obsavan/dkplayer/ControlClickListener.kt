/*
 * Routes a view click to the DkController, with the action code fixed at construction so that one
 * class can serve several buttons.
 */
package cn.obsavan.dkplayer

import android.view.View

class ControlClickListener(private val controller: DkController,
                           private val action: Int):View.OnClickListener {
    override fun onClick(v: View?) {
        // Action 0 exits. Any other value toggles the lock.
        when(action) {

            0 -> {
                controller.onExitClicked()
            }

            else -> {
                // Reads isLocked and writes its negation, so repeated clicks alternate between
                // locked and unlocked.
                val ud = controller.controlWrapper
                ud.setLocked(!ud.isLocked)
            }
        }
    }

}
