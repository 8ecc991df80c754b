/*
 * Receives setup-panel events for the player, and each event first hides the control views. A
 * speed change is saved as text under a player preferences key and is applied to both the control
 * wrapper and the callback listener. A frame choice sets the player's scale type to the chosen
 * position.
 */
package cn.obsavan.dkplayer

import cn.obsavan.dkplayer.view.SetupView
import com.blankj.utilcode.util.Utils

class PlayerSetupListener(private val controller: DkController): SetupView.SetupListener {
    override fun onSpeedChanged(speed: Float) {
        controller.hideControlViews()

        val ss = "$speed"
        try {
            val context = Utils.getApp()
            val editor = context.getSharedPreferences("conf_player", 0).edit()
            editor.putString("倍速", ss)
            editor.apply()
        } catch (e: Exception) {
            val context = Utils.getApp()
            context.getSharedPreferences("conf_player", 0).edit().remove("倍速")
        }
        controller.controlWrapper?.let {
            it.setSpeed(speed)
        }
        controller.callbackListener.setSpeed(speed)
    }

    override fun onTouched() {
        controller.hideControlViews()
    }

    override fun onFrameChanged(position: Int) {
        controller.hideControlViews()
        controller.dkplayer.setScreenScaleType(position)
    }

}
