/*
 * Forwards each link and type it receives to VideoParserWebView.onFindVideo, without headers.
 */
package cn.obsavan.page.ivue

class WebMxOnVideoCallback(private val view: VideoParserWebView) : Function2<String, String, Unit> {
    override fun invoke(link: String, type: String) {
        view.onFindVideo(link,type,null)
    }
}
