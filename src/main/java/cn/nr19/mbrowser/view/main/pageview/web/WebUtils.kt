package cn.nr19.mbrowser.view.main.pageview.web

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.tasks.HostContext
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.VideoPage
import cn.obsavan.page.web.element_hide.ElementHideView
import cn.obsavan.page.web.script.WebScriptItem
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.UrlHelper
import cn.obsavan.utils.download.DownloadManager
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.c.WebScriptPutState
import cn.wellalix.widget.elemDebug.ElemDebugView
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import org.litepal.LitePal
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * What the web pages share: downloads, opening other apps, user scripts, find in page, the element
 * tools and the locks around page data that other threads fill.
 */
object WebUtils {
    /** Held while a page's resource list changes. */
    val resLock = ReentrantLock()
    private val stateLock = ReentrantReadWriteLock()
    val readLock: ReentrantReadWriteLock.ReadLock = stateLock.readLock()
    val writeLock: ReentrantReadWriteLock.WriteLock = stateLock.writeLock()

    /** The user scripts put on each page, by page sign. */
    val pageMap = HashMap<String, ArrayList<WebScriptPutState>>()

    /** Sites whose requests to open an app were allowed once; they open without asking again. */
    val openAppHosts = HashSet<String?>()

    /** Set when the user chose to ignore every request to open an app. */
    var skipOpenApp = false

    fun download(
        name: String?,
        url: String,
        userAgent: String? = null,
        contentDisposition: String? = null,
        mimetype: String? = null,
        contentLength: Long = 0
    ) {
        val fileName = name ?: URLUtil.guessFileName(url, contentDisposition, mimetype)
        val headers = if (userAgent.isNullOrEmpty()) null else mapOf<String, Any>("User-Agent" to userAgent)
        startDownload(fileName, url, headers)
    }

    fun downloadWithHeaders(host: HostContext, name: String, url: String, headersJson: String) {
        val headers = GsonUtils.fromJson<Map<String, Any>>(headersJson, Map::class.java)
        startDownload(name, url, headers)
    }

    /** Downloads with the downloader the settings name: this app's own, IDM or ADM. */
    private fun startDownload(name: String, url: String, headers: Map<String, Any>?) {
        val context = App.getContext()
        when (AppConfigUtils.downloaderType) {
            1 -> openWithApp(context, "idm.internet.download.manager", url, "IDM")
            2 -> openWithApp(context, "com.dv.adm", url, "ADM")
            else -> {
                val id = DownloadManager.addDownloadTask(name, AppData.downloadDir, url, headers)
                DownloadManager.sendStartMessage(id)
                App.echo(name)
            }
        }
    }

    /**
     * Opens url in another app (the package given, or any that takes it). False when none could;
     * failMsg, when given, is then shown.
     */
    fun openWithApp(context: Context, pkg: String?, url: String, failMsg: String?): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = Uri.parse(url)
        if (UrlHelper.isStreamUrl(url)) intent.setDataAndType(uri, "video/*") else intent.data = uri
        if (pkg != null) intent.setPackage(pkg)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            if (failMsg != null) App.echo(failMsg)
            false
        }
    }

    fun openVideo(context: Context, name: String?, url: String, failMsg: String?): Boolean =
        openWithApp(context, null, url, failMsg)

    /** Plays url in this app's video page. */
    fun playVideo(
        context: Context,
        name: String,
        url: String,
        headers: Map<String, String>?,
        referer: String?,
        ua: String?,
        position: Long
    ) {
        Mg.showPage(VideoPage.create(name, url, true, headers ?: HashMap<String, String>()))
    }

    fun openUrl(url: String) {
        Mg.loadAsync(url)
    }

    /**
     * A page asks to open another app: ignored after the user chose so, opened at once for a site
     * allowed before, otherwise the page asks (showTips).
     */
    fun checkOpenApp(pageUrl: String, url: String, showTips: () -> Unit) {
        if (skipOpenApp) return
        if (openAppHosts.contains(UrlHelper.getHost(pageUrl))) {
            openWithApp(App.getContext(), null, url, null)
            return
        }
        showTips()
    }

    /**
     * A local copy of a requested script, as "as:" plus its asset path, when the app ships one
     * under js/ with the same file name; null otherwise.
     */
    fun matchLocalRes(url: String): String? {
        val name = UrlHelper.getPathTail(url.substringBefore('?')) ?: return null
        if (!name.endsWith(".js")) return null
        return if (FileUtils.assetExists(App.getContext(), "js/$name")) "as:js/$name" else null
    }

    /** The enabled user scripts whose match patterns take this url. */
    fun getScripts(pageSign: String?, url: String): List<WebScriptItem>? {
        if (pageSign == null) return null
        return LitePal.where("enable=1").find(WebScriptSql::class.java)
            .filter { sql -> sql.match.split("\n").any { it.isNotBlank() && UrlHelper.matchRule(url, it.trim(), false) } }
            .map { ExtendUtils.toWebScriptItem(it) }
    }

    /** Puts the scripts that run at this state of the page on it, and records them for the page. */
    fun putScripts(web: WebKt, state: PageState, list: List<WebScriptItem>) {
        // A script's run-at is a header's "document-start/body/end/idle" or the editor's
        // "加载开始/加载到内容/加载完毕"; an empty one runs when the body is loaded, as the editor shows.
        val marks = when (state) {
            PageState.start -> listOf("start", "开始")
            PageState.body -> listOf("body", "到内容")
            else -> listOf("end", "idle", "完毕")
        }
        for (item in list) {
            val itemRunat = item.runat.ifBlank { "document-body" }
            if (marks.none { itemRunat.contains(it, true) }) continue
            putScript(web, item) {
                val sign = web.pageSign ?: return@putScript
                pageMap.getOrPut(sign) { ArrayList() }.add(WebScriptPutState().also {
                    it.script = item
                    it.state = state.ordinal
                    it.runat = itemRunat
                })
            }
        }
    }

    fun putScript(web: WebKt, item: WebScriptItem, done: () -> Unit) {
        val code = FileIOUtils.readFile2String(item.filePath) ?: return
        web.evaluateJavascript(code)
        done()
    }

    fun getRunScriptList(pageSign: String, url: String): List<WebScriptPutState>? = pageMap[pageSign]

    /** Opens the page through the translation site, and keeps translating the pages it opens. */
    fun translate(web: WebKt) {
        web.config.enableFanyi = true
        web.loadUrl("https://fanyi.baidu.com/transpage?query=" + Uri.encode(web.getUrl()) + "&from=auto&to=zh&source=url&render=1")
    }

    fun autoTranslate(web: WebKt) {
        if (web.getUrl()?.startsWith("https://fanyi.baidu.com/") != true) translate(web)
    }

    /** A bar over the page that finds text in it, with the match count and previous/next. */
    fun findInPage(context: Context, page: WebPage) {
        val web = page.mWeb ?: return
        if (page.mTextSearceView != null) return
        val bar = LinearLayout(context)
        bar.id = R.id.searchView
        bar.setBackgroundColor(App.getColor(R.color.back))
        val input = EditText(context)
        val count = TextView(context)
        bar.addView(input, LinearLayout.LayoutParams(0, -2, 1f))
        bar.addView(count)
        for ((id, text) in listOf(R.id.searchtextUp to "↑", R.id.searchtextDown to "↓", R.id.searchtextExit to "×")) {
            bar.addView(TextView(context).also {
                it.id = id
                it.text = text
                it.setPadding(24, 12, 24, 12)
                it.setOnClickListener(SearchBarClickListener(web, context, input, page))
            })
        }
        (web as? WebView)?.setFindListener(FindResultListener(count))
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                web.findAllAsync(s?.toString() ?: "")
            }
        })
        page.mTextSearceView = bar
        page.mRoot.addView(bar, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).also { it.addRule(RelativeLayout.BELOW, R.id.statebar) })
        // The content moves below the bar while it shows; SearchBarClickListener puts it back.
        ((page.mSwipe as View? ?: page.mFrame)?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.BELOW, R.id.searchView)
        input.requestFocus()
        DimenUtils.toggleKeyboard(context, input, false)
    }

    fun openFindInPage(context: Context, page: WebPage) = findInPage(context, page)

    /** Shows a page's long-pressed text, to read and copy. */
    fun showLongText(type: Int, value: String?) {
        DiaUtils.showText(value ?: "")
    }

    fun showElementDebugTools(host: HostContext, page: WebPage) {
        val web = page.mWeb ?: return
        if (page.mElementDebugView != null) return
        val view = ElemDebugView(host, ElementToolsCallback(web, page))
        page.mElementDebugView = view
        page.mRoot.addView(view, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).also { it.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) })
    }

    /**
     * The bar that hides an element of the page: the page reports the chosen element to it, and
     * its confirm button saves a hiding rule for the site.
     */
    fun showAdblockView(host: HostContext, page: WebPage) {
        val web = page.mWeb ?: return
        if (page.viewAdblock != null) return
        web.elementToolsListener = ElementHideCallback(page)
        val view = ElementHideView(host, object : ElementHideView.ElementHideListener {
            override fun onSelectorChanged(selector: String) {
                AdManager.setCustomRule((UrlHelper.getHost(page.url) ?: "") + "##" + selector)
                updateElementHide(page)
                closeElementDebug(page)
            }

            override fun onProgressChanged2(progress: Int) {}

            override fun cancel() {
                closeElementDebug(page)
            }
        })
        page.viewAdblock = view
        page.mRoot.addView(view, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).also { it.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) })
    }

    /** Takes the element tools off the page. */
    fun closeElementDebug(page: WebPage) {
        page.mWeb?.closeElementDebug()
        page.mWeb?.closeElementHide()
        page.mElementDebugView?.let { page.mRoot.removeView(it) }
        page.mElementDebugView = null
        page.viewAdblock?.let { page.mRoot.removeView(it) }
        page.viewAdblock = null
    }

    /** Hides again the elements the page's hiding rules name, after the rules changed. */
    fun updateElementHide(page: WebPage) {
        page.mWeb?.evaluateJavascript("webmx_hideElement()")
    }

    /** Applies a rule just made from the page to it: an element-hiding rule hides its elements now. */
    fun applyAdReg(web: WebKt, reg: AdReg) {
        if (!reg.a.contains("##")) return
        val css = (reg.r + "{display:none !important}").replace("\\", "\\\\").replace("'", "\\'")
        web.evaluateJavascript("(function(){var s=document.createElement('style');s.textContent='$css';document.head.appendChild(s);})()")
    }
}
