/*
 * Implements PlayerControl by forwarding speed, progress and repeat mode to an optional
 * PlayerStateCallback, so each of those calls does nothing to playback when the callback is null.
 */
package cn.obsavan.page.ivue.videoplayer

import cn.obsavan.dkplayer.PlayerStateCallback
import floatcore.FloatManager
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.obsavan.dkplayer.PlayerControl

class VideoPlayerListener(private val player: PlayerStateCallback?) :PlayerControl{

	var rate=AppData.screenWidth

	override fun setSpeed(speed: Float){
		// Speed is saved as text both in the in-memory config and in prefs under "videoSpeed"
		// before it is forwarded, so it is kept even without a player.
		AppConfigUtils.videoSpeed=speed.toString()
		SetupPrefs.putString("videoSpeed",speed.toString())
		player?.setSpeed(speed)
	}


	override fun setMuted(muted: Boolean){
		// Sets whether the float player can be dragged; a no-op without a float player.
		FloatManager.getFloat("floatplayer")?.config?.dragEnable=muted
	}

	override fun getCurrentPosition():Int{
		return rate
	}

	override fun setProgress(progress: Int){
		player?.setProgress(progress)
	}

	override fun setScaleType(scaleType: Int){
	}

	override fun setRepeatMode(mode: Int){
		player?.setRepeatMode(mode)
	}
}
