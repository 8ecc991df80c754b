/*
 * Takes VideoParserWebView events for the one play item named by sign: found links go to
 * VideoUrlTask on a fixed thread, and request and error updates go through App.runWithActivity.
 */
package cn.wellalix.frame.vue.videoplayer

import android.annotation.SuppressLint
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageState
import cn.obsavan.page.ivue.VideoParserWebView
import kotlin.jvm.internal.Ref

class ParserEventListener(internal var view:VideoPlayerView,private var sign: String,private var url: String) : VideoParserWebView.ParserEvent{
    override fun onVideoFound(link: String, type: String, head: Map<String, String>?) {
        // Drops an empty link, or one made only of whitespace.
        if(link.isEmpty() || Regex(" ").replace(Regex("\\s").replace(link, ""), "").length == 0) return

        // Kept in a Ref so that VideoUrlTask and VideoUrlListAddCallback share one type value,
        // which VideoUrlTask may replace.
        var newType = Ref.ObjectRef<String>()
        newType.element = type
        App.runOnFixedThread(VideoUrlTask(view, sign, newType, link, head))
    }

    override fun onDestroy() {
        view?.frameWebParser?.removeView(view.parserVue)
    }

    override fun onRequest(url: String) {
        App.runWithActivity(ParserResCallback(view,sign,url))
    }

    @SuppressLint("SetTextI18n")
    override fun onProgress(i: Int) {
    }

    override fun onError(errorMsg: String) {
        view.showParserTips(PageState.fail,sign)
        App.runWithActivity(ParserErrorCallback(view, sign, errorMsg,this ,url))

    }
}
