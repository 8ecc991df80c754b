/*
 * Loads a page in a WebView and sniffs video links from its resource requests and from injected
 * scripts, reporting them through ParserEvent. Each request passes through shouldInterceptRequest
 * into loadRes. loadRes swaps image and font requests for a bundled asset and matches the URL
 * against eqVideoUrlRegex or UrlHelper.dispatchStreamLink. Matches go to onFindVideo, which counts
 * them and forwards them to the listener. Progress and title callbacks inject a readyState probe
 * and a video-tag script, and onLoadStart/onLoadComplete start auto-scrolling. inin must run
 * before load; after kill, nState is kill and the listener is null, so later callbacks are
 * dropped.
 */
package cn.obsavan.page.ivue

import android.annotation.SuppressLint
import android.content.Context
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.CountdownTimer
import cn.obsavan.toolutils.HandlerTimer
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.UrlHelper
import java.io.IOException
import java.util.regex.Pattern

/**
 * 索引：android.webkit.WebView
 *  inin                    初始化
 *  load                    加载方法
 *  loadRes                 拦截web请求
 *  onResume                活动状态
 *  onPause                 暂停状态
 *  stop                    停止状态
 *  kill                    杀死
 *  putGetStateJavascript   注入获取状态脚本
 *  putJs                   注入脚本
 *  onLoadStart             加载开始时调用
 *  onLoadComplete          加载完成时调用
 *  scrollWebview           自动滚动视图
 *  getWebResourceResponse  加载本地资源
 *  onFindVideo             发现视频资源回调
 */
class VideoParserWebView(context: Context): WebView(context) {
    var nUrl = ""
    var nState = PageState.start
    /**
     * Only finish acts: it reports the localized timeout string through onError when a listener is
     * set; onPause and kill cancel the countdown with cancel2.
     */
    var nTimeout = CountdownTimer(object : CountdownTimer.CountdownListener{
        override fun count(l: Int) {

        }

        override fun finish() {
            if (nParserEvent != null)
                nParserEvent!!.onError(App.getStringRes(R.string.加载超时))
        }
    })
    var nParserEvent:ParserEvent?=null
    var nVideoSize  = 0
    /**
     * Counts putJs calls that got past the null-listener check; the progress path injects only
     * while this is still 0.
     */
    var putJsSize   = 0

    @SuppressLint("SetJavaScriptEnabled")
    fun inin(){
        webViewClient = object :WebViewClient(){
            // 证书错误时不继续加载
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Every certificate error cancels the request instead of proceeding.
                handler.cancel()
            }

            // 资源请求
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                // With a null request the safe call yields null and toString() gives the text
                // "null", which loadRes then treats like any other URL.
                val url = request?.url.toString()
                val hander = request?.requestHeaders
                val re = loadRes(url,hander)
                if(re!=null)return re
                return super.shouldInterceptRequest(view, request)
            }
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                // Returning true stops WebView from navigating non-http schemes; http and https
                // links load in place.
                return !url.startsWith("http")
            }
            // 页面加载错误
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                if(nParserEvent==null)return
                nParserEvent?.onError(description)
            }
        }
        //渲染进度控制器
        webChromeClient = object : WebChromeClient() {
            // Every progress tick re-probes document.readyState; the reported value is shifted
            // down by one, so 100 reaches the listener as 99 and 0 is never reported.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                App.runOnUi{
                    putGetStateJavascript()
                    App.runWithActivity{
                        if(newProgress>0)nParserEvent?.onProgress(newProgress-1)
                    }
                    //注入资源嗅探脚本
                    if(putJsSize<1 && newProgress>50)putJs()
                }
            }
            // The title arriving injects both scripts regardless of putJsSize.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                putGetStateJavascript()
                putJs()
            }
        }

        //websettings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Pages cannot autoplay media; playback needs a user gesture.
        settings.mediaPlaybackRequiresUserGesture = true
        settings.setSupportMultipleWindows(true)  //多窗口
        settings.cacheMode = WebSettings.LOAD_DEFAULT


        //设置自适应屏幕，两者合用
        settings.useWideViewPort = true //将图片调整到适合webview的大小
        settings.loadWithOverviewMode = true // 缩放至屏幕的大小
        settings.setSupportZoom(true) //支持缩放，默认为true。是下面那个的前提
        settings.builtInZoomControls = true //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.displayZoomControls = false //隐藏原生的缩放控件
        settings.allowFileAccess = true //允许访问文件
        //自适应屏幕
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // This overrides the SINGLE_COLUMN assignment just above, so TEXT_AUTOSIZING is the
        // algorithm in effect.
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        // The scale percent fits a 1280-wide layout to the screen: a 1080-pixel screen gives
        // 1080*100/1280 = 84 after integer division.
        setInitialScale(AppData.screenWidth*100/1280)

        // 解决跨域访问
        settings.allowUniversalAccessFromFileURLs = true

        // http + https 混合需要
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        // These run after the earlier true assignment, so file URLs end with neither file nor
        // universal access.
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false



        ////////////////////////////////////////////////////////////////////////下载内核检测
        setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            if(StringUtils.isEmpty(url))return@setDownloadListener
            // Download URLs with a recognizable suffix go through dispatchStreamLink; the callback
            // reports the download url itself with the resolved type.
            UrlHelper.getFileSuffix(url)?.let { UrlHelper.dispatchStreamLink(url) { link, type ->
                onFindVideo(url,type,null)
            } }
        }

    }

    // 脚本注入
    internal fun putJs(){
        // Without a listener this is a no-op; the listener is checked again inside runWithActivity
        // because kill may clear it in between.
        if(nParserEvent==null)return
        putJsSize++
        App.runWithActivity {
            if(nParserEvent==null)return@runWithActivity
            // Reports every current video element's src to window.webmx.onVideo and hooks play and
            // pause; the page needs a window.webmx object with onVideo, videoPlayStart and
            // videoPlayPause.
            evaluateJavascript("var els = document.getElementsByTagName(\"video\")\n" +
                    "    for (let index = 0; index < els.length; index++) {\n" +
                    "        var el = els[index]\n" +
                    "        window.webmx.onVideo(el.src)\n" +
                    "        el.addEventListener('play',function(){\n" +
                    "            window.webmx.videoPlayStart(el.src)\n" +
                    "        }) \n" +
                    "        el.addEventListener('pause',function(){\n" +
                    "            window.webmx.videoPlayPause(el.src)\n" +
                    "        })\n" +
                    "    }"){}
            val customJs = putJs
            // The custom script runs only if it has a non-whitespace character, so "  \n" is
            // skipped.
            if(!(customJs == null || customJs.isEmpty() || customJs.replace(Regex("\\s"), "") == ""))evaluateJavascript(putJs!!){}
        }
    }

    /**
     * Optional extra script injected after the built-in one; it shares its name with the putJs
     * method.
     */
    var putJs:String?=null//自定义js注入

    // region 状态控制

    //加载
    fun load(url:String,hander: Map<String, String>?){
        //清空
        onPause()
        // The preceding onPause stops scrolling and cancels the timeout; resetting nVideoSize
        // makes the count apply per URL.
        nState = PageState.ing

        nVideoSize = 0

        if(isScrolling){
            isScrolling = false
            scrollTimer?.stop()
        }

        nUrl = url
        onResume()


        if(hander==null){
            loadUrl(nUrl)
        }else{
            for(map in hander.entries){
                // The header name is matched case-insensitively, and its resolved value becomes
                // the user agent; the header map is still sent unchanged with loadUrl.
                if(map.key.equals("User-Agent",true)){
                    settings.userAgentString = NetUtils.resolveUserAgent(map.value)
                }
            }
            loadUrl(nUrl,hander)
        }
    }

    /**
     * 活动状态
     * 暂停状态
     * 停止状态
     * 杀死
     */
    override fun onResume() {
        // resumeTimers and pauseTimers affect all WebViews in the process, not only this one.
        resumeTimers()
        super.onResume()
    }

    /**
     * Both load and stop call this to halt scrolling and the timeout along with the WebView.
     */
    override fun onPause() {
        pauseTimers()
        super.onPause()
        //移除滚动任务
        isScrolling = false
        scrollTimer?.stop()
        //移除超时任务
        nTimeout.cancel2()
    }

    fun stop(){
        // This is a no-op once the view is killed; otherwise it pauses and marks the state stop.
        App.runWithActivity {
            if (nState == PageState.kill)return@runWithActivity
            onPause()
            nState = PageState.stop
        }
    }

    fun kill(){
        // The timer's handler, listener and timer are cleared so a pending tick cannot scroll.
        // onDestroy fires before the listener is nulled. WebView.destroy() is not called here.
        scrollTimer?.let {
            it.stop()
            it.handler = null
            it.listener = null
            it.timer = null
        }
        if (nParserEvent!=null)nParserEvent!!.onDestroy()
        nTimeout.cancel2()
        scrollTimer = null

        nParserEvent = null
        nState = PageState.kill
    }
    //endregion

    // 注入获取状态脚本
    fun putGetStateJavascript(){
        App.runWithActivity {
            if (nState == PageState.kill)return@runWithActivity
            // The script receives document.readyState, which is "loading", "interactive" or
            // "complete".
            evaluateJavascript("window.webmx.loadStateChange(document.readyState)",null)
        }
    }

    //region 加载状态回调

    //资源请求
    private fun loadRes(url: String,hander: MutableMap<String, String>?): WebResourceResponse? {
        // This runs on the WebView's request-interception thread; every request is reported
        // through onRequest before any filtering.
        nParserEvent?.onRequest(url)
        val suffix = UrlHelper.getFileSuffix(url)
        // png, jpg, gif, ico, woff and woff2 requests are answered from the asset js/a.png, so
        // they never reach the network; a null asset response falls through to a normal load.
        when (suffix) {
            "png"->return getWebResourceResponse("js/a.png")
            "jpg"->return getWebResourceResponse("js/a.png")
            "gif"->return getWebResourceResponse("js/a.png")
            "ico"->return getWebResourceResponse("js/a.png")
            "woff"->return getWebResourceResponse("js/a.png")
            "woff2"->return getWebResourceResponse("js/a.png")
        }
        //按正则匹配真实地址
        if(!(eqVideoUrlRegex.isEmpty() || eqVideoUrlRegex.replace(Regex("\\s"), "") == "")){
            try {
                val pattern  = Pattern.compile(eqVideoUrlRegex,Pattern.CASE_INSENSITIVE)
                val mach     = pattern.matcher(url)
                if(mach.find()){
                    val mUrl = mach.group()
                    onFindVideo(mUrl,suffix?:"",hander)
                    return null
                }
            }catch (e:java.lang.Exception){
                e.printStackTrace()
                App.echo("你匹配真实地址的正则写错了，建议使用菜单里的 《E2匹配》 查看一下再用到轻站里！$eqVideoUrlRegex")
            }

        }else{
            // This path applies only when no regex is set; dispatchStreamLink decides the link and
            // its type.
            UrlHelper.dispatchStreamLink(url) { link, tp ->
                onFindVideo(link,tp,hander)
            }
        }

        // Sniffing never blocks the request; it still loads normally.
        return null
    }

    /**
     * The path is relative to the app's assets folder; IOException yields null.
     */
    private fun getWebResourceResponse(url:String):WebResourceResponse?{
        return try {
            WebResourceResponse(
                "text/javascript",
                "UTF-8",
                App.getContext().resources.assets.open(url)
            )
        }catch (e:IOException){
            e.printStackTrace()
            null
        }
    }


    var scrollheight     = 0
    var isScrolling     = false
    var scrollTimer :HandlerTimer?    = null
    fun scrollWebview(){
        App.runWithActivity {
            if(nParserEvent==null)return@runWithActivity
            // Scrolling starts only if the page has content height; a height of 0 leaves
            // isScrolling false and schedules nothing.
            if(!isScrolling)
            {
                scrollheight = 0
                isScrolling = contentHeight!=0
            }
            if (!isScrolling)return@runWithActivity

            //启动滚动任务
            if(scrollTimer==null){
                scrollTimer = HandlerTimer()
            }
            // The listener is replaced on each call while the timer object is reused.
            scrollTimer?.listener = (object  :HandlerTimer.TimerListener{
                override fun count(l: Int) {
                    if(isScrolling)
                    {
                        // Each tick moves down 20 pixels, clamped to contentHeight, and wraps to 0
                        // at the bottom: a height of 50 goes 20, 40, 50, then 20 again.
                        scrollheight +=20
                        if(scrollheight>contentHeight)
                        {
                            scrollheight = contentHeight
                        }
                        scrollTo(0,scrollheight)
                        if( scrollheight >= contentHeight)scrollheight = 0
                    }
                }

                override fun finish() {

                }

            })
            scrollTimer?.start(0,50)
        }
    }
    //endregion

    //region 视频监测容易
    fun onFindVideo(url: String,type:String,hander: Map<String, String>?){
        // kill drops results here; "ts" segments are never reported and stop the page when its
        // state is complete.
        App.runOnFixedThread{
            if (nState == PageState.kill)return@runOnFixedThread

            if(type=="ts"){
                if(nState == PageState.complete)stop()
                return@runOnFixedThread
            }

            nVideoSize ++
            val mUrl = url.replace("%3A",":").replace("%2F","/")
            nParserEvent?.onVideoFound(mUrl,type,hander)
        }
    }

    fun onLoadComplete(){
        //注入资源嗅探脚本
        putJs()
        //开始自动滚动
        if(!isScrolling)scrollWebview()
        //10 秒后自动停止
        App.postDelayed(10000){
            // This runs 10000 ms after completion; stop is a no-op once killed.
            stop()
        }
    }
    fun onLoadStart(){
        //注入资源嗅探脚本
        putJs()

        //开始自动滚动
        if(!isScrolling)scrollWebview()

    }

    /**
     * A blank value selects the dispatchStreamLink path in loadRes.
     */
    var eqVideoUrlRegex = ""
    //endregion

    //region ParserEvent (回调接口)
    interface ParserEvent{
        /**
         * This is called inside App.runOnFixedThread, and onRequest on the request-interception
         * thread.
         */
        fun onVideoFound(url: String,type:String,hander: Map<String, String>?)                  //发现视频回调
        fun onDestroy()                             //页面被销毁回调
        fun onRequest(url:String)                   //资源请求回调
        /**
         * 发生错误回调
         */
        fun onError(error:String)
        fun onProgress(progress:Int)                //加载进度回调
    }

    //endregion


}
