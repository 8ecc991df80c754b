/*
 * Starts playback for sign only while it is still the current item, reading sign as two integers
 * split at its first dash; for example, "3-7" gives startPlay(3, 7).
 */
package cn.wellalix.frame.vue.videoplayer

import app.tasks.HostContext
import cn.obsavan.toolutils.StringUtils
internal class VideoUrlStartCallback(private val view: VideoPlayerView, private val sign: String) :(HostContext) -> Unit{
    override fun invoke(it: HostContext) {
        if (view.playItemSign == sign)
            view.startPlay(
                StringUtils.toInt(StringUtils.substringBeforeFirst(sign, "-")),
                StringUtils.toInt(
                    StringUtils.substringAfterFirst(
                        sign,
                        "-"
                    )
                )
            )
    }
}
