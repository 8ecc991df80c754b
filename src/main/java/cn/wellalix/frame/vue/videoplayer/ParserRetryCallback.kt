/*
 * Handles the answer to the retry dialog: choice 0 kills parserVue and starts parsing sign and url
 * again.
 */
package cn.wellalix.frame.vue.videoplayer

internal class ParserRetryCallback(
    private val view: VideoPlayerView,
    private val sign: String,
    private val url: String?
) : (Int) -> Unit {
    override fun invoke( `in`: Int) {
        if(`in` == 0){
            view.parserVue?.kill()
            view.onStartParser(sign,url )
        }
    }
}
