/*
 * Selects the list item at position and plays the matching parsed URL in the way
 * AppConfigUtils.VideoPlayMode chooses. The result is looked up in parserResultList under the
 * item's t tag, at the same index as the item. Any missing value along that path ends the call
 * with nothing played.
 */
package cn.wellalix.frame.vue.videoplayer

import android.view.ViewGroup
import app.tasks.HostContext
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
internal class PlayCodeChangeCallback(private val position: Int, private val view: VideoPlayerView) :(HostContext) -> Unit{
    override fun invoke(it: HostContext) {
        // This checks the visible list only, so the stored result list is range-checked again
        // below, because the two can differ in length.
        if(position >= view.listItemCode.list.size || position<=-1) return
        view.listItemCode.setSelected(position)
        val tag = (view.listItemCode.getItem(position) ?: return).t ?: return
        val jieXiTool = view.parserResultList.get(tag) ?: return
        if(jieXiTool.size<= position || position<0) return
        val jiexiResult = jieXiTool[position] ?: return
        val videoUrl = jiexiResult.url
        view.ttCurPlayUrl.text = videoUrl
        val keyValues = jiexiResult.headers
        view.ttCurPlayUrl.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 按设置的播放方式处理
        when (AppConfigUtils.VideoPlayMode) {
            // Modes 1 and 3 run the same way: they close an existing x5Player, then call
            // startDfPlay from recordProgress with the stored headers.
            1 -> {
                if (view.x5Player != null) {
                    view.closeDfPlay()
                }
                view.startDfPlay(videoUrl, view.recordProgress, keyValues)
                return
            }
            3 -> {
                if (view.x5Player != null) {
                    view.closeDfPlay()
                }
                view.startDfPlay(videoUrl, view.recordProgress, keyValues)
                return

            }
            // Mode 2 mirrors this: it closes when dkPlayer exists, then calls startX5Play.
            2->{
                if(view.dkPlayer != null) view.closeDfPlay()
                view.startX5Play(videoUrl, view.recordProgress,keyValues)
            }
            // Modes 4, 5, 8 and 7 call closeDfPlay and then hand the URL elsewhere: to
            // FloatPlayerUtils, to WebUtils.playVideo with the title and item name, to
            // WebUtils.openUrl, or to an external app.
            4->{
                view.closeDfPlay()
                FloatPlayerUtils.start(view.playItemName,videoUrl)
                return
            }
            5->{
                view.closeDfPlay()
                WebUtils.playVideo(view.context,view.ttName.text.toString() + "-"+view.playItemName, videoUrl, null, null, null,0L)
                return
            }
            8->{
                view.closeDfPlay()
                WebUtils.openUrl(videoUrl)
                return
            }
            7->{
                view.closeDfPlay()
                //mx播放器
                val flag = WebUtils.openWithApp(view.context,"com.mxtech.videoplayer.pro",videoUrl,null)

                // The second package is tried only when the first one fails to open, and a message
                // is shown if both fail.
                if(!flag && !WebUtils.openWithApp(view.context,"com.mxtech.videoplayer.ad",videoUrl,null)){
                    App.echo("无法调用MX播放器")
                }
               return
            }
            else -> {
                view.closeDfPlay()
                WebUtils.openWithApp(view.context,null,videoUrl,"没有可调用的App")
            }
        }
    }
}
