/*
 * If a parser view exists, stops and kills it, clears it and frameWebParser, then calls resume on
 * the player view.
 */
package cn.wellalix.frame.vue.videoplayer

internal class WebParserFinishCallback(private val view: VideoPlayerView) :() -> Unit{
    override fun invoke() {
        if (view.parserVue != null) {
            view.parserVue?.stop()
            view.parserVue?.kill()
            view.parserVue = null
            view.frameWebParser.removeAllViews()
            view.resume()
        }
    }
}
