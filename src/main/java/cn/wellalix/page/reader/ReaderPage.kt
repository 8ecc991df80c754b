/*
 * Shows extracted article text inside a web view placed under a status bar, and gives that view's
 * script a bridge named "reader" for content, settings and network fetches. startLoad loads a
 * bundled HTML template whose base URL comes from the arguments or the current browser page. As
 * the load finishes, loadContent turns the "code" argument into an h3 title plus body HTML, stores
 * it in content and calls upContent() so the script can read it back through getContent. The
 * contentLoaded flag limits extraction to once per load, and onReload clears it so the next load
 * extracts again.
 */
package cn.wellalix.page.reader

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.RelativeLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.RuleEngine
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvStateBar
import cn.obsavan.page.web.mvue.MWebKt
import cn.obsavan.theme.app.Fp
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.FileUtils
import cn.obsavan.toolutils.ColorUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import java.util.HashMap
import java.util.Locale
import listener.NEventListener
import org.jsoup.Jsoup
import org.jsoup.nodes.Element

class ReaderPage : Page() {
    lateinit var mWeb: MWebKt
    /**
     * Stays empty until loadContent runs; the script reads it through getContent.
     */
    var content: String = ""
    /**
     * Both onFinished and onProgressChanged can call loadContent, so this flag keeps extraction to
     * one run per load.
     */
    private var contentLoaded = false

    fun loadContent() {
        if(!contentLoaded) {
            contentLoaded = true
            val code = requireArguments().getString("code") ?: ""
            val doc = Jsoup.parse(Mg.resolveSign(code)).body()
            // Each selectFirstText call tries its selectors in order and falls back to the whole
            // body, so the title part can repeat the full body text when no title selector
            // matches.
            content = if(doc == null) "<br><br>加载失败" else {
                val tempDoc = doc
                "<h3>" + tempDoc!!.selectFirstText("#title", ".title", "h1[class~=title]", "[class~=articleTitle]", "[class~=article-title]", "[id~=title]", "[class~=title]") + "</h3>" + tempDoc.selectFirstText("#content", "div.content", "article", ".main-read-container", "div.wrap", "[id~=article]", "[class~=articleWrap]", "[class~=article]", "[class~=content]")
            }
        }
        // Runs on every call, even after extraction, so each later load callback makes the script
        // refresh again.
        mWeb.evaluateJavascript("upContent()")
    }
    @JavascriptInterface
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        try {
            val mView = RelativeLayout(inflater.context)
            mView.setBackgroundColor(App.getColor(R.color.back))
            mWeb = MWebKt(inflater.context, object: NEventListener()
            {
                override fun onStart() {
                    super.onStart()
                }

                override fun onFinished(view: View?, url: String?) {
                    // PAGE_PROGRESS holds the last value seen by onProgressChanged, so a finish
                    // event reached before progress passed 50 does not extract.
                    if(PAGE_PROGRESS > 50) {
                        loadContent()
                    }
                }

                override fun onProgressChanged(view: View?, progress: Int) {
                    // loadContent runs before PAGE_PROGRESS is updated, so onFinished sees the new
                    // value only after this callback returns.
                    if(progress == 100) {
                        loadContent()
                    }
                    PAGE_PROGRESS = progress
                    upUi()
                }
                override fun onNewUrl(view: View?, url: String, referer: String): Boolean {
                    Mg.openUrl(url, referer)
                    return true
                }
            }, PAGE_SIGN)
            // The script reaches WebMx2's methods under the name "reader".
            mWeb.addJavascriptInterface(WebMx2(), "reader")
            mWeb.setBackgroundResource(R.color.back)
            mWeb.config.enableJavascript = true
            mWeb.config.enableScript = false
            mWeb.config.enableAdblock = false
            mWeb.config.enableThirdAppOpen = false
            // Applies the flags set just above, so any flag change must come before this call.
            mWeb.ininConfig(mWeb.config)
            mStateBarView = FvStateBar(ctx)
            mStateBarView.id = R.id.statebar
            mStateBarView.setBackgroundColor(App.getColor(R.color.back))
            mView.addView(mStateBarView)
            mView.addView(mWeb)
            (mWeb.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.statebar)
            return mView
        } catch (ex: Exception) {
            // Any failure while building the views shows the error layout instead.
            return View.inflate(inflater.context, R.layout.f_error, null) as TextView
        } finally {
            // Runs even after a failure, which is why startLoad checks that mWeb is initialized.
            startLoad()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // mWeb may never have been assigned if onCreateView threw before it.
        if(::mWeb.isInitialized) {
            mWeb.onKill()
        }
    }

    /**
     * Flattens an element into simple HTML. Headings become h3, p and figcaption keep only their
     * text, a and img keep their full markup, and other tags recurse inside a div. Example: div
     * containing p "A", an empty span and a div with an img gives "<p>A</p><div><img …></div>".
     */
    fun childrenToHtml(e: Element): String {
        var sb = ""
        if(e.children().size == 0) {
            // A leaf gives its trimmed text only, with no tag around it.
            return e.text().trim()
        }
        for(e1 in e.children()) {
            val htm = when(e1.tagName().toLowerCase(Locale.getDefault())) {
                "h1","h2","h3","h4","h5"-> "<h3>" + e1.text().trim() + "</h3>"
                "a"-> "" + e1
                "img"-> "" + e1
                "p"-> "<p>" + e1.text().trim() + "</p>"
                "figcaption"-> "<figcaption>" + e1.text().trim() + "</figcaption>"
                else-> {
                    // Skips wrappers that have no text and no image, so empty layout blocks add
                    // nothing.
                    if(e1.text().trim().isEmpty() && e1.select("img").size <= 0) {
                        continue
                    }
                    "<div>" + childrenToHtml(e1) + "</div>"
                }
            }

            sb += htm
        }
        return sb
    }

    /**
     * Returns the HTML of the first selector whose match gives non-blank text. Blank selectors are
     * skipped, and if nothing matches, the receiver's own children are used.
     */
    fun Element.selectFirstText(vararg sels : String) : String {
        for(sel in sels) {
            if(!StringUtils.isEmpty(sel)) {
                val e1 = selectFirst(sel)
                if(e1 != null) {
                    val text = childrenToHtml(e1)
                    if (text.trim().isNotEmpty()) return text
                }
            }
        }
        return childrenToHtml(this)
    }

    fun startLoad() {
        val url = arguments?.getString("page")
        // Nothing is loaded unless the "page" argument is set, but upUi still runs.
        if(!StringUtils.isEmpty(url)) {
            App.withBrowserTab { fp0: Fp ->
                var w = arguments?.getString("url")
                if(arguments == null || w == null) {
                    // With no "url" argument, the base URL is read from the matching page in the
                    // current browser tab, then from a fixed default.
                    w = fp0.getCurrentWp()?.findPage(url!!)?.getPageContent("url")
                    if(w == null) w = "http://www.homepage.example"
                }
                var html = FileUtils.readAsset(App.getContext(), "reader/index.html") ?: ""
                val heads = ""
                val body = ""
                // Both placeholders are replaced with empty strings, so the template starts with
                // no head or body content.
                html = html.replace("##head##", heads).replace("##body##", body)
                // Using the article's URL as base lets relative links and images in the content
                // resolve against it.
                if(::mWeb.isInitialized) mWeb.loadDataWithBaseURL(w, html, "text/html", "UTF-8", null)
            }
        }
        upUi()
    }
    lateinit var mStateBarView: FvStateBar

    override fun onPause() {
        super.onPause()
        if(::mWeb.isInitialized) mWeb.onPause()
    }

    override fun onReload() {
        super.onReload()
        // Must be cleared before startLoad so the next load runs extraction again.
        contentLoaded = false
        startLoad()
    }

    override fun onResume() {
        super.onResume()
        if(::mWeb.isInitialized) mWeb.onResume()
    }
    /**
     * Android calls these bridge methods on a background thread, not the main thread.
     */
    inner class WebMx2 {

        @JavascriptInterface
        fun goNext() {
        }

        @JavascriptInterface
        fun goPrev() {
        }

        @JavascriptInterface
        fun upHeadColor(color: String) {
            App.withBrowserTab { fp: Fp ->
                try {
                    // A colour that cannot be parsed is ignored, and the header keeps its current
                    // colour.
                    val headColor = ColorUtils.parseColor(color).toInt()
                    mStateBarView.setBackgroundColor(headColor)
                    PAGE_COLOR_HEADER = headColor
                    fp.updatePage(this@ReaderPage)
                } catch (ex: Exception) {
                }
            }
        }

        @JavascriptInterface
        fun getFontSize(): Int {
            try {
                return App.getContext()
                    .getSharedPreferences("conf_reader", Context.MODE_PRIVATE)
                    .getInt("fontSize", 16)
            } catch (ex: Exception) {
                // A stored value that cannot be read is removed, so later reads fall back to 16.
                App.getContext()
                    .getSharedPreferences("conf_reader", Context.MODE_PRIVATE).edit().remove(
                        "fontSize").apply()
            }
            return 16
        }


        @JavascriptInterface
        fun upFontSize(int: Int) {
            try {
                App.getContext()
                    .getSharedPreferences("conf_reader", Context.MODE_PRIVATE)
                    .edit().putInt(
                        "fontSize", int).apply()
            } catch (ex: Exception) {
                App.getContext()
                    .getSharedPreferences("conf_reader", Context.MODE_PRIVATE).edit().remove(
                        "fontSize").apply()
            }
        }

        @JavascriptInterface
        fun get0(url: String?): String? {
            if (url == null) return null
            try {
                // Fetches the URL with a 10-second timeout and returns the parsed document as
                // HTML, or null on any error.
                val g = Jsoup.connect(url).timeout(10000)
                g.header("Accept", "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8")
                g.userAgent(AppData.webviewDefaultUa)
                g.ignoreContentType(true)
                val html = g.get()


                return html.html()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }


        @JavascriptInterface
        fun getVar(varSign: String): String? {
            return ""
        }

        @JavascriptInterface
        fun get1(url: String?): String? {
            // A null URL is passed on as an empty string.
            return NetUtils.fetchHtml(url?:"")
        }

        @JavascriptInterface
        fun getContent(): String {
            return content
        }

        // Request options parsed from the JSON passed in by the page script
        inner class RequestOptions {
            var url: String? = null
            /**
             * Headers come from the JSON key "a", e.g. {"url":"…","a":{"Referer":"…"}}.
             */
            @SerializedName("a")
            var headers: MutableMap<String, String>? = null
        }

        @JavascriptInterface
        fun getHttp(rStr: String?): String {
            if(rStr == null || rStr.isEmpty() || rStr.replace("\\s","").isEmpty()) return ""
            // Text starting with "http" is fetched as a plain URL; anything else is parsed as
            // RequestOptions JSON.
            if(rStr.startsWith("http")) {
                return NetUtils.fetchHtml(rStr) ?: ""
            }
            try {
                val gson = Gson()
                val options = gson.fromJson(rStr, RequestOptions::class.java)
                // The default User-Agent is added only when no headers are given; a supplied
                // header map is sent as it is.
                if(options.headers == null) {
                    options.headers = HashMap()
                    options.headers!!["User-Agent"] = AppData.webviewDefaultUa
                }
                val r = Request.Builder().url(options.url!!).headers(options.headers!!.toHeaders()).build()
                // Runs the request synchronously; bad JSON, a missing url or a network error all
                // end in "".
                return NetUtils.getClient().newCall(r).execute().body!!.string()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        @JavascriptInterface
        fun e2Rex(code: String, rule: String): String {
            // Passes the code and rule to RuleEngine.evaluateFirst with the last two arguments
            // left null.
            return RuleEngine.evaluateFirst(
                code,
                rule,
                null,
                null
            )
        }
    }

    override fun sendSign(sign: String) {
        super.sendSign(sign)
    }
}
