/*
 * Applies the speed at index i: it saves the value to AppConfigUtils and SetupPrefs, updates the
 * btnSpeed label, and sets the speed on whichever player exists.
 */
package cn.wellalix.frame.vue.videoplayer

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.jusou.R
internal class SpeedSelectCallback(private val speeds: List<String>, private val view: VideoPlayerView) :(Int) -> Unit{
    override fun invoke(i: Int) {
        val speed = speeds[i]
        AppConfigUtils.videoSpeed = speed
        SetupPrefs.putString("videoSpeed",speed)
        view.btnSpeed.text = App.getStringRes(R.string.倍速) +"："+speed
        view.x5Player?.speed = speed
        // Every speed string must parse as a float, or toFloat throws.
        view.dkPlayer?.controller?.setSpeed(speed.toFloat())
    }
}
