/*
 * Wraps the X5 engine's WebView as one browser page that the rest of the app drives through the
 * WebKt interface. The init block wires clients, JavaScript bridges, touch and long-press
 * handlers, and ininConfig turns a WebConfigItem into engine settings. Every non-script load goes
 * through webData.setUrl and onStart before the engine call, and onStart re-registers the callback
 * client and X5 client extension on each load and reload. The X5 extension and CallbackClient form
 * a relay: engine touch and scroll events go to CallbackClient, which calls the super_ methods of
 * this view. The scroll hook then reports top and scroll events to the NEventListener.
 */
package cn.wellalix.page.web

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.ActionMode
import android.view.MotionEvent
import android.view.View
import app.web.tabs.WebPageState
import cn.wellalix.page.web.c.WebConfigItem
import cn.wellalix.page.web.c.WebMx
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.jusou.R
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewCallbackClient
import elementtools.ElementToolsListener
import listener.NEventListener
import java.util.HashMap

/**
 * One browser tab backed by the X5 engine; webData holds the page state and config holds the
 * per-page options that ininConfig applies.
 */
@SuppressLint("ViewConstructor")
class XWebKt(context: Context, listener: NEventListener, pageSign: String = ""): WebView(context), WebKt {

    private var mActionMode: ActionMode? = null

    override var pageSign: String = pageSign
    override var ctx: Context = context

    override var nEventListener: NEventListener? = listener
    override var config: WebConfigItem = WebConfigItem()
    override var webData: WebPageState = WebPageState()
    override var nDownX: Float = 0f
    override var nDownY: Float = 0f
    override var isUserTouching: Boolean = false
    /**
     * Filled by the long-press handler from the requestFocusNodeHref reply; holds the values from
     * the most recent long press.
     */
    override var nLckUrl: String? = null
    override var nLckSrc: String? = null
    override var nLckTitle: String? = null
    override var enableElementTools: Boolean = false
    override var nSelectTextAction: ActionMode? = null
    override var getHtmlListener: ((String) -> Unit)? = null
    override var elementToolsListener: ElementToolsListener? = null
    /**
     * Reads and writes go straight to the engine settings, with "" when settings is null; setting
     * a value reloads, so the new agent applies to the current page at once.
     */
    override var ua: String
        get() {
            return settings?.userAgentString ?: ""
        }
        set(t) {
            this.settings?.userAgentString = t
            reload()
        }



    /**
     * One CallbackClient per view, created before init runs so onStart and the X5 extension can
     * pass it events.
     */
    private val mCallbackClient = CallbackClient()

    init {

        overScrollMode = View.OVER_SCROLL_NEVER
        webViewClient = XKtClient(this)
        webChromeClient = XKtChromeClient(this)

        // The same WebMx object is exposed under four names, so page scripts using any of these
        // names reach one shared bridge.
        webData.webMx = WebMx(this)
        addJavascriptInterface(webData.webMx!!, "mbrowser")
        addJavascriptInterface(webData.webMx!!, "mx_browser_obj")
        addJavascriptInterface(webData.webMx!!, "webmx")
        addJavascriptInterface(webData.webMx!!, "via")

        // Starts each view with an empty cache and back stack; clearCache(false) keeps disk files.
        clearCache(false)
        clearHistory()

        ininOnTouchListener(this)

        setOnLongClickListener(getLongClickListener())

        setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            WebUtils.download(null, url ?: "", userAgent, contentDisposition, mimetype, contentLength)
            // After handing a download off, the page HTML is checked: under 30 characters makes
            // PageMg go back instead of leaving the tab on that page.
            getHtml {
                if(it.length < 30) PageMg.goBack()
            }
        }


        setVideoFullScreen(context, true)

        // The video settings bundle is only sent when the X5 extension is present.
        if (x5WebViewExtension != null) {
            val bundle = Bundle()
            bundle.putBoolean("standardFullScreen", false)
            bundle.putBoolean("supportLiteWnd", true)
            bundle.putInt("DefaultVideoScreen", 1)
            x5WebViewExtension.invokeMiscMethod("setVideoParams", bundle)
        }
    }



    /**
     * Falls back from the engine URL to the URL stored in webData, then to "", so callers never
     * get null.
     */
    override fun getUrl(): String {
        return super.getUrl() ?: webData.url ?: ""
    }

    /**
     * Runs the inherited setup first, then applies settings. A non-empty c.userAgent passes
     * through NetUtils.resolveUserAgent, but only when enablePcMode is off; with it on, a fixed
     * string replaces any configured agent.
     */
    override fun ininConfig(c: WebConfigItem) {
        super.ininConfig(c)

        if(AppConfigUtils.enableHardwareAccelerated){
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        if(config.enablePcMode){
            settings.userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36"
        }else if(c.userAgent !=null && c.userAgent!!.isNotEmpty()){
            val ua = c.userAgent!!
            settings.userAgentString = NetUtils.resolveUserAgent(ua)
        }

        settings.javaScriptEnabled = c.enableJavascript
        settings.allowContentAccess = true
        settings.setSupportMultipleWindows(true) // 多窗口

        settings.javaScriptCanOpenWindowsAutomatically = true //js可以打开弹窗

        settings.useWideViewPort = true // 自适应页面

        settings.loadWithOverviewMode = true  // 扩展视图


        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.allowFileAccess = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        isHorizontalScrollBarEnabled = false
        settings.setGeolocationEnabled(true)
        settings.setNeedInitialFocus(true)
        settings.setStandardFontFamily("sans-serif")
        settings.setDefaultFixedFontSize(16)
        settings.setDefaultFontSize(16)
        settings.setMinimumFontSize(10)

        settings.textZoom = AppConfigUtils.webTextSize
        settings.defaultTextEncodingName = "utf-8"

        // Form data is saved only for a visible page that enables it; invisible with
        // enableSaveFormData true still saves nothing.
        settings.setSaveFormData(!c.invisible && c.enableSaveFormData)

        settings.setDatabaseEnabled(true)
        settings.setDomStorageEnabled(true)


        // Geolocation database and app cache share one folder under the app cache dir.
        val appCachePath = context.cacheDir.absolutePath + "/webcache"

        settings.setGeolocationDatabasePath(appCachePath)

        settings.setAppCachePath(appCachePath)
        settings.setAllowFileAccess(true)
        settings.setAppCacheEnabled(true)

        // enableLoadCache wins over invisible. Otherwise an invisible page skips the cache and a
        // normal page uses the default mode.
        if(c.enableLoadCache){
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }else{
            settings.cacheMode = if(c.invisible){
                WebSettings.LOAD_NO_CACHE
            }else{
                WebSettings.LOAD_DEFAULT
            }
        }

        settings.blockNetworkImage = c.enableNoPic


        val cookieManager = CookieManager.getInstance()

        cookieManager.setAcceptCookie(true)

        cookieManager.setAcceptCookie(true)

        // Third-party cookies are set per view from the config, while general cookie acceptance is
        // switched on for the whole CookieManager.
        cookieManager.setAcceptThirdPartyCookies(this, c.enableThirdCookie);

        val settingsExtension = settingsExtension
        if (settingsExtension != null) {
            // Visited links are tracked only when the page is not invisible, and only when the
            // settings extension exists.
            settingsExtension.setShouldTrackVisitedLinks(!config.invisible)
        }

    }



    /**
     * Suppresses drawing for 800 ms after a load starts while the page is incomplete and has
     * content. Example: loadStartTime 1000 and now 1500 gives 500 < 800, so nothing is drawn; at
     * 1900 drawing resumes. A loadStartTime of 0 disables the check.
     */
    override fun onDraw(canvas: Canvas?) {
        // 加载未完成时，开始加载后的短时间内跳过绘制
        if (webData.loadStartTime != 0L && webData.state != PageState.complete && webData.content.isNotEmpty()
            && System.currentTimeMillis() - webData.loadStartTime < 800L) {
            return
        }
        super.onDraw(canvas)
    }

    override fun onPause() {
        // Marks the page state before pausing timers and the view.
        webData.ready = true
        super.pauseTimers()
        super.onPause()
    }


    private fun closeActionMode() {
        if (mActionMode != null) {
            mActionMode!!.finish()
            mActionMode = null
        }
    }



    /**
     * With enableTouchBack off both history checks report false, so callers see no back or forward
     * history even if the engine has some.
     */
    override fun canGoBack(): Boolean {
        if(!config.enableTouchBack) return false
        return super.canGoBack()
    }

    override fun canGoForward(): Boolean {
        if(!config.enableTouchBack) return false
        return super.canGoForward()
    }

    override fun closeCopyAction() {
        super.closeCopyAction()
    }

    override fun closeElementDebug() {
        super.closeElementDebug()
    }

    override fun closeElementHide() {
        super.closeElementHide()
    }

    /**
     * Runs the script through App.runWithActivity and drops its result via an empty callback; use
     * the two-argument form to read a value.
     */
    override fun evaluateJavascript(str: String) {
        App.runWithActivity {
            evaluateJavascript(str) { }
        }
    }


    override val callbackListener: NEventListener?
        get() = super.callbackListener

    override fun getChildThread(callback: () -> Unit) {
        super.getChildThread(callback)
    }

    /**
     * Asks the engine for the focused link through a Message; the Handler copies its url, src and
     * title into nLckUrl, nLckSrc and nLckTitle when the reply arrives. Returning true consumes
     * the press, and returning false lets the default long press run. With element tools on, the
     * press is consumed at once and no menu is shown.
     */
    fun getLongClickListener(): OnLongClickListener? {
        return OnLongClickListener {
            if (enableElementTools)return@OnLongClickListener true
            val message = Message()
            val handler: Handler = Handler { _ ->
                nLckUrl = message.data.getString("url")
                nLckSrc = message.data.getString("src")
                nLckTitle = message.data.getString("title")
                false
            }
            message.target = handler // handler中处理事件
            this.requestFocusNodeHref(message)
            val hitTestResult = this.hitTestResult
            val hitType = hitTestResult?.type
            // Hit types 0, 3 and 9 return false and show no menu. Types 7, 8 and 5 get their own
            // menus. Any other type gets only the inspect and find items.
            if (hitType != null && hitType == 0) {
                return@OnLongClickListener false
            }
            if (hitType != null && hitType == 3) {
                return@OnLongClickListener false
            }

            if (hitType != null && hitType == 7) {
                showMenu(App.getStringRes(R.string.新窗口打开), App.getStringRes(R.string.后台打开), App.getStringRes(R.string.自由复制),App.getStringRes(R.string.复制链接), App.getStringRes(R.string.审查元素), App.getStringRes(R.string.页内查找))
            } else if (hitType != null && hitType == 8) {
                showMenu(
                    App.getStringRes(R.string.新窗口打开),
                    App.getStringRes(R.string.后台打开),
                    App.getStringRes(R.string.复制链接),
                    App.getStringRes(R.string.查看图片),
                    App.getStringRes(R.string.保存图片),
                    App.getStringRes(R.string.识别二维码),
                    App.getStringRes(R.string.复制图片地址),
                    App.getStringRes(R.string.标记为广告),
                    App.getStringRes(R.string.审查元素), App.getStringRes(R.string.页内查找))
            } else if (hitType != null && hitType == 5) {
                showMenu(
                    App.getStringRes(R.string.查看图片),
                    App.getStringRes(R.string.保存图片),
                    App.getStringRes(R.string.复制图片地址),
                    App.getStringRes(R.string.标记为广告),
                    App.getStringRes(R.string.审查元素), App.getStringRes(R.string.页内查找)
                )
            } else {
                if (hitType != null && hitType == 9) {
                    return@OnLongClickListener false
                }
                showMenu(App.getStringRes(R.string.审查元素), App.getStringRes(R.string.页内查找))
            }
            true
        }
    }

    override fun getHeadColor(getStatusColor: Boolean, notMeta: Boolean) {
        super.getHeadColor(getStatusColor, notMeta)
    }

    override fun getHtml(callback: (String) -> Unit) {
        super.getHtml(callback)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun ininOnTouchListener(view: View) {
        super.ininOnTouchListener(view)
    }

    /**
     * Records the current URL from getUrl, not anything from data, then runs onStart before
     * handing the data to the engine.
     */
    override fun loadData(data: String, mimeType: String?, encoding: String?) {
        webData.setUrl(url)
        onStart()
        super.loadData(data, mimeType, encoding)
    }

    override fun loadDataWithBaseURL(
        baseUrl: String?,
        data: String?,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?,
    ) {
        // A null base URL is stored as "".
        webData.setUrl(baseUrl ?: "")
        onStart()
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    /**
     * javascript: URLs skip setUrl and onStart, so injecting a script does not reset the page
     * state or the load-start handling.
     */
    override fun loadUrl(url: String) {
        if(!url.startsWith("javascript")){
            webData.setUrl(url)
            onStart()
        }

        super.loadUrl(url)
    }

    /**
     * For a normal URL, a non-empty referer with no post data loads with a trimmed Referer header.
     * Any post data is sent as a POST of its UTF-8 bytes, and then the referer is dropped. With
     * neither, and for javascript: URLs, the plain loadUrl runs.
     */
    override fun loadUrl(url: String, referer: String, postData: String?) {
        if(!url.startsWith("javascript")){
            webData.setUrl(url)
            onStart()
            if(referer.isNotEmpty() && postData.isNullOrEmpty())
            {
                val header = HashMap<String, String>()
                header["Referer"] = referer.trim()
                super.loadUrl(url, header)
                return
            }

            if(!postData.isNullOrEmpty())
            {
                super.postUrl(url, postData.toByteArray())
                return
            }
        }

        super.loadUrl(url)
    }

    override fun onChangeActionContent(mode: ActionMode) {
        super.onChangeActionContent(mode)
    }

    /**
     * Calls the inherited teardown first, then detaches children and destroys the engine; the view
     * must not be used afterwards.
     */
    override fun onKill() {
        super.onKill()
        removeAllViews()
        this.destroy()
    }

    override fun onLoadBodyEnd() {
        super.onLoadBodyEnd()
    }

    override fun onLoadComplete() {
        super.onLoadComplete()
    }

    override fun onLoadRes(url: String, headers: Map<String, String>?): Boolean {
        return super.onLoadRes(url, headers)
    }

    override fun onLoadStart() {
        super.onLoadStart()
    }

    override fun onNewUrl(url: String, type: Any?): Boolean {
        return super.onNewUrl(url, type)
    }

    override fun onProgressComplete() {
        super.onProgressComplete()
    }


    /**
     * webData is reset before the view and timers resume, so state from before the pause is not
     * carried over.
     */
    override fun onResume() {

        webData.reset()

        super.onResume()

        super.resumeTimers()
    }

    /**
     * Runs before every load and reload. It clears the memory cache and registers mCallbackClient
     * and, if X5 is present, mWebViewClientExtension, so the touch and scroll relay is in place
     * for the new page.
     */
    override fun onStart() {

        super.onStart()

        clearCache(false)

        super.setWebViewCallbackClient(mCallbackClient)

        if (super.getX5WebViewExtension() != null) {
            super.getX5WebViewExtension().setWebViewClientExtension(mWebViewClientExtension)
        }

    }



    override fun openElementDebug(): Boolean {
        return super.openElementDebug()
    }

    override fun openElementHide(): Boolean {
        return super.openElementHide()
    }

    override fun parserMedia() {
        super.parserMedia()
    }

    override fun putScript(state: PageState) {
        return super.putScript(state)
    }

    override fun putStateScript() {
        return super.putStateScript()
    }

    override fun putVideoSpeedJavaScript() {
        super.putVideoSpeedJavaScript()
    }

    /**
     * onStart runs before the engine reload, so the relay is registered again.
     */
    override fun reload() {
        onStart()
        super.reload()
    }

    /**
     * Keeps config and engine setting in step, then reloads so already-loaded images follow the
     * new mode.
     */
    override fun setNoPicMode(enable: Boolean) {
        config.enableNoPic = enable
        this.settings.blockNetworkImage = enable
        reload()
    }

    override fun showMenu(vararg args: String) {
        super.showMenu(*args)
    }

    /**
     * Each action mode start reinstalls a callback on the main activity that passes the active
     * mode to onChangeActionContent.
     */
    override fun startActionMode(callback: ActionMode.Callback?): ActionMode? {
        App.withMainActivity {
            it.actionModeCallback = {
                onChangeActionContent(it)
            }
        }
        return super.startActionMode(callback)
    }

    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        App.withMainActivity {
            it.actionModeCallback = {
                onChangeActionContent(it)
            }
        }
        return super.startActionMode(callback, type)
    }

    /**
     * Reached from CallbackClient.onOverScrolled. Hitting the top edge (clampedY, scrollY 0) calls
     * scrollToTop; every other case reports scroll(0f, 0f).
     */
    override fun super_onOverScrolled(
        scrollX: Int,
        scrollY: Int,
        clampedX: Boolean,
        clampedY: Boolean
    ) {
        isUserTouching = true
        if(clampedY && scrollY==0){
            nEventListener?.scrollToTop()
        }
        else if(clampedY && scrollY > 0) {
            nEventListener?.scroll(0f,0f)
        }
        else nEventListener?.scroll(0f,0f)

        if(config.enableTouchBack){
            // With touch-back enabled, the parent may intercept only once horizontal scrolling is
            // clamped at an edge; until then the page keeps the gesture.
            parent.requestDisallowInterceptTouchEvent(!(clampedX))
        }

        super.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    override fun upAdSize() {
        super.upAdSize()
    }

    override fun upUrl(path: String): String {
        return super.upUrl(path)
    }



    /**
     * X5 client extension that sends touch and scroll callbacks to mCallbackClient, which forwards
     * them to this view's super_ methods; invalidate does nothing.
     */
    val mWebViewClientExtension : IX5WebViewClientExtension = object : ProxyWebViewClientExtension()
    {
        override fun onInterceptTouchEvent(motionEvent: MotionEvent, view: View): Boolean {
            return mCallbackClient.onInterceptTouchEvent(motionEvent, view)
        }

        override fun dispatchTouchEvent(motionEvent: MotionEvent, view: View): Boolean {
            return mCallbackClient.dispatchTouchEvent(motionEvent, view)
        }

        override fun onTouchEvent(motionEvent: MotionEvent, view: View): Boolean {
            return mCallbackClient.onTouchEvent(motionEvent, view)
        }

        override fun invalidate() {
        }

        override fun overScrollBy(
            deltaX: Int,
            deltaY: Int,
            scrollX: Int,
            scrollY: Int,
            scrollRangeX: Int,
            scrollRangeY: Int,
            maxOverScrollX: Int,
            maxOverScrollY: Int,
            isTouchEvent: Boolean,
            view: View
        ): Boolean {
            return mCallbackClient.overScrollBy(deltaX,deltaY,scrollX,scrollY,scrollRangeX,scrollRangeY,maxOverScrollX,maxOverScrollY,isTouchEvent,view)

        }

        override fun computeScroll(view: View) {
            return mCallbackClient.computeScroll(view)
        }

        override fun onScrollChanged(
            l: Int,
            t: Int,
            oldl: Int,
            oldt: Int,
            view: View
        ) {
            return mCallbackClient.onScrollChanged(l,t,oldl,oldt,view)
        }

        override fun onOverScrolled(x: Int, y: Int, z: Boolean, z2: Boolean, view: View) {
            return mCallbackClient.onOverScrolled(x,y,z,z2,view)
        }

        override fun onResponseReceived(
            request: WebResourceRequest,
            response: WebResourceResponse,
            nStatusCode: Int
        ) {
            super.onResponseReceived(request, response, nStatusCode)

            val requestHeaders = request.requestHeaders
            requestHeaders?.forEach {
            }

            val responseHeaders = response.responseHeaders
            responseHeaders?.forEach {
            }
        }

        override fun onReceivedViewSource(data: String) {
        }

        // Handles the autoplay prompt with a dialog and returns true. Confirm, the neutral button
        // and dismissal each settle the JsResult, so the page gets an answer on every path.
        override fun notifyAutoAudioPlay(url: String, result: JsResult): Boolean {
            val builder = AlertDialog.Builder(context)
            builder.setTitle("提示")
            builder.setMessage("音乐自动播放提示!")
            builder.setPositiveButton("确定") { _, _ -> result.confirm() }
            builder.setNeutralButton("取消") { _, _ ->
                result.cancel()
            }
            builder.setOnCancelListener {
                result.cancel()
            }
            builder.show()
            return true
        }
    }

    /**
     * Bridge from engine callbacks to the super_ methods, letting this view run its own logic,
     * such as super_onOverScrolled, before the default engine behaviour.
     */
    inner class CallbackClient : WebViewCallbackClient {

        @TargetApi(9)
        override fun overScrollBy(
            deltaX: Int,
            deltaY: Int,
            scrollX: Int,
            scrollY: Int,
            scrollRangeX: Int,
            scrollRangeY: Int,
            maxOverScrollX: Int,
            maxOverScrollY: Int,
            isTouchEvent: Boolean,
            view: View
        ): Boolean {
            return this@XWebKt.super_overScrollBy(
                deltaX,deltaY,scrollX,scrollY,scrollRangeX,scrollRangeY,maxOverScrollX,maxOverScrollY,isTouchEvent
            )
        }

        override fun invalidate() {
        }

        override fun onInterceptTouchEvent(motionEvent: MotionEvent, view: View): Boolean {
            return this@XWebKt.super_onInterceptTouchEvent(motionEvent)
        }

        override fun dispatchTouchEvent(motionEvent: MotionEvent, view: View): Boolean {
            return this@XWebKt.super_dispatchTouchEvent(motionEvent)
        }

        override fun onTouchEvent(motionEvent: MotionEvent, view: View): Boolean {
            return this@XWebKt.super_onTouchEvent(motionEvent)
        }

        override fun computeScroll(view: View) {
            return this@XWebKt.super_computeScroll()
        }

        override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean,view: View) {
            // Calls the overridden super_onOverScrolled of the outer view, so the top-edge and
            // parent-intercept logic runs before the default.
            super_onOverScrolled(scrollX,scrollY,clampedX,clampedY)
        }

        override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int, view: View) {
            return this@XWebKt.super_onScrollChanged(l,t,oldl,oldt)
        }

    }

}
