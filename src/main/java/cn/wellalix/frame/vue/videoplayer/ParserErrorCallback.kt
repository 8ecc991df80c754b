/*
 * Runs with a HostContext after a parse error and lets the user retry through ParserRetryCallback.
 */
package cn.wellalix.frame.vue.videoplayer

import app.tasks.HostContext
import cn.obsavan.apps.utils.DiaUtils
internal class ParserErrorCallback(
    private val view: VideoPlayerView,
    private val sign: String,
    private val errorMsg: String?,
    private val listener: ParserEventListener,
    private val url: String?
) : (HostContext) -> Unit {
    override fun invoke(it: HostContext) {
        // Only the current play item is stopped and given the retry prompt, but the parser view is
        // removed from frameWebParser in every case.
        if(view.playItemSign == sign) {
            view.parserVue?.stop()
            DiaUtils.showConfirmText("解析失败：$errorMsg\n，是否重试", ParserRetryCallback(view,sign,url))
        }
        listener.view.frameWebParser.removeView(listener.view.parserVue)
    }
}
