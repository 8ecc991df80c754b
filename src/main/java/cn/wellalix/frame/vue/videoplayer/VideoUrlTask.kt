/*
 * Records one parser-found link under sign in parserResultList, off the UI thread. The first link
 * creates the list and starts playback, and each later new link is appended and added to the
 * visible list. Short avi, mp4 or wmv links are first checked by fetching their content type.
 */
package cn.wellalix.frame.vue.videoplayer

import cn.obsavan.apps.App
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref
internal class VideoUrlTask(
    private val view: VideoPlayerView,
    private val sign: String,
    private val newType: Ref.ObjectRef<String>,
    private val link: String,
    private val hander: Map<String,String>?
) : () -> Unit {
    override fun invoke() {
        try {
            var list = view.parserResultList.get(sign)
            // A blank type is named by the list size, for example "2" when two results exist, so
            // that names stay distinct.
            if (list != null && list!!.size > 0) {
                val nBo = Regex("\\s").replace(newType.element ?: "", "").replace(" ","").length == 0
                if (nBo) newType.element = list!!.size.toString()+""

                for (itemz in list!!) {
                    if (itemz.url == link) {
                        // A duplicate link only reschedules the timer and adds nothing.
                        view.nWebParserTimer.schedule(1,500)
                        return
                    }
                }

            }

            when(newType.element){
                "avi","mp4","wmv"->{
                    // A link counts as long if it has at least 20 characters and its part from the
                    // first slash at index 9 or later has at least 15. For example, a 30-character
                    // link whose slash is at index 12 leaves 18 characters and skips the check.
                    var longPath = false
                    if (link.length >= 20) {
                        val slashIndex = link.indexOf("/", 9)
                        val urlStr = if (slashIndex >= 0) link.substring(slashIndex) else ""
                        if (urlStr.length >= 15) {
                            longPath = true
                        }
                    }
                    // 地址较短时先确认服务器返回的内容类型
                    if (!longPath) {
                        val openConnection = URL(link).openConnection()
                        var contentType = try {
                            openConnection.contentType
                        } finally {
                            (openConnection as? HttpURLConnection)?.disconnect()
                        }
                        if (contentType == null) {
                            contentType = ""
                        }
                        contentType = contentType.trim()
                        if (!contentType.startsWith("video") && !contentType.startsWith("text/html;")) {
                            return
                        }
                    }
                }
            }
            // For the first result of sign, a blank type becomes "0", the new list is stored, the
            // timer gets its own schedule, and VideoUrlStartCallback begins playback.
            if (list == null||list!!.size==0) {
                val nBo = Regex("\\s").replace(newType.element ?: "", "").replace(" ","").length == 0
                if (nBo) newType.element = "0"
                val startx = ArrayList<ParserResult>()
                startx.add(ParserResult(name = newType.element, url = link, headers = hander))
                view.parserResultList.put( sign, startx)

                view.nWebParserTimer.schedule(2,3000)
                App.runWithActivity(VideoUrlStartCallback(view, sign))
            } else {

                list!!.add(ParserResult(name = newType.element, url = link, headers = hander))
                view.parserResultList.put(sign, list!!)
                App.runWithActivity(VideoUrlListAddCallback(view, sign, newType, link))
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
