/*
 * Plays web video in a Tencent X5 WebView and connects the page to Kotlin code both ways. The page
 * reports progress, video info and fullscreen changes through the "webmx" bridge, which stores the
 * progress and forwards events to videoListener and videoInfoListener. The chrome client hands the
 * engine's fullscreen view to PageMg and reapplies the playback speed once loading reaches 100,
 * while pause and resume call page functions and pause or resume the timers.
 */
package cn.obsavan.page.ivue

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import cn.wellalix.frame.view.WebwebVideoView
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.videoplayer.VideoInfoType
import cn.obsavan.toolutils.StringUtils
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

class X5PlayView : com.tencent.smtt.sdk.WebView {
    var videoInfoListener: ((String?,Int) -> Unit)? = null
    var videoListener:((VideoInfoType,Int) -> Unit)?=null
    /**
     * Holds the last view the engine offered for fullscreen; onHideCustomView does nothing while
     * it is still null.
     */
    var xCustomView: View? = null

    /**
     * Last progress reported by the page; stays 0 until the first report.
     */
    private var nCurProgress = 0;
    private var nStartProgress = 0

    fun setStartProgress(progress:Int){
        nStartProgress = progress;
    }

    /**
     * Blank values are ignored, so the speed can be changed but not cleared. Before any progress
     * is reported, the value is only stored and is applied when loading reaches 100; after that it
     * is written at once, e.g. "1.5" sets playbackRate=1.5 on the element with id videoPlay.
     */
    var speed: String? = null
        set(value) {
            if(StringUtils.isEmpty(value)) return
            field = value
            if(nCurProgress>0)
                evaluateJavascript("document.getElementById('videoPlay').playbackRate=${this.speed}", null)
        }

    fun getChileView(view: View?) {
        if (view !is ViewGroup) return
        // 仅检查首个子视图的类型，不做其他处理
        if (view.childCount == 1 && view.getChildAt(0) is ViewGroup)
            view.getChildAt(0) as ViewGroup
    }

    inner class VideoJsBridge {

        /**
         * webview通知播放器进度
         * @param progress
         */
        @JavascriptInterface
        fun progress(progress: Int) {
            nCurProgress = progress
            videoListener?.invoke(VideoInfoType.info_progress_change,progress)
            videoInfoListener?.invoke(null,progress)
        }

        @JavascriptInterface
        fun callback(data: String?) {

        }
        /**
         * js处理视频信息后通知
         * @param data
         */

        @JavascriptInterface
        fun videoInfo(data: String) {
            // Info arrives with 0 in the progress slot, while progress reports pass null as the
            // data, so a listener can tell the two apart by the null.
            videoInfoListener?.invoke(data,0)
        }

        /**
         * 响应视频播放状态
         * @param d
         */
        @JavascriptInterface
        fun canplay(d: String?) {

        }

        /**
         * 响应视频全屏播放状态
         * @param i
         */
        @JavascriptInterface
        fun fullscreenStateChange(i: Int) {
            videoListener?.invoke(VideoInfoType.info_fullscreen_change,i)
        }
    }
    constructor(context: Context?) : super(context) {
        addJavascriptInterface(VideoJsBridge(), "webmx")
        webChromeClient = object : WebChromeClient() {
            var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null

            override fun onShowCustomView(view: View?, customViewCallback: IX5WebChromeClient.CustomViewCallback?) //H5视频进入全屏时调用
            {
                xCustomView = view
                // Acts as a toggle: if PageMg already shows a fullscreen view, that view is closed
                // instead of a second one being opened.
                if(PageMg.fullScreenView!=null){
                    PageMg.closeFullScreen()
                }else{
                    this.customViewCallback = customViewCallback
                    val videoview= WebwebVideoView(view!!.context)

                    videoview.attachX5Player(this@X5PlayView,view);

                    // When PageMg reports the fullscreen view as gone (false), the saved callback
                    // tells the engine to leave fullscreen.
                    PageMg.setFullScreen(videoview,true){
                        if(!it)
                            this.customViewCallback?.onCustomViewHidden()
                    }
                }

            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                // Clearing the listener stops later progress and info from reaching it once
                // fullscreen ends.
                videoInfoListener = null
                if (xCustomView == null) return
                try {
                    PageMg.closeFullScreen()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

            }

            override fun onProgressChanged(view: WebView, i: Int) {
                super.onProgressChanged(view, i)
                if(i==100){
                    App.runOnUi {
                        if(!StringUtils.isEmpty(speed))
                            this@X5PlayView.evaluateJavascript("document.getElementById('videoPlay').playbackRate=${speed}", null)
                    }

                }
            }
        }
        init2()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun init2() {
        val webSetting = settings;
        webSetting.javaScriptEnabled = true

        webSetting.allowContentAccess = true; // 是否可访问Content Provider的资源，默认值 true
        webSetting.setSupportMultipleWindows(true);
        webSetting.javaScriptCanOpenWindowsAutomatically = true

        // Lets the page start video without a user tap.
        webSetting.setMediaPlaybackRequiresUserGesture(false)
        webSetting.setGeolocationEnabled(false)
        webSetting.setNeedInitialFocus(false)
        // A null extension means the X5 core did not load; the video params are then not set, and
        // the user is shown a dialog instead.
        if (x5WebViewExtension!=null) {
            settingsExtension.setShouldTrackVisitedLinks(true)
            val params = Bundle()
            params.putBoolean("standardFullScreen", false) //true表示标准全屏，false表示X5全屏；不设置默认false，

            params.putBoolean("supportLiteWnd", true) //false：关闭小窗；true：开启小窗；不设置默认true，
            params.putInt("DefaultVideoScreen", 1) //1：以页面内开始播放，2：以全屏开始播放；不设置默认：1
            x5WebViewExtension.invokeMiscMethod("setVideoParams", params);

        }else{
            DiaUtils.showText("未成功加载X5内核\n\n请在设置 网页设置 将内核设置为X5，然后选择X5调试进行测试后使用。")
        }
    }

    fun onKill() {

    }

    override fun onPause() {
        // Runs through App.runOnUi; the page function is called first, then the timers are paused,
        // and the parent's onPause runs last.
        App.runOnUi {
            evaluateJavascript("pauseVideo()") {}
            pauseTimers()
            super.onPause()
        }
    }

    override fun onResume() {
        App.runOnUi {
            evaluateJavascript("resumeVideo()") {}
            resumeTimers()
            super.onResume()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
    }
}
