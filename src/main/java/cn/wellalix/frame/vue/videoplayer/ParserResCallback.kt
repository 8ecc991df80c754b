/*
 * Shows the in-progress parser tips for sign and url; ParserEventListener posts this on each
 * onRequest.
 */
package cn.wellalix.frame.vue.videoplayer

import app.tasks.HostContext
import cn.obsavan.apps.data.PageState
internal class ParserResCallback(
    private val view: VideoPlayerView,
    private val sign: String,
    private val url: String?
) : (HostContext) -> Unit {
    override fun invoke(it: HostContext) {
        view.showParserTips(PageState.ing, sign, url)
    }
}
