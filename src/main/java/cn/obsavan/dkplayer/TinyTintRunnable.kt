/*
 * When run, tints the tiny-window button with the select color if visible, otherwise white, then
 * reapplies the player's current state to the controller.
 */
package cn.obsavan.dkplayer

import android.content.res.ColorStateList
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ColorUtils
class TinyTintRunnable(val controller: DkController,
                       private val visible: Boolean) : Runnable {
    override fun run() {
        controller.btnTiny.imageTintList = ColorStateList
            .valueOf(ColorUtils.resolveColor(if (!visible) R.color.white else R.color.select))
        controller.setPlayerState(controller.dkplayer.currentPlayerState)
    }
}
