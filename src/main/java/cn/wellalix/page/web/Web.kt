/*
 * Supplies default behaviour to a web view implementation, which is always cast to View: lifecycle
 * hooks inject scripts and report to an NEventListener, resource and navigation hooks apply ad
 * rules, a touch listener records press points, and a context menu acts on links and images.
 * Per-page state lives in webData and is shared with WebUtils, whose resLock guards resList and
 * whose pageMap is keyed by pageSign. A load normally runs onLoadStart, then onLoadBodyEnd, then
 * onLoadComplete, and each queues putScript for its state. Background work goes through
 * App.runOnFixedThread, and UI work goes through App.runOnUi.
 */
package cn.wellalix.page.web

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.ActionMode
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import androidx.core.view.drawToBitmap
import cn.wellalix.page.web.c.WebConfigItem
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.CountdownTimer
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.UrlHelper
import cn.obsavan.utils.DimenUtils.copyText
import cn.obsavan.utils.download.DownloadManager
import cn.obsavan.utils.dpToPx
import cn.obsavan.utils.pw.Pw
import cn.obsavan.utils.pxToDp
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.zxing.BinaryBitmap
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import elementtools.ElementToolsListener
import com.bumptech.glide.Glide
import listener.NEventListener
import qrcode.BitmapLuminanceSource
import qrcode.QrCodeReader
import app.web.tabs.WebPageState
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

interface WebKt {
    /**
     * Stores the settings that onStart, onLoadRes, onNewUrl and putScript read on each call, so a
     * new config affects the next event.
     */
    fun ininConfig(cf: WebConfigItem) {
        config = cf
    }
    var elementToolsListener: ElementToolsListener?
    var enableElementTools: Boolean
    /**
     * The kill check runs when the queued task executes, not when it is queued, so a page killed
     * in between skips r.
     */
    fun getChildThread(r: () -> Unit){
        App.runOnFixedThread {
            if (webData.state!= PageState.kill) {
                r()
            }
        }
    }
    /**
     * Called by onNewUrl before it loads a permitted URL. It resets the page state, notifies the
     * listener, and then gathers the matching ad rules on the background thread.
     */
    fun onStart() {
        webData.reset()
        nEventListener?.onStart()

        // The cast fails if the implementor is not a View, and the empty catch lets onStart
        // continue in that case.
        try {
            (this as View).parent?.requestDisallowInterceptTouchEvent(false)
        } catch (e:Exception) {
        }

        // 收集当前页面命中的广告规则
        getChildThread {
            if (config.enableAdblock) {
                val list = AdManager.findMatchingRules(webData.url)
                // Each matched rule's e text is followed by a newline, so rules "a" and "b" give
                // "a\nb\n". That is the form upAdSize later splits and counts.
                val sb = StringBuilder("")
                list?.forEach {
                    sb.append(it.e)
                    sb.append("\n")
                }
                webData.updateAdRules(sb.toString())
            }
        }

    }

    /**
     * The default has no listener; implementations may override it.
     */
    val callbackListener: NEventListener? get() = null


    /**
     * 网页是否可倒退
     */
    fun canGoBack():Boolean
    fun goBack()

    /**
     * 网页是否可前进
     */
    fun canGoForward():Boolean
    fun goForward()

    /**
     * nLckSrc is read by showMenu as the image address to view, save, share or scan. nLckUrl is
     * the link to copy or open.
     */
    var nLckSrc:String?
    var nLckUrl:String?
    var nLckTitle:String?
    var nDownX:Float
    var nDownY:Float

    /**
     * 网页加载指定url
     * @param url String
     */
    fun loadUrl(url: String)
    /**
     * onNewUrl uses this overload and passes the current page URL as the referer.
     */
    fun loadUrl(url: String, referer: String, ua: String? = null)

    /**
     * 使用url加载文本
     * @param data CharSequence
     * @param mimeType String? 文本类型
     * @param encoding String? 编码
     */
    fun loadData(data: String, mimeType: String?, encoding: String?)

    /**
     * 网页搜索下一个
     * @param forward Boolean
     */
    fun findNext(forward: Boolean)

    fun findAllAsync(text: String)

    /**
     * Samples the page colours for the status bar (channel 0) and navigation bar (channel 1) and
     * posts them to the listener on the UI thread. Callers run it on the UI thread because it
     * draws the view.
     */
    fun getHeadColor(t: Boolean = AppConfigUtils.statebarAutoColor, b: Boolean = AppConfigUtils.navbarAutoColor){
        // Nothing is requested, so no bitmap is made.
        if(!t && !b)return
        // Views shorter than 100 px are skipped, which avoids sampling a view that is not laid out
        // yet.
        if((this as View).height < 100) return
        var bm:Bitmap? = null
        try {
            if(t) {
                // Drawing the view into a 1x1 bitmap clips it to the top-left pixel. Filling with
                // the back colour first gives that colour where the page is transparent.
                bm = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
                val canvas = Canvas(bm)
                canvas.drawColor(App.getColor(R.color.back))
                (this as View).draw(canvas)
                val color = bm.getPixel(0, 0)
                App.runOnUi {
                    nEventListener?.colorChanged(0, color)
                }
                if(!bm.isRecycled) bm.recycle()
            }
            if(b) {
                // Full-size bitmap; the bottom-row pixel at x=1 is taken as the navigation-bar
                // colour.
                bm = (this as View).drawToBitmap(Bitmap.Config.RGB_565)
                val canvas = Canvas(bm)
                canvas.drawColor(App.getColor(R.color.back))
                (this as View).draw(canvas)
                // Requires more than 5 rows before height-1 is read.
                if(bm.height > 5) {
                    val color = bm.getPixel(1, bm.height - 1)
                    App.runOnUi {
                        nEventListener?.colorChanged(1, color)
                    }
                }
            }

        } catch (e:java.lang.Exception) {
            e.printStackTrace()
        } finally {
            // bm holds whichever bitmap was made last, and the finally block recycles it even when
            // drawing throws.
            if(bm!=null && !bm.isRecycled) {
                bm.recycle()
            }
        }
    }
    /**
     * Holds the current selection ActionMode so closeCopyAction can finish it later.
     */
    var nSelectTextAction: ActionMode?
    fun onChangeActionContent(mode: ActionMode){
        nSelectTextAction = mode
        val m = mode.menu
        val size = m.size()
        var istrue = false
        for(i in 0 until size) {
            val item = m.getItem(i)
            val s = App.getStringRes(R.string.网页搜索)
            if(item.itemId==0||item.title==s) {
                if(item.intent!=null) {
                    val p = item.intent?.component?.packageName ?: ""
                    if(p == App.getStringRes(R.string.pack_name)) {
                        item.isVisible = true
                        istrue = true
                    } else {
                        item.isVisible = false
                    }

                } else {
                    item.isVisible = false
                }
            } else {
                item.isVisible = true
            }
            // Replaces each item's click listener. The fixed id finishes the mode and consumes the
            // click, other items return false so normal handling goes on, and the finally block
            // runs the focus call on both paths.
            item.setOnMenuItemClickListener {
                try {
                    if (it.itemId == 34275983) {
                        mode.finish()
                        return@setOnMenuItemClickListener true
                    }
                    return@setOnMenuItemClickListener false
                } finally {
                    mode.onWindowFocusChanged(true)
                }
            }
        }
        if(istrue) {
            // The script reads the selection through whichever getSelection API the page has and
            // passes it with type 2 to window.webmx.longTextCallBack.
            m.add("翻译").setOnMenuItemClickListener {
                evaluateJavascript("(function getSelectedText() {var txt = '';var type = 2;if (window.getSelection != null) {txt = window.getSelection().toString();} else if (window.document.getSelection) {txt = window.document.getSelection().toString();} else if (window.document.selection) {txt = window.document.selection.createRange().text;}window.webmx.longTextCallBack(type,txt);})()")
                // Returning false leaves the mode open and lets default handling continue.
                false
            }
            mode.onWindowFocusChanged(true)
        }
    }
    fun closeCopyAction() {
        // Finishes the mode at most once, since the field is cleared after finish.
        if(nSelectTextAction!=null) {
            nSelectTextAction!!.finish()
            nSelectTextAction = null
        }
    }

    /**
     * Per-page state read and written by nearly every method here, from both the UI and background
     * threads.
     */
    var webData: WebPageState

    var nEventListener:NEventListener?

    var config: WebConfigItem

    var ctx: Context

    fun getTitle(): String?

    fun parserMedia() {
        // Pauses every video element currently in the document.
        evaluateJavascript("var els=document.getElementsByTagName('video');for(let index=0;index<els.length;index++){els[index].pause()}")
    }

    fun onKill() {
        // Takes the same lock onLoadRes uses when it adds items, so clearing cannot interleave
        // with an add.
        WebUtils.resLock.lock()
        webData.resList.clear()
        WebUtils.resLock.unlock()

        webData.adRuleText = ""

        // Drops this page's entry so WebUtils no longer finds it by pageSign.
        pageSign?.also {
            WebUtils.pageMap.remove(it)
        }
    }

    /**
     * onLoadRes calls this each time a resource matched by an ad rule is recorded.
     */
    fun upAdSize() {
        // Adds blocked-resource count and rule lines. With adsize 4 and adRuleText "r1\nr2\n",
        // split gives two non-empty pieces, so 6 is reported.
        nEventListener?.onInterceptAdSizeChange(webData.adsize + webData.adRuleText.split("\n").count { it.isNotEmpty() })
    }

    @SuppressLint("ClickableViewAccessibility")
    fun ininOnTouchListener(view: View) {
        view.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // A fully loaded page keeps the gesture from the parent, while any other state
                // lets the parent intercept it.
                if(webData.state == PageState.complete) {
                    view.parent.requestDisallowInterceptTouchEvent(true)
                } else {
                    view.parent.requestDisallowInterceptTouchEvent(false)
                }

                nEventListener?.scroll(0f, 0f)

                nDownX = event.rawX
                nDownY = event.rawY
                // Each new press starts as not dragging.
                isUserTouching = false
            }else if(event.action == MotionEvent.ACTION_UP){
                if(enableElementTools && !isUserTouching) {
                   // The press point is converted from px to dp before it is passed to
                   // t_change_element.
                   evaluateJavascript("t_change_element(document.elementFromPoint(${
                       nDownX.toInt().pxToDp()
                   },${nDownY.toInt().pxToDp()}))")
                    // The tap is consumed so the page does not also receive it as a click.
                    return@setOnTouchListener true
                }

            } else if(event.action == MotionEvent.ACTION_MOVE){
                // Once a drag is detected it stays set until the next ACTION_DOWN.
                if(isUserTouching) return@setOnTouchListener false
                // The threshold is 10 px on either axis: a press at (100,200) moved to (105,215)
                // has dy=15, so it counts as a drag.
                isUserTouching = if(Math.abs(event.rawX - nDownX)> 10f) {
                    true
                } else if(Math.abs(event.rawY - nDownY)>10) {
                    true
                } else false
            }

            false
        }
    }

    /**
     * Clearing ready makes the later body and complete putScript calls inject the state script
     * again. The pending change-check timer is cancelled so it does not poll the new page.
     */
    fun onLoadStart(){
        webData.setState(PageState.start)
        webData.loadStartTime = System.currentTimeMillis()
        webData.resInfo?.cancel2()
        webData.ready = false

        webData.firstLoad = false

        App.runOnFixedThread { putScript(PageState.start) }
        App.runOnFixedThread { nEventListener?.onLoadStart() }
    }
    /**
     * The outer task queues three more tasks: script injection and the listener call go to the
     * fixed thread, and colour sampling goes to the UI thread because it draws the view.
     */
    fun onLoadBodyEnd() {
        val time = System.currentTimeMillis()
        webData.setState(PageState.body)
        App.runOnFixedThread {
            App.runOnFixedThread { this.putScript(PageState.body) }
            App.runOnUi { getHeadColor() }
            App.runOnFixedThread { nEventListener?.onLoadBodyEnd() }
        }
    }
    /**
     * Besides injection, this starts the change-check timer and, if enabled, auto-translation.
     * onFinished is posted straight to the UI thread with the current URL.
     */
    fun onLoadComplete() {
        webData.setState(PageState.complete)
        App.runOnFixedThread {
            App.runOnFixedThread { putScript(PageState.complete) }
            App.runOnUi { getHeadColor() }
            App.runOnFixedThread { nEventListener?.onLoadComplete() }
            App.runOnFixedThread { onProgressComplete() }
            if (config.enableAutoFanyi) {
                WebUtils.autoTranslate(this)
            }
        }
        App.runOnUi { nEventListener?.onFinished(this as View, getUrl()) }

    }
    /**
     * Reuses a timer left by an earlier call or creates one. Each tick runs checkChange() in the
     * page, and finishing clears resInfo so the next call starts fresh.
     */
    fun onProgressComplete() {
        val wr = webData

        if(wr.resInfo==null){
            wr.resInfo = CountdownTimer()
        }
        val m = wr.resInfo!!
        m.listener = object : CountdownTimer.CountdownListener {
            override fun count(time: Int) {
                evaluateJavascript("checkChange()")
            }
            override fun finish() {
                webData.resInfo = null
            }

        }
        m.schedule(5,100)
    }
    /**
     * 网页加载资源时回调
     * @param resUrl String
     * @return Boolean true = 拦截该资源
     */
    fun onLoadRes(resUrl:String, requestHeaders: Map<String, String>?
    ) :Boolean {

        // The listener is asked first, but its answer is only checked inside the try. In order: a
        // listener veto blocks, adblock off allows, an empty page URL allows, a cross-domain block
        // applies when enableLM is on, and otherwise the resource is blocked only when an ad rule
        // matches.
        val b1 = nEventListener?.onLoadRes(resUrl)

        // This mode returns before the try block, so the resource is neither checked nor recorded.
        if(config.loadMode==1) return false

        val item = WebResItem()

        // Runs on the background thread after the decision. It guesses the MIME type from the URL
        // name, records the resource under resLock and reports it to the listener.
        fun childTask(resUrl:String) {
            item.url = resUrl
            if (resUrl.startsWith("http")) {
                try {
                    // Returns null for an unknown name, and then none of the type branches run,
                    // leaving fileType unchanged.
                    val h = URLConnection.guessContentTypeFromName(resUrl)
                    if (h != null) {
                        item.fileType = h

                        if (item.fileType.startsWith("video/")) {
                            // For mp4 or avi names the server is asked for the real type with a
                            // 1500 ms read timeout. A null reply becomes an empty string.
                            if (item.fileType.contains("mp4") || item.fileType.contains("avi")) {
                                val connection = URL(item.url).openConnection()
                                try {
                                    connection.readTimeout = 1500
                                    val aa = connection.contentType
                                    item.fileType = aa ?: ""
                                } finally {
                                    (connection as? HttpURLConnection)?.disconnect()
                                }
                                // A guessed "video/mp4" whose server answers "text/html;
                                // charset=utf-8" is kept as "video/mp4".
                                if(item.fileType.startsWith("text/html;")) {
                                    item.fileType = "video/mp4"
                                }
                            }
                        } else if(item.fileType=="audio/x-mpegurl") {
                            putVideoSpeedJavaScript()
                        } else if (item.fileType.trim()=="" || item.fileType.equals("text/html",true)) {
                            // The detected type is stored with a video/ prefix, so a type "m3u8"
                            // becomes "video/m3u8".
                            UrlHelper.detectFileType(item.url, null) { _, type ->
                                item.fileType = "video/${type}"
                                putVideoSpeedJavaScript()
                            }
                        }
                        if (item.fileType.startsWith("video")) {
                            putVideoSpeedJavaScript()
                        }
                    }

                } catch (e: Exception) {

                }

            }

            // Only an ad-rule match sets adReg, so resources blocked by the listener or by the
            // domain check are not counted here.
            if (item.adReg != null){
                webData.adsize++
                upAdSize()
            }
            // The lock is shared with onKill's clear.
            WebUtils.resLock.lock()
            webData.resList.add(item)
            WebUtils.resLock.unlock()

            nEventListener?.onLoadResEnd(item,requestHeaders)
        }

        try {
            if (b1 == true) {
                return true
            }

            if (!config.enableAdblock) {
                return false
            }

            if(StringUtils.isEmpty(webData.url)) {
                return false
            }
            // Third-party blocking: a resource whose top domain differs from the page's is blocked
            // before any rule lookup.
            if(config.enableLM) {
                val z1 = UrlHelper.getTopDomain(resUrl)
                val z2 = UrlHelper.getTopDomain(webData.url)
                if(z1 != z2) {
                    return true
                }
            }

            item.adReg= AdManager.findRuleFor(resUrl,webData.url)

            return item.adReg != null
        } catch (e:Exception) {
            e.printStackTrace()
        } finally {
            // The finally block runs on every return inside the try and after a caught exception,
            // so each resource that reaches the try is recorded whether blocked or not.
            getChildThread{
                childTask(resUrl)
            }
        }
        return false
    }
    /**
     * Decides a navigation request. False lets the view load the URL itself, and true means it was
     * blocked or handled here, either by loading it explicitly or by handing it to another target.
     * r is either the platform or the smtt WebResourceRequest.
     */
    fun onNewUrl(url: String, r: Any?): Boolean {
        // A navigation the listener already intercepted, or an active element tool, blocks all
        // further navigation.
        if(enableElementTools || webData.urlIntercepted) {
            return true
        }

        if(config.enableAdblock) {
            // URLs containing the fixed host string skip the ad-rule check.
            if(!url.contains("sogou.com")) {
                val reg = AdManager.findRuleFor(url, webData.url)
                if(reg != null) {
                    if(AppConfigUtils.enLanJieTiShi) {
                        App.echo(App.getStringRes(R.string.跳转被拦截) + " - " + url)
                    }
                    return true
                }
            }
        }
        val url0 = webData.url
        // The same URL as the current page loads in place.
        if(url0!=null && url==url0){webData.setUrl(url);return false}

        val p = webData.url

        /************************
         *
         * 对页面打开应用权限进行处理
         *
         ************************/
        if (p == "") {
            // With no current URL this is the first load, which is accepted as-is.
            webData.setUrl(url)
            return false
        }

        var urlHead: String? = ""
        if (!StringUtils.isEmpty(url)) {
            urlHead = StringUtils.substringBeforeFirst(url, ":")
            if (urlHead.isNullOrEmpty() || urlHead.contains("/") || urlHead.contains("?") || urlHead.contains(
                    "="
                ) || urlHead.contains(".")
            )  urlHead = ""
        }

        if (urlHead == "http" || urlHead == "https") {
            if(r is WebResourceRequest) {
                // Navigations without a user gesture, such as script or server redirects, load in
                // place.
                if (!r.hasGesture()) {
                    webData.setUrl(url)
                    return false
                }
                // isRedirect needs API 24. A gesture-started redirect is reloaded explicitly and
                // reported as handled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && r.isRedirect) {
                    this.loadUrl(url)
                    return true
                }
            } else  if(r is com.tencent.smtt.export.external.interfaces.WebResourceRequest) {
                if (!r.hasGesture()) {
                    webData.setUrl(url)
                    return false
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && r.isRedirect) {
                    this.loadUrl(url)
                    return true
                }
            }
            // With no listener the navigation counts as intercepted. Otherwise the listener's
            // answer is stored, and only a non-intercepted URL is loaded after onStart resets the
            // state.
            val intercepted = nEventListener?.onNewUrl(this as View,url,webData.url) ?:true
            webData.urlIntercepted = intercepted
            if(!intercepted){
                onStart()
                loadUrl(upUrl(url),upUrl(webData.url))
            }
            return true

        } else if (urlHead == "file" || urlHead == "dia" || urlHead=="m") {
            // Internal schemes go to Mg, and other schemes go to the third-party-app callback only
            // when enabled. Both paths return true.
            Mg.loadAsync(url)
        } else if (config.enableThirdAppOpen) {
            nEventListener?.onOpenThireApp(url)
        }

        return true
    }

    fun onPause()
    fun onResume()
    fun reload()
    fun setNoPicMode(b: Boolean)
    /**
     * Newlines become spaces, so "a\nb" loads as "a b".
     */
    fun upUrl(url:String):String = url.replace("\n"," ")

    fun getUrl(): String?
    var ua:String

    fun evaluateJavascript(js: String)
    /**
     * Injects the scripts for one load state. The body and complete states first re-inject the
     * state script while ready is false.
     */
    fun putScript(state: PageState) {
        if(state!=PageState.start&&!webData.ready) {
            putStateScript()
        }

        if(config.enableScript) {
            // When scripts are enabled but none are found, the method returns here and none of the
            // later injections run.
            val list = WebUtils.getScripts(pageSign, webData.url)?:return
            WebUtils.putScripts(this,state,list)
        }

        evaluateJavascript("webmx_hideElement()")

        evaluateJavascript("m_iframe()")

        if(state == PageState.complete) {
            if(config.enableAdblock) {
                if(config.enableXF) {
                    // A missing asset also returns early, which skips the steps after it.
                    val script = FileUtils.readAsset(App.getContext(),"js/xfad.js")?:return
                    evaluateJavascript(script)
                }
            }
        }

        if(AppConfigUtils.navbarTransparentPref) {
            evaluateJavascript(
                "    }"
            )
        }
        if(config.enablePcMode) {
            // Each call appends another viewport meta element to head.
            evaluateJavascript("var oMeta = document.createElement('meta');" +
                "oMeta.content = 'target-densitydpi=400';" +
                "oMeta.name = 'viewport';" +
                "document.getElementsByTagName('head')[0].appendChild(oMeta);\n\n")
        }
    }

    fun putVideoSpeedJavaScript() {
        App.runOnFixedThread { }
    }

    /**
     * Injects a readyState listener that reports every change to window.mbrowser.readyState, and
     * reports at once if the document is already interactive or complete. The PC-mode variant also
     * adds the viewport meta.
     */
    fun putStateScript() {

        fun getScript() :String {
            val state_script = if(config.enablePcMode) {
                "\ndocument.addEventListener(\"readystatechange\",function(e){window.mbrowser.readyState(document.readyState)});\n" +
                    "if(document.readyState==\"interactive\"){window.mbrowser.readyState(document.readyState)}else{if(document.readyState==\"complete\"){window.mbrowser.readyState(document.readyState)}};\n" +
                    "\n" +
                    "var oMeta = document.createElement('meta');oMeta.content = 'target-densitydpi=400';oMeta.name = 'viewport';document.getElementsByTagName('head')[0].appendChild(oMeta);\n" +
                    "\n"
            } else {
                "\ndocument.addEventListener(\"readystatechange\",function(e){window.mbrowser.readyState(document.readyState)});\n" +
                    "if(document.readyState==\"interactive\"){window.mbrowser.readyState(document.readyState)}else{if(document.readyState==\"complete\"){window.mbrowser.readyState(document.readyState)}};"
            }

            return state_script
        }

        evaluateJavascript(getScript())

        if(!webData.ready){
            // While not ready, the pageMap entry is removed and the mbrowser.js asset is injected.
            pageSign?.also {
                WebUtils.pageMap.remove(it)
            }

            evaluateJavascript(FileUtils.readAsset(App.getContext(), "js/mbrowser.js")!!)

        }

        if(!webData.loading) {
            val s = AppData.filesDir + "tmp/w_yy.txt"
            val f = File(s)
            if(f.exists()) {
                // Every "webviewmxname" in the file text and in the appended initend call is
                // replaced by "a" plus pageSign, so pageSign "7" calls window.a7.initend().
                evaluateJavascript( (com.blankj.utilcode.util.FileIOUtils.readFile2String(f) + "\n window." + "webviewmxname" + ".initend()").replace("webviewmxname","a${pageSign}") )
            }
        }
    }

    /**
     * 开启元素拦截模式
     * 返回值说明：true = 模式已开启
     * false = 库未加载完，不支持开启
     * @return Boolean
     */
    fun openElementHide():Boolean {
        // Unless ready is set, the state script is re-injected, element tools stay off and false
        // is returned. Otherwise hide mode starts with selection at the last press point in dp.
        if(!webData.ready) {
            App.echo("页面未加载完毕")
            putStateScript()
            enableElementTools = false
            return false
        }
        enableElementTools = true

        val x = nDownX.toInt().pxToDp()
        val y= nDownY.toInt().pxToDp()

        evaluateJavascript("m_enable_elementhide(true)")
        evaluateJavascript("t_sel_start_element(document.elementFromPoint($x,$y))")

        return true
    }

    /**
     * Same flow as openElementHide without the toast. The return is always true on this path.
     */
    fun openElementDebug():Boolean {
        if(!webData.ready) {
            putStateScript()
            enableElementTools = false
            return false
        }
        enableElementTools = true

        val x = nDownX.toInt().pxToDp()
        val y= nDownY.toInt().pxToDp()

        evaluateJavascript("m_enable_elementdebug(true)")
        evaluateJavascript("t_sel_start_element(document.elementFromPoint($x,$y))")

        return enableElementTools
    }

    /**
     * 获取网页html内容
     * @param r 回调 html
     */
    var getHtmlListener:((String) -> Unit)?
    fun getHtml(r: (String) -> Unit) {
        // Only one callback is held, so a second call before the page replies replaces the first.
        // The reply comes back through window.mbrowser.htmlCallback.
        getHtmlListener = r
        evaluateJavascript("window.mbrowser.htmlCallback(document.getElementsByTagName('html')[0].innerHTML);")
    }


    fun closeElementDebug() {
        // Turning off the flag also lets onNewUrl accept navigations again.
        enableElementTools = false

        evaluateJavascript("m_enable_elementdebug(false)")
    }

    fun closeElementHide() {
        enableElementTools = false

        evaluateJavascript("m_enable_elementhide(false)")
    }

    /**
     * Empty labels are dropped, and the list is shown 50 dp above the last press point. A choice
     * is matched by its label text against the resource strings, so an unmatched label does
     * nothing.
     */
    fun showMenu(vararg tt:String) {
        val items = mutableListOf<ListItem>()
        tt.forEach {
            if(!StringUtils.isEmpty(it))items.add(
                ListItem(it)
            )
        }

        DiaUtils.showRadioList(nDownX, nDownY-(50.dpToPx()),items) {
            when(items[it].name) {
                App.getStringRes(R.string.自由复制) -> {
                    var s = FileUtils.readAsset(ctx,"js/copytext.js")

                    evaluateJavascript(s + "startSelectText();")
                }
                App.getStringRes(R.string.查看图片) -> {
                   if(nLckSrc==null) {return@showRadioList}
                   Mg.loadAsync(nLckSrc!!)
                }
                App.getStringRes(R.string.识别二维码) -> {
                    Glide.with(ctx)
                        .asBitmap()
                        .apply {
                            // Loads nLckSrc as a bitmap and decodes it for a QR code when ready.
                            load(nLckSrc)
                            into(object : CustomTarget<Bitmap>(){
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    val data = BitmapLuminanceSource(resource)

                                    // 先用 HybridBinarizer 识别，失败再换 GlobalHistogramBinarizer
                                    val re = QrCodeReader.getInstance().decode(BinaryBitmap(HybridBinarizer(data)))
                                        ?: QrCodeReader.getInstance().decode(BinaryBitmap(GlobalHistogramBinarizer(data)))

                                    // A decoded URL offers copy or open, and other text offers
                                    // copy or search. Button index 1 opens or searches, and any
                                    // other index copies.
                                    if(re?.text==null) {
                                        App.echo("未识别到二维码")
                                    } else {
                                        if(UrlHelper.isUrl(re.text)) {
                                            DiaUtils.showTextWithButtons(re.text,App.getStringRes(R.string.复制),App.getStringRes(R.string.打开)) { i ->
                                                if(i==1) {
                                                    Mg.loadAsync(UrlHelper.decodeUrl(re.text))
                                                } else {
                                                    copyText(ctx,re.text)
                                                }
                                            }
                                        } else {
                                            DiaUtils.showTextWithButtons(re.text,App.getStringRes(R.string.复制),App.getStringRes(R.string.搜索)) { i ->
                                                if(i==1) {
                                                    Mg.loadKeyword(re.text)
                                                } else {
                                                    copyText(ctx,re.text)
                                                }
                                            }
                                        }

                                    }
                                }

                                // No bitmap is kept, so there is nothing to release.
                                override fun onLoadCleared(placeholder: Drawable?) {

                                }

                            })
                        }
                }
                "页面图片管理" -> {
                    // Opens the internal page-images view for this page by pageSign.
                    Mg.loadAsync("m:"+App.getStringRes(R.string.页面图片)+"/$pageSign")
                }
                App.getStringRes(R.string.保存图片) -> {

                    // Needs a valid image URL and file permission. The name is the text after the
                    // last '/' once the query is removed, so ".../p/a.png?x=1" saves as "a.png"; a
                    // null result falls back to a millisecond timestamp plus ".jpeg".
                    if(!UrlHelper.isUrl(nLckSrc)) {
                        App.echo("图片链接有误")
                        return@showRadioList
                    }

                    Pw.requestFileReadWrite {
                        val src = nLckSrc ?: return@requestFileReadWrite
                        var url: String? = nLckSrc ?: return@requestFileReadWrite

                        if(url!!.contains("?")) url = StringUtils.substringBeforeFirst(url,"?")

                        var w = StringUtils.substringAfterLast(url!!,"/")?:(System.currentTimeMillis().toString()+".jpeg")

                        DownloadManager.downloadImage(src,w)
                    }

                }
                App.getStringRes(R.string.复制链接) -> {
                    copyText(ctx,nLckUrl)
                }
                App.getStringRes(R.string.分享图片)  -> {
                    if(nLckSrc == null) { return@showRadioList }
                    Widget.shareImage(nLckSrc!!)
                }
                App.getStringRes(R.string.复制图片地址) -> {
                    copyText(ctx,nLckSrc)
                }
                // Both open the link with the current page as the source URL. This one passes an
                // extra true flag to Mg.openUrl.
                App.getStringRes(R.string.后台打开) -> {
                    if(nLckUrl==null) {
                        return@showRadioList
                    }
                    Mg.openUrl(nLckUrl!!,webData.url,true,true)

                }
                App.getStringRes(R.string.新窗口打开) -> {
                    nLckUrl?.also { nnLckUrl ->
                        Mg.openUrl(nnLckUrl,webData.url,true)
                    }
                }
                App.getStringRes(R.string.审查元素) -> {
                    nEventListener?.openElementDebugMode(true)
                }

                App.getStringRes(R.string.页内查找) -> {
                    // Acts on the browser tab's current page, and only when it is a WebPage.
                    App.withBrowserTab {
                        val page = it.getCurrentPage()
                        if (page is WebPage) {
                            WebUtils.openFindInPage(it.ctx, page)
                        }
                    }
                }
                App.getStringRes(R.string.标记为广告) -> {
                    // The ad-marking mode opens only when adblock turns out to be enabled.
                    ExtendUtils.checkAdBlockEnabled {
                        if(it) {
                            nEventListener?.openAdblockMode(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * The drag flag maintained by the touch listener.
     */
    var isUserTouching:Boolean

    /**
     * Key for WebUtils.pageMap and script lookup. It is also used in the injected window name and
     * the page-images route.
     */
    val pageSign: String
}
