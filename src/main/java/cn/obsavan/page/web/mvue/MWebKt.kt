/*
 * A WebView that implements WebKt, tying the platform view to a page-state object (webData) and a
 * WebConfigItem. Construction applies dark-mode settings and records the core user agent.
 * ininConfig then maps a config onto the WebView settings. Every load path (loadUrl, loadData,
 * loadDataWithBaseURL, reload) calls onStart first. The first onStart runs ininSetting once, which
 * installs the clients, JS interfaces and listeners, and every onStart clears the cache and
 * history. The state and ready flags in webData control drawing and script evaluation, and destroy
 * marks the page as kill before tearing the view down.
 */
package cn.obsavan.page.web.mvue

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.webkit.WebSettingsCompat
import cn.wellalix.page.web.MVueChromeClient
import cn.wellalix.page.web.MVueClient
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.c.WebConfigItem
import cn.wellalix.page.web.c.WebMx
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.web.script.WebYyScriptApi
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import elementtools.ElementToolsListener
import app.web.tabs.WebPageState
import listener.NEventListener
import java.util.HashMap

@SuppressLint("ViewConstructor", "RequiresFeature")
open class MWebKt(
    context: Context,
    listener: NEventListener,
    pageSign: String
) : WebView(context), WebKt {
    override var pageSign: String = pageSign
    override var ctx: Context = context

    override var config: WebConfigItem = WebConfigItem()
    override var webData: WebPageState = WebPageState()
    var time = System.currentTimeMillis()

    /**
     * The getter returns an empty string when settings is null. The setter reloads so the new
     * agent takes effect, and reload also runs onStart, which clears the cache.
     */
    override var ua: String
        get() = settings?.userAgentString ?: ""
        set(t) {
            settings?.userAgentString = t
            reload()
        }

    /**
     * These three fields are filled asynchronously by the long-press handler from the focus node's
     * href data; they stay null until a long press has happened.
     */
    override var nLckUrl: String? = null
    override var nLckSrc: String? = null
    override var nLckTitle: String? = null
    override var nEventListener: NEventListener? = listener
    override var getHtmlListener: ((String) -> Unit)? = null

    override var nSelectTextAction: ActionMode? = null
    override var isUserTouching = false

    override var nDownX = 0f

    override var enableElementTools = false
    override var elementToolsListener: ElementToolsListener? = null
    /**
     * This guard keeps ininSetting's one-time registration from repeating, because onStart calls
     * it on every load.
     */
    var isInintSetup = false
    override var nDownY = 0f

    init {
        // WebSettingsCompat force-dark calls throw when the WebView build lacks the feature, so
        // failures are caught and the view simply stays undarkened.
        try {
            if (AppData.nightMode) {
                // 深色模式、代码强制变深色
                WebSettingsCompat.setForceDarkStrategy(
                    settings,
                    WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING
                )
                WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON)
            }
        }catch (e:Exception){e.printStackTrace()}
        setBackgroundColor(App.getColor(R.color.back))
        // The core user agent is stored before ininConfig can override it, so it keeps the engine
        // default.
        AppData.webviewCoreUa = settings?.userAgentString
        SetupPrefs.putString("webviewcoreua",AppData.webviewCoreUa)
        overScrollMode = OVER_SCROLL_NEVER
    }

    override fun getUrl(): String {
        // super.getUrl can be null before any load, so the method falls back to webData.url and
        // always returns a non-null value.
        val url = try {
            super.getUrl()
        } catch (e: Exception) {
            null
        }
        return url ?: webData.url
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun ininConfig(c: WebConfigItem) {
        super.ininConfig(c)
        // loadMode 0 applies the per-config layer type, user agent, cache, cookie, image and
        // JavaScript options. Any other mode only forces JavaScript on and applies a non-empty
        // custom user agent.
        when (c.loadMode) {
            0 -> {
                if (AppConfigUtils.enableHardwareAccelerated){
                    setLayerType(View.LAYER_TYPE_HARDWARE, null)
                }
                // PC mode is read from the config property rather than from c, and it takes
                // precedence over c.userAgent.
                if (config.enablePcMode) {
                    settings.userAgentString = AppData.pcModeUa
                } else {
                    val us = c.userAgent
                    if (us != null && us.isNotEmpty()) {
                        settings.userAgentString = NetUtils.resolveUserAgent(us)
                    }
                }
                // Caching rule, for example: enableLoadCache false with invisible true gives
                // LOAD_NO_CACHE, and both false gives LOAD_DEFAULT.
                if (c.enableLoadCache) {
                    settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                } else {
                    settings.cacheMode =
                        if (c.invisible) WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_DEFAULT
                }

                val cookieManager: CookieManager = CookieManager.getInstance()

                cookieManager.setAcceptCookie(true)
                cookieManager.setAcceptCookie(true)
                // Third-party cookie acceptance is set per WebView, so this instance is passed.
                cookieManager.setAcceptThirdPartyCookies(this, c.enableThirdCookie)

                settings.blockNetworkImage = c.enableNoPic
                settings.javaScriptEnabled = c.enableJavascript
            }
            else -> {
                settings.javaScriptEnabled = true
                if (!c.userAgent.isNullOrEmpty()) {
                    settings.userAgentString = NetUtils.resolveUserAgent(c.userAgent)
                }
            }
        }

        // The settings from here on apply in every load mode. Where a setting is assigned more
        // than once, the last assignment is the one that holds.
        settings.useWideViewPort = true

        settings.loadWithOverviewMode = true
        settings.domStorageEnabled = true
        settings.defaultTextEncodingName = "UTF-8"
        settings.allowContentAccess = true
        settings.allowFileAccess = true
        settings.setSupportMultipleWindows(true)

        settings.javaScriptCanOpenWindowsAutomatically = true

        // 手势播放
        settings.mediaPlaybackRequiresUserGesture = true

        settings.useWideViewPort = true

        settings.loadWithOverviewMode = true

        //可以被缩放
        settings.setSupportZoom(true)

        // 设置支持变焦。如果让用户通过手势控制变焦。
        settings.builtInZoomControls = true

        // 设置是否应该显示内置缩放控件。
        settings.displayZoomControls = false

        // 是否允许访问文件
        settings.allowFileAccess = true

        //设置布局计算的算法, 优先呈现不超屏的文字
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN



        this.isHorizontalScrollBarEnabled = false
        settings.setGeolocationEnabled(true)
        settings.setNeedInitialFocus(true)

        settings.setAllowFileAccessFromFileURLs(false)
        settings.setAllowUniversalAccessFromFileURLs(false)

        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        settings.defaultFixedFontSize = 16
        settings.defaultFontSize = 16
        settings.minimumFontSize = 10

        // textZoom is a percentage from app config; for example, 100 renders text at normal size.
        settings.textZoom = AppConfigUtils.webTextSize

        settings.defaultTextEncodingName = "UTF-8"


        // Application can access webSql
        settings.databaseEnabled = true

        settings.domStorageEnabled = true

        //  启用密码保存功能，这可能导致安全问题，请谨慎使用。
        settings.savePassword = true

        // The geolocation database path sits under the app cache directory in a webcache folder.
        val dir: String? = context.cacheDir.absolutePath + "/webcache"
        settings.setGeolocationDatabasePath(dir)

        settings.allowFileAccess = true

        isScrollbarFadingEnabled = false

    }

    open fun ininSetting() {
        // The flag is set before registering anything, so a later call returns at once even if
        // something below throws.
        if (isInintSetup) return
        isInintSetup = true
        webViewClient = MVueClient(this)
        webChromeClient = MVueChromeClient(this)

        // 初始化JS接口
        webData.webMx = object :  WebMx(this) {

            @JavascriptInterface
            fun allowSelectTextMode(mode: Boolean) {
                if (mode) {
                    setOnLongClickListener(null)
                    Handler(Looper.getMainLooper()).postDelayed({
                        nSelectTextAction = startActionMode(object : ActionMode.Callback{
                            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                                // onCreateActionMode and onPrepareActionMode both pass the mode to
                                // onChangeActionContent. onPrepareActionMode returns false,
                                // meaning the menu is reported as unchanged.
                                onChangeActionContent(mode!!)
                                return true
                            }
                            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean { onChangeActionContent(mode!!); return false }

                            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean { return false }

                            override fun onDestroyActionMode(mode: ActionMode?) {}
                        },ActionMode.TYPE_FLOATING)
                    }, 1)
                }
            }
        }
        // One WebMx object is exposed under four global names, so page scripts written against any
        // of those names reach the same methods.
        addJavascriptInterface(webData.webMx!!, "mbrowser")
        addJavascriptInterface(webData.webMx!!, "mx_browser_obj")
        addJavascriptInterface(webData.webMx!!, "webmx")
        addJavascriptInterface(webData.webMx!!, "via")

        //注入js接口
        addJavascriptInterface(WebYyScriptApi(this), "a$pageSign")

        ininOnTouchListener(this)

        setOnLongClickListener(longClickListener)

        // Null URLs are ignored. After the download is handed off, the page HTML is read, and if
        // it is shorter than 30 characters the app theme navigates back or hides the page.
        setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            if (url == null) return@setDownloadListener

            WebUtils.download(null,url, userAgent, contentDisposition, mimetype, contentLength)

            getHtml {
                if(it.length < 30){
                    App.themeConf2?.navigateBackOrHide()
                }
            }
        }
    }

    /**
     * Each access to this getter builds a new listener object.
     */
    val longClickListener: View.OnLongClickListener?
        get() {

            return object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    // While element tools are enabled, the long press is consumed and no menu
                    // appears.
                    if (enableElementTools) return true


                    val app = App
                    // requestFocusNodeHref fills the message data under the keys url, src and
                    // title and sends it to dHandler. The handler copies these values into the
                    // nLck fields, so they are set after this call rather than immediately.
                    val msg = Message()
                    // 长按时读取焦点节点的链接、图片地址与标题
                    @SuppressLint("HandlerLeak") val dHandler =
                        Handler(object : Handler.Callback {
                            override fun handleMessage(message: Message): Boolean {
                                val data = msg.data
                                nLckUrl = data.getString("url")
                                nLckSrc = data.getString("src")
                                nLckTitle = data.getString("title")
                                return false
                            }
                        })
                    msg.target = dHandler
                    requestFocusNodeHref(msg)

                    // The hit-test type picks the menu. Unknown, geo and edit-text hits return
                    // false so the default long-press handling proceeds. A null result falls to
                    // the else branch, which shows only the inspect and find items.
                    val r = hitTestResult


                    val x = r?.type
                    when (x) {
                        HitTestResult.UNKNOWN_TYPE -> return false
                        HitTestResult.GEO_TYPE -> return false
                        HitTestResult.SRC_ANCHOR_TYPE -> {
                            val ss = arrayOf(
                                app.getStringRes(R.string.新窗口打开),
                                app.getStringRes(R.string.后台打开),
                                app.getStringRes(R.string.自由复制),
                                app.getStringRes(R.string.复制链接),
                                app.getStringRes(R.string.审查元素),
                                app.getStringRes(R.string.页内查找)
                            )
                            // Labels are passed as varargs to showMenu; the anchor menu has six
                            // items, the image-anchor menu twelve and the image menu nine.
                            showMenu(*ss)
                        }
                        HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> {
                            val ss = arrayOf(
                                app.getStringRes(R.string.新窗口打开),
                                app.getStringRes(R.string.后台打开),
                                app.getStringRes(R.string.复制链接),
                                app.getStringRes(R.string.查看图片),
                                app.getStringRes(R.string.分享图片),
                                app.getStringRes(R.string.保存图片),
                                app.getStringRes(R.string.识别二维码),
                                "页面图片管理",
                                app.getStringRes(R.string.复制图片地址),
                                app.getStringRes(R.string.标记为广告),
                                app.getStringRes(R.string.审查元素),
                                app.getStringRes(R.string.页内查找)
                            )
                            showMenu(*ss)
                        }
                        HitTestResult.IMAGE_TYPE -> {
                            val ss = arrayOf(
                                app.getStringRes(R.string.查看图片),
                                app.getStringRes(R.string.保存图片),
                                app.getStringRes(R.string.识别二维码),
                                "页面图片管理",
                                app.getStringRes(R.string.分享图片),
                                app.getStringRes(R.string.复制图片地址),
                                app.getStringRes(R.string.标记为广告),
                                app.getStringRes(R.string.审查元素),
                                app.getStringRes(R.string.页内查找)
                            )
                            showMenu(*ss)
                        }
                        HitTestResult.EDIT_TEXT_TYPE -> return false
                        else -> {
                            val ss = arrayOf(
                                app.getStringRes(R.string.审查元素),
                                app.getStringRes(R.string.页内查找)
                            )
                            showMenu(*ss)
                        }
                    }
                    return true
                }
            }
        }

    override fun loadUrl(url: String) {
        // javascript: URLs skip the state update so running a script does not reset page state.
        // Other URLs are recorded through upUrl before onStart and the load.
        if (!url.startsWith("javascript")) {
            webData.setUrl(upUrl(url))
            onStart()
        }
        super.loadUrl(url)
    }

    /**
     * This overload records the URL without upUrl. A referer header is sent only when postData is
     * null or empty. Non-empty postData is sent as a POST body using Kotlin's default UTF-8
     * encoding.
     */
    override fun loadUrl(url: String, referer: String, postData: String?) {
        if (!url.startsWith("javascript")) {
            webData.setUrl(url)
            onStart()
            // For example, referer "x" with postData null loads with a Referer header. Referer ""
            // with postData "a=1" posts. Both empty fall through to a plain loadUrl.
            if (referer.isNotEmpty() && postData.isNullOrEmpty()) {
                val h = HashMap<String, String>()
                h["Referer"] = referer.trim()
                super.loadUrl(url, h)
                return
            }
            if (postData != null && postData.isNotEmpty()) {
                super.postUrl(url, postData.toByteArray())
                return
            }
        }
        super.loadUrl(url)
    }

    override fun loadData(data: String, mimeType: String?, encoding: String?) {
        // The current URL is recorded because inline data carries no address of its own.
        webData.setUrl(url ?: "")
        onStart()
        super.loadData(data, mimeType, encoding)
    }

    override fun loadDataWithBaseURL(
        baseUrl: String?,
        data: String,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        webData.setUrl(baseUrl ?: "")
        onStart()

        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    /**
     * When touch-back is disabled, both history checks report false, so callers treat the view as
     * having no back or forward entries.
     */
    override fun canGoBack(): Boolean {
        return if (config.enableTouchBack) super.canGoBack() else false
    }

    override fun canGoForward(): Boolean {
        return if (config.enableTouchBack) super.canGoForward() else false
    }

    override fun onDraw(canvas: Canvas?) {
        // Painting is skipped for the first 80 ms of a load while adblock element rules exist and
        // the page is incomplete. For example, with a start time t, a draw at t+50 is skipped and
        // a draw at t+80 proceeds. onLoadComplete posts an invalidate so the page is painted once
        // loading finishes.
        if (webData.loadStartTime != 0L
            && webData.state != PageState.complete
            && webData.adblockElement.isNotEmpty()
            && (System.currentTimeMillis() - webData.loadStartTime < 80)
        ) {
            return
        }
        super.onDraw(canvas)
    }

    override fun onPause() {
        // ready is true while paused, and evaluateJavascript(String) drops scripts in that state.
        // pauseTimers is process-wide, so it affects every WebView, not just this one.
        webData.ready = true
        super.pauseTimers()
        super.onPause()
    }

    override fun onResume() {
        webData.ready = false
        super.onResume()
        super.resumeTimers()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
    }

    override fun destroy() {

        // The state is marked kill first so evaluateJavascript stops running scripts. The view is
        // then detached from its parent before super.destroy, as WebView requires.
        webData.setState(PageState.kill)

        val parentView = parent
        if (parentView is ViewGroup) {
            parentView.removeView(this)
        }

        stopLoading()
        settings.javaScriptEnabled = false

        clearHistory()

        clearAnimation()
        removeAllViews()
        super.destroy()
    }

    override fun evaluateJavascript(str: String) {
        // The call is posted to the UI thread, and the script runs only when the page is neither
        // killed nor paused. Any result is discarded by the empty callback.
        App.runOnUi {
            if (webData.state != PageState.kill) {
                if (!webData.ready) {
                    evaluateJavascript(str) { }
                }
            }
        }
    }

    override fun startActionMode(callback: ActionMode.Callback, type: Int): ActionMode? {
        // The main activity's action-mode callback is routed to onChangeActionContent before the
        // platform creates the mode.
        App.withMainActivity {
            it.actionModeCallback = { mod ->
                onChangeActionContent(mod)
            }
        }

        return super.startActionMode(callback, type)
    }

    override fun onKill() {
        super.onKill()
        removeAllViews()
        // destroy removes child views again, so calling removeAllViews twice is harmless.
        destroy()
    }

    override fun onLoadComplete() {
        super.onLoadComplete()
        postInvalidate()
    }

    override fun onStart() {
        // This runs before every load. It performs one-time setup and clears the cache, including
        // disk files, and the back/forward list. Exceptions are only printed, so a failure here
        // does not block the load.
        super.onStart()
        try {
            ininSetting()
            clearCache(true)
            clearHistory()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        isUserTouching = true
        // A vertical clamp at scrollY 0 means the top was reached and is reported as scrollToTop.
        // Any other overscroll sends scroll(0f, 0f).
        if (clampedY && scrollY == 0) {
            nEventListener?.scrollToTop()
        } else {
            nEventListener?.scroll(0f, 0f)
        }

        // With touch-back enabled, the parent may intercept touches only after a horizontal clamp,
        // so a swipe past the edge can go to the parent's gesture.
        if (config.enableTouchBack) {
            parent.requestDisallowInterceptTouchEvent(!clampedX)
        }

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    override fun reload() {
        // Reloading also runs onStart, so each reload clears the cache and history first.
        onStart()
        super.reload()
    }

    override fun setNoPicMode(enabled: Boolean) {
        // Both the config and the live setting are updated, and the reload then shows the page
        // with or without network images.
        config.enableNoPic = enabled
        settings.blockNetworkImage = enabled
        reload()
    }
}
