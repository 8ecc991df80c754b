/*
 * Takes dkPlayer out of tiny-screen mode and calls FloatPlayerUtils.exitFiny, then puts dkPlayer
 * back into frameDf at full size, hides frameInfo and shows frameDf.
 */
package cn.wellalix.frame.vue.videoplayer

import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import cn.obsavan.apps.utils.FloatPlayerUtils
internal class CloseFloatCallback(private val view: VideoPlayerView) :() -> Unit{
    override fun invoke() {
        view.dkPlayer?.controller?.setTinyScreen(false)
        FloatPlayerUtils.exitFiny()
        // Cleared first so that frameDf holds only dkPlayer after it is added again.
        view.frameDf.removeAllViews()
        view.frameDf.addView(view.dkPlayer, MATCH_PARENT, MATCH_PARENT)
        view.frameDf.requestLayout()
        view.frameInfo.visibility = View.GONE
        view.frameDf.visibility = View.VISIBLE
    }
}
