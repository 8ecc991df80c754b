/*
 * Shows one web page inside a Page fragment. onCreateView reads the bundle filled by the companion
 * factories, builds a RelativeLayout root and calls initView. initView clears old views, adds the
 * state bar, creates the engine through ininWeb and wraps it in a FrameLayout, optionally inside a
 * pull-to-refresh layout placed below the state bar. load then starts the engine from the url,
 * referer, post or inline data arguments and fires a one-shot callback. Engine events come back
 * through one NEventListener, which updates the shared PAGE_* fields, redraws the page through
 * PageMg, notifies plugins and handles media and app links; reload and onReload rebuild the whole
 * stack before loading.
 */
package cn.wellalix.page.web

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.page.web.c.WebScriptPutState
import cn.wellalix.widget.elemDebug.ElemDebugView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.extend.kr.editor.jian.jianview.MultiClickListener
import cn.obsavan.apps.extend.mk._zhuti.nav.NavClickListener
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.route
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvStateBar
import cn.obsavan.page.ivue.MySwipeRefreshLayout
import cn.obsavan.page.ivue.OpenAppTipsView
import cn.obsavan.page.web.element_hide.ElementHideView
import cn.obsavan.page.web.mvue.MWebKt
import cn.obsavan.page.web.script.WebScriptItem
import cn.obsavan.page.web.widget.WpShiPingLieBiaoChuangKou
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.UrlHelper
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.google.gson.Gson
import listener.NEventListener
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class WebPage: Page() {

    /**
     * Current engine. Each initView replaces it with a new one and onDestroyView sets it to null,
     * so most callers reach it through safe calls.
     */
    var mWeb: WebKt?=null
    var mTextSearceView : View?=null
    var mElementDebugView : ElemDebugView?=null
    /**
     * Set in onCreateView; initView checks isInitialized and does nothing before that.
     */
    lateinit var mRoot: RelativeLayout
    var mSwipe: MySwipeRefreshLayout?=null
    var mStateBarView: FvStateBar? = null
    var mFrame: FrameLayout?=null
    var viewAdblock: ElementHideView? = null

    /**
     * Exists only while the open-app prompt is on screen; it is set back to null whenever the
     * prompt is dismissed, so the next request builds a fresh one.
     */
    var mTipsView: OpenAppTipsView?=null

    /**
     * One-shot hook, run at the end of the argument-driven load() and then cleared so that later
     * reloads do not fire it again.
     */
    var initWebCompleteCallback :((WebKt) -> Unit)?=null

    private var evListener: NEventListener?=null
    /**
     * Read from the bundle in onCreateView and copied into the config of every engine that ininWeb
     * builds.
     */
    var autoFanyi = false

    /**
     * Wall-clock milliseconds of the last finished load, set in onFinished.
     */
    var urlLoadTime = 0L


    // 网页创建对象
    private fun ininWeb() {

        // Every engine callback lands here and writes to this page's shared state; view changes
        // are wrapped in App.runWithActivity or App.runOnUi rather than done inline.
        evListener=object : NEventListener() {
            override fun onOpenThireApp(url: String) {
                App.runWithActivity {
                    // The prompt is built inside the block handed to WebUtils.checkOpenApp,
                    // together with this page's url and the requested app url.
                    WebUtils.checkOpenApp(this@WebPage.url,url){
                        // 添加新的提示框
                        if(mTipsView==null) {
                            mTipsView = OpenAppTipsView(context)
                            mTipsView?.id = R.id.openappTipsView
                            mRoot.addView(mTipsView)

                            // RelativeLayout fills in default layout params during addView, so the
                            // rules can only be added after the view is attached.
                            val param = mTipsView?.layoutParams as RelativeLayout.LayoutParams
                            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            if(AppConfigUtils.navbarTransparent) param.setMargins(0,0,0,App.getDimensionPixelSize(R.dimen.navHeight))

                            param.width = RelativeLayout.LayoutParams.MATCH_PARENT
                        }

                        if(mTipsView!=null) {
                            // Type 0 stores the page host in openAppHosts and fires an ACTION_VIEW
                            // intent for the app url. Type 1 sets the global skipOpenApp flag.
                            // After any type, the prompt is removed.
                            val listener = object : OpenAppTipsView.Listener {
                                override fun onClick(type: Int, isLong: Boolean) {
                                    if (type == 0) {
                                        WebUtils.openAppHosts.add(UrlHelper.getHost(this@WebPage.url))
                                        App.runWithActivity {
                                            try {
                                                // Urls shorter than five characters are not
                                                // launched; a failure to parse or launch is only
                                                // printed.
                                                if (url.length >= 5) {
                                                    val intent = Intent()
                                                    intent.action = "android.intent.action.VIEW"
                                                    intent.data = Uri.parse(url)
                                                    it.startActivity(intent)
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    } else if (type == 1) {
                                        WebUtils.skipOpenApp = true
                                    }

                                    if (mTipsView != null) {
                                        mRoot.removeView(mTipsView)
                                        mTipsView = null
                                    }
                                }

                                override fun close() {
                                    if (mTipsView != null) {
                                        mRoot.removeView(mTipsView)
                                        mTipsView = null
                                    }
                                }
                            }
                            // The listener is wired again on every request, so a reused prompt
                            // acts on the latest app url captured by this call.
                            mTipsView!!.visibility = View.VISIBLE
                            mTipsView!!.nListener = listener

                            val openB = mTipsView!!.findViewById<TextView>(R.id.buttonOpen)
                            openB!!.setOnClickListener(MultiClickListener(listener, mTipsView!!, 4))

                            val cancelB = mTipsView!!.findViewById<TextView>(R.id.buttonCancel)
                            cancelB!!.setOnClickListener(NavClickListener(listener, mTipsView!!, 2))
                            mTipsView!!.mTimer.start(8, 1000)
                        }
                    }
                }
            }

            // 插入组件框
            override fun openElementDebugMode(st: Boolean) {
                // Switching off only closes element hiding. Switching on first asks the engine to
                // enter debug mode; if that returns false, it echoes a not-loaded message and
                // stops, otherwise it shows the debug tools and marks the select button.
                App.runWithActivity {
                    if(!st) {
                        mWeb?.closeElementHide()
                        return@runWithActivity
                    }

                    if(!mWeb!!.openElementDebug()){
                        App.echo("未加载完毕")
                        return@runWithActivity
                    }

                    WebUtils.showElementDebugTools(it, this@WebPage)
                    mWeb!!.openElementDebug()
                    mElementDebugView?.setSelectButtonState(st)
                }
            }

            // 添加广告过滤框
            override fun openAdblockMode(st: Boolean) {
                // Same flow as debug mode, but with element hiding and the adblock view; both off
                // paths end in closeElementHide.
                App.runWithActivity {
                    if(!st) {
                        mWeb?.closeElementHide()
                        return@runWithActivity
                    }

                    if(!mWeb!!.openElementHide()){
                        App.echo("未加载完毕")
                        return@runWithActivity
                    }

                    WebUtils.showAdblockView(it, this@WebPage)
                    mWeb!!.openElementHide()
                    mElementDebugView?.setSelectButtonState(st)
                }
            }

            // 显示滚动 顶栏不允许划动
            override fun scrollToTop() {
                // Pull-to-refresh is enabled only when the engine reports the top of the page and
                // is disabled on any scroll, so a pull inside a scrolled page does not reload it.
                if(mSwipe!=null) mSwipe!!.isEnabled = true
            }

            override fun scroll(x: Float, y: Float) {
                if(mSwipe!=null) mSwipe!!.isEnabled = false
            }

            /**
             * 页面颜色变化
             */
            override fun colorChanged(type: Int, color: Int) {
                // Type 0 is the header color: it paints the state bar and is kept in
                // PAGE_COLOR_HEADER. Type 1 only keeps the bottom color. Any type, including
                // others, then asks the tab to redraw this page.
                App.withBrowserTab {
                    if(type==0){
                        mStateBarView!!.setBackgroundColor(color)
                        PAGE_COLOR_HEADER = color
                    }else if(type==1) {
                        PAGE_COLOR_BOTTOM = color
                    }
                    it.updatePage(this@WebPage)
                }
            }

            // Links never navigate in place. If a header color is set and the link's top domain
            // equals the current page's, a new WebPage with that color and the translation flag is
            // shown, unless route.interceptScriptUrl claims the url. Every other link goes to
            // Mg.openUrl. Both paths return true.
            override fun onNewUrl(webView: View?, url: String, referer: String): Boolean {
                if (PAGE_COLOR_HEADER!=0){
                    val domain = UrlHelper.getTopDomain(url)
                    val urlDomain = UrlHelper.getTopDomain(PAGE_URL)
                    if (domain == urlDomain){
                        if (!route.interceptScriptUrl(url)){
                            App.withBrowserTab {
                                it.showPage(create(url, referer, PAGE_COLOR_HEADER, mWeb?.config?.enableFanyi?:false))
                            }
                        }
                        return true
                    }
                }

                val turl = url
                Mg.openUrl(turl, referer,false, false, mWeb?.config?.enableFanyi?:false)
                return true
            }

            override fun onProgressChanged(view: View?, newProgress: Int) {
                // Shown progress is the engine value plus 20, capped at 100, and any value above
                // 90 counts as done and stops the refresh spinner. For example, 50 shows 70 and 95
                // shows 100. A report exactly 10 above the shown value is skipped entirely (shown
                // 40, new 50), plugins included; otherwise plugins receive the raw value.
                if(PAGE_PROGRESS==newProgress-10)return

                if(newProgress>90){
                    PAGE_PROGRESS = 100
                    App.runWithActivity {
                        mSwipe?.isRefreshing=false
                    }
                }else{
                    PAGE_PROGRESS = (20 + newProgress).coerceAtMost(100)
                }
                upProgress(PAGE_PROGRESS)
                PluginUtils.runEvent("加载进度改变",this@WebPage,newProgress)
            }

            /**
             * 网页读取完毕
             */
            override fun onFinished(view: View?,url: String?) {
                // initViewFinished runs before the UI block. PAGE_URL takes the reported url, or
                // an empty string.
                initViewFinished()

                App.runOnUi {
                    try {
                        mSwipe?.isRefreshing = false
                        PAGE_URL = url?:""
                        val viewTitle = if (mWeb?.getTitle() == null) "" else mWeb?.getTitle()

                        // The time is stamped even when no history entry is written.
                        urlLoadTime = System.currentTimeMillis()
                        // History is added only when the engine title has at least two characters
                        // and the config is not invisible; it stores the title and url getters,
                        // not the reported url.
                        if (viewTitle != null && viewTitle.length > 1) {
                            if(!mWeb!!.config.invisible) DataUtils.addHistory(this@WebPage.title, this@WebPage.url)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    PageMg.refreshGivenPage(this@WebPage)
                }
            }

            override fun onLoadStart() {
                PluginUtils.runEvent("加载开始",this@WebPage)
            }

            override fun onLoadComplete() {
                PluginUtils.runEvent("加载完毕",this@WebPage)
            }

            override fun onLoadBodyEnd(){
                PluginUtils.runEvent("加载开始",this@WebPage)
            }

            override fun onLoadResEnd(resItem: WebResItem, headers: Map<String,String>?) {
                 // When floating playback is enabled, video types and audio/x-mpegurl are resolved
                 // through UrlHelper.dispatchStreamLink and started in the floating player under
                 // the page name, with the headers copied. Urls ending in .flac, .mp3 or .m4a, in
                 // any case, are skipped. Plugins are told about every resource either way.
                 if (resItem.fileType.startsWith("video/")||resItem.fileType=="audio/x-mpegurl"){
                    if (AppConfigUtils.enShipPingXuanFu){
                        var isOpenMedia = false
                        if (!StringUtils.isEmpty(resItem.url)){
                            val list = arrayOf("flac", "mp3", "m4a")
                            list.forEach {
                                if (Regex("(?i)\\." + it + "$").containsMatchIn(resItem.url)){
                                    isOpenMedia = true
                                    // return@forEach only ends the current lambda call, so the
                                    // remaining suffixes are still tested; once set, the flag
                                    // stays true.
                                    return@forEach
                                }
                            }
                        }

                        if (!isOpenMedia){
                            UrlHelper.dispatchStreamLink(resItem.url){ link, type ->
                                App.runWithActivity {
                                    FloatPlayerUtils.start(PAGE_NAME, link, headers?.toMutableMap())
                                    mWeb?.parserMedia()
                                }
                            }
                        }
                    }
                }
                PluginUtils.runEvent("加载到资源",this@WebPage,resItem.url,resItem.fileType)
            }

            override fun onInterceptAdSizeChange(newSize: Int) {
                // Stores the engine's count of blocked ads and redraws this page.
                PAGE_AD_SIZE = newSize
                PageMg.refreshGivenPage(this@WebPage)
            }

            override fun onReceivedTitle(title: String, url: String?) {
                PAGE_NAME = title
                // When the title arrives without a url, it falls back to the engine's webData url
                // and then to an empty string.
                PAGE_URL = url?:mWeb?.webData?.url?:""
                PageMg.refreshGivenPage(this@WebPage)
            }

            override fun onLoadRes(url: String):Boolean {
                // The plugin event's result is returned to the engine as this callback's answer
                // for the resource.
                return PluginUtils.runEvent("开始加载资源",this@WebPage,url)
            }

        }
        val c = arguments
        if(c!=null&&c.getInt("core",0)==0){
            // 判断是使用X5 还是系统内核
            if(AppConfigUtils.webviewCore == 0){
                mWeb=MWebKt(ctx,evListener!!, PAGE_SIGN)
            }else{
                mWeb=XWebKt(ctx,evListener!!, PAGE_SIGN)
            }
        }else{
            mWeb=XWebKt(ctx,evListener!!, PAGE_SIGN)
        }
        // Set after construction so that every rebuilt engine inherits the page-level
        // auto-translate flag.
        mWeb?.config?.enableAutoFanyi = autoFanyi
    }

    // 初始化视图
    private fun initView(){
        // Rebuilds from scratch: it empties the root, drops the old refresh layout and frame, and
        // kills the old engine before ininWeb makes a new one. The state bar is created only once,
        // so its color survives rebuilds.
        App.runWithActivity { ctx ->
            if (!::mRoot.isInitialized)return@runWithActivity
            mRoot.removeAllViews()
            if (mSwipe!=null) {
                mSwipe?.removeAllViews()
                mSwipe = null
            }
            if (mFrame!=null){
                mFrame?.removeAllViews()
                mFrame = null
            }
            mWeb?.onKill()
            if (mStateBarView == null){
                mStateBarView = FvStateBar(ctx)
                mStateBarView!!.id = R.id.statebar
                // A header color of 0 means none, so the theme back color is used instead.
                val backColor = if (PAGE_COLOR_HEADER !=0){
                    PAGE_COLOR_HEADER!!
                }else{
                    App.getColor(R.color.back)
                }
                mStateBarView!!.setBackgroundColor(backColor)
                mRoot.addView(mStateBarView)
            }else if(mStateBarView!!.parent==null){
                mRoot.addView(mStateBarView)
            }
            ininWeb()
            mFrame = FrameLayout(ctx).also {
                // The engine object is itself a View and fills the frame.
                it.addView(mWeb as View)
                (mWeb as View).layoutParams=FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT)
                it.id = R.id.frame
            }

            // 判断是否开启下拉刷新
            if (AppConfigUtils.enableDownRefresh){
                mSwipe = MySwipeRefreshLayout(ctx).also {
                    it.setOnRefreshListener {
                        onReload()
                    }
                    it.id = R.id.swipe
                    it.addView(mFrame)
                    it.isEnabled=true
                    mRoot.addView(it, RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT)
                }
                (mSwipe!!.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW,R.id.statebar)
            }else{
                mRoot.addView(mFrame, RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT)
                (mFrame!!.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW,R.id.statebar)
            }
        }
    }

    // 页面显示数据
    private fun load(){

        // With no engine or no bundle, it returns before initWebCompleteCallback can fire.
        if (mWeb==null||arguments==null) return
        if (PAGE_URL.isEmpty()){
            PAGE_URL =arguments?.getString("url")?:""
        }
        val url = PAGE_URL

        mWeb!!.ininConfig(mWeb?.config!!.reloadConfig(url))

        // 加载数据
        if (arguments?.getString("mimeType")!=null) {
            mWeb?.loadData(arguments?.getString("url")?:"", arguments?.getString("mimeType"),arguments?.getString("encoding"))
        }else if (url != "") {
            load(url, arguments?.getString("referer")?:"",arguments?.getString("post"))
        }
        if (initWebCompleteCallback!=null){
            initWebCompleteCallback!!.invoke(mWeb!!)
        }
        initWebCompleteCallback=null
    }

    // 执行网址解析
    fun load(t: String, referer: String, post:String? = null) {
        if (mWeb==null) return

        if (URLUtil.isJavaScriptUrl(t)){
            mWeb!!.evaluateJavascript(t)
        }else {
            // 调整url
            PAGE_URL = mWeb!!.upUrl(t)
            mWeb!!.loadUrl(PAGE_URL,mWeb!!.upUrl(referer),post)
            // 请求刷新
            PageMg.refreshGivenPage(this)
        }
    }

    /**
     * Closes any debug tools, rebuilds the view and engine, then runs the argument-driven load();
     * because PAGE_URL is already set, the url argument is not read again.
     */
    fun reload(url:String){
        if (mElementDebugView!=null) WebUtils.closeElementDebug(this)
        initView()
        mWeb?.onResume()
        PAGE_URL = url
        load()
    }

    /**
     * A saved state bundle wins over the arguments, and missing keys fall back to an empty string,
     * 0 or false. PAGE_PROGRESS starts at 20, matching the 20-point offset in onProgressChanged.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val b = savedInstanceState?:arguments
        PAGE_KEYWORD = b?.getString("keyword")?:""
        PAGE_URL = b?.getString("url")?:""
        PAGE_COLOR_HEADER = b?.getInt("HEADCOLOR",0)?:0
        PAGE_ENGINE = b?.getInt("engineId")?:0
        PAGE_PROGRESS = 20
        autoFanyi = b?.getBoolean("翻译")?:false

        mRoot = RelativeLayout(inflater.context)
        mRoot.setBackgroundColor(App.getColor(R.color.back))
        initView()
        return mRoot
    }

    /**
     * Loads only while the engine has no url, so restarting a page that already shows content does
     * not load it again.
     */
    override fun onStart() {
        super.onStart()
        if (url==""){
            load()
        }
    }

    override fun onResume() {
        super.onResume()
        mWeb?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mWeb?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Adds the page sign under pagesign before the base class saves its own state.
        outState.putString("pagesign",PAGE_SIGN)
        super.onSaveInstanceState(outState)
    }

    /**
     * Kills the engine and sets it to null; afterwards the getters and navigation calls return
     * their empty or false defaults.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mRoot.removeAllViews()
        mSwipe?.removeAllViews()
        mFrame?.removeAllViews()
        mWeb?.onKill()
        mWeb=null
    }

    /**
     * Focus changes reach the engine only when it is a platform WebView or an smtt WebView; any
     * other engine type ignores them.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val web = mWeb ?: return
        if (web is WebView) {
            web.onWindowFocusChanged(hasFocus)
        } else if (web is com.tencent.smtt.sdk.WebView) {
            web.onWindowFocusChanged(hasFocus)
        }
    }

    fun listtoRepeatAdd(list:ArrayList<String>,str:String){
    }

    /**
     * The url must be read before initView, which kills the engine that the url getter reads. It
     * is kept only when back history exists. Translation is switched off on the new engine. An
     * http or https url is loaded with no referer; anything else falls back to the argument-driven
     * load().
     */
    override fun onReload() {
        super.onReload()
        if (mElementDebugView!=null) WebUtils.closeElementDebug(this)
        val url = if (canGoBack()) url else ""
        initView()
        mWeb?.onResume()
        mWeb?.config?.enableFanyi = false
        mWeb?.config?.enableAutoFanyi = false
        if (url.startsWith("http")){
            load(url, "")
            return
        }
        load()
    }

    /**
     * Uses the current title and url getters; the callback echoes success only when a bookmark
     * object comes back.
     */
    override fun addBookmark() {
        DataUtils.addWebBookmark(App.getStringRes(R.string.添加书签),title,url,{ bookmark ->
            App.echo(if (bookmark!=null) "已添加" else "添加失败")
        })
    }

    override fun getPageContent(sign: String): String? {
        if (sign == "logcat") {
            return Gson().toJson(mWeb?.webData?.resList)
        }
        if (sign == "images") {
            val list = ArrayList<OItem>()
            val webData = mWeb?.webData
            if (webData != null) {
                for (item in webData.resList) {
                    when (UrlHelper.getFileSuffix(item.url)) {
                        "gif", "jpg", "png" -> {
                            var name: String? = item.url
                            if (item.url.contains("?")) name = StringUtils.substringBeforeFirst(item.url, "?")
                            list.add(OItem(StringUtils.substringAfterLast(name!!, "/"), item.url))
                        }
                    }
                }
            }
            return com.blankj.utilcode.util.GsonUtils.toJson(list)
        }
        return super.getPageContent(sign)
    }

    /**
     * Source code arrives asynchronously from the engine, and with no engine the callback is never
     * invoked. cookie reads from the cookie manager that matches the engine type. Any other sign
     * falls back to the synchronous overload, with null turned into an empty string.
     */
    override fun getPageContent(sign: String, callback: (String) -> Unit) {
        when(sign){
            "源码", "code" -> {
                mWeb?.getHtml(callback)
            }
            "cookie" -> {
                callback.invoke(if (mWeb is WebView){
                    CookieManager.getInstance().getCookie(url) ?: ""
                }else{
                    com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(url) ?: ""
                })
            }
            else -> {callback.invoke(getPageContent(sign) ?: "")}
        }
    }

    // 元素隐藏规则对应的广告规则与已拦截的资源
    fun getAdblockList(): List<WebResItem>? {
        val webData = mWeb?.webData ?: return null
        // Tracks resource urls already added, so each blocked resource url is listed once.
        val map = HashMap<String, Boolean>()
        val list = ArrayList<WebResItem>()
        // Each ad rule with w == 2 whose e equals one line of adRuleText is listed once, tagged
        // with the page url.
        if (webData.adRuleText.isNotEmpty()) {
            val rules = ArrayList(webData.adRuleText.split("\n"))
            if (rules.size > 0) {
                // Rules come from AdManager for the page url; a null result adds no rule entries.
                val regs = AdManager.findMatchingRules(webData.url)
                if (regs != null) {
                    for (reg in regs) {
                        for (s in rules) {
                            if (reg.w != 2 || reg.e != s) continue
                            val item = WebResItem()
                            item.url = webData.url
                            item.adReg = reg
                            list.add(item)
                            break
                        }
                    }
                }
            }
        }
        // Rule entries come first, followed by blocked resources in resList order.
        for (item in webData.resList) {
            if (item.adReg != null && !map.containsKey(item.url)) {
                map[item.url] = true
                list.add(item)
            }
        }
        return list
    }

    /**
     * Returns null without an engine; otherwise WebUtils is asked for the scripts run on this page
     * sign and url.
     */
    fun getRunScriptList(): List<WebScriptPutState>? {
        val pageSign = mWeb?.pageSign ?: return null
        return WebUtils.getRunScriptList(pageSign, mWeb?.getUrl() ?: "")
    }

    /**
     * showVidoes scans the resources through App.runOnFixedThread. html/video entries pass through
     * UrlHelper.dispatchMediaLink and may add resolved links, while other video types add their
     * own url. Entries with a url already in the list are skipped. The name is the media type, or,
     * when that is empty, the last path segment with the query removed. A dialog opens only when
     * the list is not empty.
     */
    override fun sendSign(sign: String) {
        when(sign){
            "showVidoes"->{
                    App.runOnFixedThread {
                        val list = ArrayList<ListItem>()
                        for (item in mWeb!!.webData.resList) {
                            if (item.fileType.startsWith("html/video")) {
                                UrlHelper.dispatchMediaLink(item.url, null) { link, type ->
                                    var ad = false
                                    for (mitem in list) {
                                        if (mitem.url == link) {
                                            ad = true
                                            break
                                        }
                                    }
                                    if (!ad) {
                                        val listData = ListItem()
                                        listData.url = link
                                        listData.name = type
                                        if (listData.name == "") {
                                            var name: String? = listData.url
                                            if (listData.url.contains("?")) name = StringUtils.substringBeforeFirst(listData.url, "?")
                                            listData.name = StringUtils.substringAfterLast(name!!, "/") ?: PAGE_NAME
                                        }
                                        list.add(listData)
                                    }
                                }
                            } else if (item.fileType.startsWith("video")) {
                                var ad = false
                                for (mitem in list) {
                                    if (mitem.url == item.url) {
                                        ad = true
                                        break
                                    }
                                }
                                if (!ad) {
                                    val listData = ListItem()
                                    listData.url = item.url
                                    listData.name = item.fileType
                                    if (listData.name == "") {
                                        var name: String? = listData.url
                                        if (listData.url.contains("?")) name = StringUtils.substringBeforeFirst(listData.url, "?")
                                        listData.name = StringUtils.substringAfterLast(name!!, "/") ?: PAGE_NAME
                                    }
                                    list.add(listData)
                                }
                            }
                        }
                        if (list.size > 0) {
                            App.runWithActivity {
                                WpShiPingLieBiaoChuangKou().apply {
                                    arguments = Bundle()
                                    requireArguments().putString("name", this@WebPage.PAGE_NAME)
                                    requireArguments().putString("sign", this@WebPage.PAGE_SIGN)
                                    requireArguments().putString("referer", this@WebPage.url)
                                    // The dialog gets the list serialized, together with the page
                                    // name, the sign and the current url as referer.
                                    requireArguments().putSerializable("listObj", list)
                                    show(it.supportFragmentManager, null)
                                }
                            }
                        }
                    }

            }
            else -> {
                super.sendSign(sign)
            }
        }
    }

    /**
     * With no engine, reading gives the string null, because toString is called on a null value;
     * setting does nothing.
     */
    var ua: String
        get() = mWeb?.ua.toString()
        set(ua) {
            mWeb?.ua = ua
        }
   
    override fun canGoBack(): Boolean {
        return mWeb?.canGoBack() ?: false
    }

    override fun canGoForward(): Boolean {
        return mWeb?.canGoForward() ?: false
    }

    /**
     * The result says whether a step was possible, not whether the engine actually moved.
     */
    override fun goBack(): Boolean {
        return if (!canGoBack()) false else {
           mWeb?.goBack()
           true
        }
    }

    override fun goForward(): Boolean {
        return if (!canGoForward()) false else {
            mWeb?.goForward()
            true
        }
    }

    /**
     * Blocks the caller until getHtml delivers the source or 10 seconds pass. On timeout or
     * interruption it returns whatever was captured, an empty string by default. If getHtml
     * delivers its result on the calling thread, the wait cannot end early and always lasts the
     * full 10 seconds.
     */
    override fun gVar(name: Any): Any? {
        //源码
        if(name=="源码" || name == "code"){
            var str = ""
            if(mWeb==null) return ""
            val _c = CountDownLatch(1)
            mWeb!!.getHtml {
                str = it
                _c.countDown()
            }
            try {
                _c.await(10, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            return str
        }

        return super.gVar(name)
    }
  
    /**
     * Both getters give an empty string when there is no engine; onStart and onReload rely on that
     * empty value.
     */
    val title: String
        get() = mWeb?.getTitle() ?: ""

    val url: String
        get() = mWeb?.getUrl() ?: ""

    /**
     * Goes through the same listener method the engine calls, so external callers get the same
     * load check.
     */
    fun openElementDebugMode(st: Boolean) {
        evListener?.openElementDebugMode(st)
    }

    /**
     * Does nothing without an engine; the completion block handed to WebUtils.putScript is empty.
     */
    fun putScript(item: WebScriptItem) {
        mWeb?.let { WebUtils.putScript(it,item){

        } }
    }

    /**
     * Each factory only fills the arguments bundle; nothing loads until the view is created and
     * onStart runs load.
     */
    companion object{
        /**
         * A referer made only of whitespace is not stored, for example " \t". post is stored only
         * when non-empty. keyword may be stored as null, and engineId becomes PAGE_ENGINE.
         */
        fun create(url: String, referer: String,engineId: Int=0,keyword: String?=null,post:String=""): WebPage {
            return WebPage().apply {
                val bundle = Bundle()
                bundle.putString("url", url)
                if (referer.isNotEmpty() && referer.replace("\\s".toRegex(), "")
                        .trim().length > 0
                ) bundle.putString("referer", referer)
               bundle.putString("keyword", keyword)
               bundle.putInt("engineId", engineId)

               if (post.isNotEmpty()) {
                    bundle.putString("post", post)
                }
                arguments = bundle
            }
        }

        /**
         * Used for same-domain links from onNewUrl. A header color of 0 is not stored, so the new
         * page uses the theme color; the translation flag becomes autoFanyi.
         */
        fun create(url: String, referer: String, headColor: Int,fanyi :Boolean): WebPage {
            return WebPage().apply {
                val bundle = Bundle()
                bundle.putString("url", url)
                if (referer.isNotEmpty() && referer.replace("\\s".toRegex(), "")
                        .trim().length > 0
                ) bundle.putString("referer", referer)

                if (headColor!=0){
                    bundle.putInt("HEADCOLOR",headColor)
                }
                bundle.putBoolean("翻译",fanyi)
                arguments = bundle
            }
        }

        /**
         * A core value of 1 makes ininWeb build XWebKt regardless of the app setting.
         */
        fun newItemX5(url: String):WebPage{
            return WebPage().apply {
                arguments = Bundle()
                requireArguments().putInt("core", 1)
                requireArguments().putString("url", url)
            }
        }

        /**
         * A mimeType makes load() call loadData with the url argument instead of loadUrl.
         */
        fun create(url: String, referer: String, type :String?,encoding:String?): WebPage {
            return WebPage().apply {
                val bundle = Bundle()
                bundle.putString("url", url)
                if (referer.isNotEmpty() && referer.replace("\\s".toRegex(), "")
                        .trim().length > 0
                ) bundle.putString("referer", referer)
                bundle.putString("mimeType",type)
                bundle.putString("encoding",encoding)
                arguments = bundle
            }
        }

        /**
         * The url is empty, so onStart runs load(), which loads nothing and only hands the new
         * engine to the callback.
         */
        fun create(initWebCompleteCallback: (WebKt) -> Unit):WebPage {
            return WebPage().apply {
                this.initWebCompleteCallback =
                    initWebCompleteCallback
                arguments = Bundle()
                requireArguments().putString("url","")
            }
        }
    }
}
