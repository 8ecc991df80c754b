/*
 * Hosts a page's fullscreen video view, from either a WebKt page or an X5PlayView, with a
 * GestureLayer drawn over it, and feeds that layer timing from the page. Each attach call injects
 * a script that picks the widest video element as the global videoObj. The script reports that
 * element's info once through window.webmx.videoInfo and its currentTime on each timeupdate, and
 * the registered listener stores both as whole seconds. GestureLayer reads those seconds as
 * milliseconds and controls videoObj by evaluating script, while onInterceptTouchEvent forwards
 * every touch to it.
 */
package cn.wellalix.frame.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.X5PlayView

import org.json.JSONObject

/**
 * 用在网页全屏视频播放
 */
@SuppressLint("ClickableViewAccessibility")
class WebwebVideoView(context: Context) : FrameLayout(context) {

    var mWeb: WebKt? = null
    var mVideoView: View? = null
    /**
     * Latest currentTime in whole seconds; durationSec stays 0 until a video is reported, which
     * makes GestureLayer refuse the long-press speed and hide the seek preview.
     */
    private var currentTimeSec = 0
    var mWeb2 : X5PlayView? = null
    /**
     * 总时长，秒
     */
    private var durationSec = 0
    /**
     * Inner class, so it reads the outer currentTimeSec and durationSec directly; since both are
     * whole seconds, the positions it reports are multiples of 1000 ms.
     */
    inner class GestureLayer(context: Context): WebviewVideoGesture(context) {
        override fun getCurrentPosition(): Int {
            return currentTimeSec * 1000
        }

        override fun getDuration(): Int {
            return durationSec * 1000
        }

        override fun setPlaybackSpeed(speed: String) {
            // Acts on the global videoObj defined by the attach script; the speed text is inserted
            // as a JavaScript number literal such as 2.0.
            mWeb?.evaluateJavascript("if(videoObj != null) videoObj.playbackRate=$speed")
        }

        override fun seekTo(position: Long) {
            // Integer division drops the sub-second part: 65500 ms seeks to 65 s.
            mWeb?.evaluateJavascript("if(videoObj != null) videoObj.currentTime = ${position/1000}")
        }

        override fun togglePlayState() {
            App.log("toggleState")
        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            super.onFling(e1, e2, velocityX, velocityY)
            return false
        }
    }

    /**
     * A fresh layer is created on every attach call, so gesture state does not carry over between
     * videos.
     */
    private var gestureView: WebviewVideoGesture? = null


    @SuppressLint("ClickableViewAccessibility")
    fun attachWeb(w: WebKt, v: View) {

        gestureView = GestureLayer(this.context)

        mWeb = w
        mVideoView = v

        // Clearing first leaves exactly the video and the layer as children, and adding the layer
        // second draws it on top.
        removeAllViews()
        addView(mVideoView)
        addView(gestureView)

        // A null json is a progress tick carrying the time; "error" means the script found no
        // video; anything else is the info object, whose duration is truncated to whole seconds.
        mWeb?.webData?.webMx?.videoInfoListener = setVideoInfoListener@{ json, time ->
            if(json == null) {
                currentTimeSec = time ?: 0
                return@setVideoInfoListener
            }
            if(json.equals("error", true)) {
                durationSec = 0
            } else {
                val jo = JSONObject(json)
                durationSec = jo.getDouble("duration").toInt()
                val src = jo.getString("src")

            }
        }
        // The widest element by clientWidth wins, and ties keep the first; videoObj is declared
        // with var at top level so later script calls from GestureLayer can reach it.
        val js = """
            var videoObj = null;
            var videos = document.getElementsByTagName('video');
            for(var i=0;i<videos.length;i++){
                var element = videos[i];
                if(videoObj === null) {videoObj = element}
                else if(element.clientWidth > videoObj.clientWidth) {videoObj = element;}
            }
            if(videoObj === null) {
                window.webmx.videoInfo('error');
            }else{
                let json = {
                    'width' : videoObj.clientWidth,
                    'height' : videoObj.clientHeight,
                    'src' : videoObj.currentSrc,
                    'duration' : videoObj.duration,
                    'playbackRate' : videoObj.playbackRate,
                    'played' : videoObj.played
                }
                window.webmx.videoInfo(JSON.stringify(json));
                videoObj.addEventListener("timeupdate", function(){
                    window.webmx.videoProgress(videoObj.currentTime);
                });
            }
        """.trimIndent()
        mWeb?.evaluateJavascript(js)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun attachX5Player(p:X5PlayView, view: View) {

        gestureView = GestureLayer(this.context)

        mWeb2 = p
        mVideoView = view

        removeAllViews()
        addView(mVideoView)
        addView(gestureView)

        // Same handling as in attachWeb, except that time is stored without a null fallback.
        mWeb2?.videoInfoListener = setVideoInfoListener@{ json, time ->
            if(json == null) {
                currentTimeSec = time
                return@setVideoInfoListener
            }
            if(json.equals("error", true)) {
                durationSec = 0
            } else {
                val jo = JSONObject(json)
                durationSec = jo.getDouble("duration").toInt()
                val src = jo.getString("src")

            }
        }
        val js = """
            var videoObj = null;
            var videos = document.getElementsByTagName('video');
            for(var i=0;i<videos.length;i++){
                var element = videos[i];
                if(videoObj === null) {videoObj = element}
                else if(element.clientWidth > videoObj.clientWidth) {videoObj = element;}
            }
            if(videoObj === null) {
                window.webmx.videoInfo('error');
            }else{
                let json = {
                    'width' : videoObj.clientWidth,
                    'height' : videoObj.clientHeight,
                    'src' : videoObj.currentSrc,
                    'duration' : videoObj.duration,
                    'playbackRate' : videoObj.playbackRate,
                    'played' : videoObj.played
                }
                window.webmx.videoInfo(JSON.stringify(json));
                videoObj.addEventListener("timeupdate", function(){
                    window.webmx.videoProgress(videoObj.currentTime);
                });
            }
        """.trimIndent()
        // The callback is null, so the script's return value is discarded.
        mWeb2?.evaluateJavascript(js, null)
    }

    //视频View捕获触屏时间，交由控制view处理
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Every event passing through this container goes to the gesture layer first; returning
        // super's result leaves normal dispatch to the video view unchanged.
        gestureView?.onTouchEvent(ev!!)
        return super.onInterceptTouchEvent(ev)
    }

}
