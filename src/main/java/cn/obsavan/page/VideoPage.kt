/*
 * Shows a video player page, either by reusing the app's floating player view or by building a
 * PageView that plays one URL. create() packs name, url and notWebParser into an EONObj, passes
 * its string to Mg.newTmpSign and keeps only the returned id under "tmp". onStart later resolves
 * that id back to the object and fills the player's single-item playlist. onCreateView must
 * therefore have produced a PageView before onStart runs. Pause, resume, back handling and
 * destruction are all forwarded to playerView.
 */
package cn.obsavan.page

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.wellalix.frame.vue.videoplayer.PlayerInfo
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.item.OItems
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.jusou.R
import cn.obsavan.theme.app.Page

class VideoPage : Page() {
    var playerView: VideoPlayerView?= null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // A page without arguments was not built by create(). It can only attach the existing
        // floating player, whose title becomes the page name, or else show an error text.
        if (arguments == null) {

            val floatPlayerView = FloatPlayerUtils.videoPlayerView
            if (floatPlayerView != null) {
                playerView = floatPlayerView
                PAGE_NAME = floatPlayerView.ttTitle.text.toString()
                return playerView
            }
            
            return (View.inflate(inflater.context,R.layout.f_error,null) as TextView).apply {
                text= "加载页面失效"
            }
           
        }
        
        playerView=PageView(inflater.context)
        return playerView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        playerView?.kill()
    }
    
    companion object {
        fun create(name:String,url:String,notWebParser:Boolean=true, map: Map<*, *> = HashMap<String, String>()): VideoPage {
            val frame = VideoPage()

            val obj = EONObj()
            obj.put("name", name)
            obj.put("url", url)
            obj.put("notWebParser", notWebParser)


            val id = Mg.newTmpSign(obj.toString())
            frame.arguments = Bundle()
            frame.requireArguments().putString("tmp", id)
            return frame
        }
    }
    
    override fun onStart() {
        super.onStart()
        
        // isLoad is set at the end, so the playlist is built on the first start only and not again
        // when the page starts after returning from the background.
        if (!isLoad){
            if (arguments!=null) {
                val de = playerView
                if (de is PageView) {

                    // A missing id becomes an empty string. Any failure to resolve or parse it
                    // lands in the catch below, where it is printed and echoed.
                    val tmp = requireArguments().getString("tmp")?:""
                    try {
                        val obj = EONObj(Mg.resolveSign(tmp))
                        de.qm = obj.getEONObj("qm")
                        // A playlist is built here only when the stored object has no qm entry. It
                        // holds one group, titled from the playlist string resource, with a single
                        // item named by name, or by the url when name is absent.
                        if (de.qm == null) {
                            val url = obj.getStr("url")?:""
                            val name = obj.getStr("name") ?: url


                            // Autoplay follows notWebParser and falls back to true when reading it
                            // yields null.
                            de.config.autoPlay = obj.getBoolear("notWebParser") ?:true

                            val mm = OItems()
                            mm.title = App.getStringRes(R.string.播放列表)
                            mm.items = ArrayList<OItem>().apply {
                                add(OItem(name,url))
                            }

                            val items = ArrayList<OItems>()
                            items.add(mm)
                            de.setPlayData(items)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        App.echo("打开失败 $e")
                    }
                }
            }
        }
        
        isLoad = true
    }

    /**
     * Back is claimed only while the player is full screen. goBack then toggles orientation
     * instead of leaving the page.
     */
    override fun canGoBack(): Boolean {
        return playerView?.dkPlayer?.isFullScreen ?:false
    }

    override fun goBack(): Boolean {
        return playerView?.dkPlayer?.toggleOrientation() ?:false
    }

    override fun onPause() {
        super.onPause()
        playerView?.pause()
    }

    override fun onResume() {
        super.onResume()
        playerView?.resume()
    }

    class PageView:VideoPlayerView {
        var qm: EONObj?= null
        val config=PlayerInfo()
        constructor(context: Context) : super(context)

        override val sourceAbsUrl: String = ""

        override val recordProgress: Int = 0

        override fun onStartParserVideoUrl(url: String): Boolean {
            return false
        }

        override val configs: PlayerInfo
            get() = config

        override fun onPlayItemChange(playIndex: Int, itemIndex: Int) {


        }

        override fun onProgressChange(progress: Int) {

        }


    }
}
