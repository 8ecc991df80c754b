/*
 * Hosts an MWebKt web view inside a padded frame with a one-dp progress bar along the bottom,
 * configured from the "属性" object of mkv.obj. onInit reads that object, builds the web view with a
 * listener that forwards title, colour and progress changes, and installs a script bridge named
 * "m" for file, config and cache storage under directories keyed by mkv.data.taskId. Every bridge
 * method that takes a relative name passes it through resolveInside, which refuses names that land
 * outside the given base directory. The page under "地址" is loaded last, and relative addresses are
 * mapped into the extension's res folder.
 */
package cn.obsavan.apps.extend.mk._liu_lan_kuang

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.TextView

import cn.wellalix.page.web.c.WebMx
import cn.wellalix.page.web.c.WebResItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MkSourceData
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.page.web.mvue.MWebKt
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils

import listener.NEventListener

import com.blankj.utilcode.util.FileIOUtils

import java.io.File
import java.io.IOException

import org.json.JSONObject
import cn.obsavan.toolutils.ViewUtils

@SuppressLint("ViewConstructor")
class QvLiuLanKuang(context: Context, override val mkv: MkSourceData) : FrameLayout(context),MKV {
    override var ev = EVState()

    lateinit var webProgress:WebProgress

    /**
     * MD5 of "a" plus the current nanosecond clock, so each instance gets its own value, which is
     * passed to the MWebKt constructor.
     */
    val SIGN = DimenUtils.getMD5("a${System.nanoTime()}")

    var downX = 0f
    var downY = 0f
    /**
     * Stays null until onInit succeeds, so code outside onInit must tolerate a missing web view.
     */
    var webView: MWebKt? = null

    override fun onAddView(view: View) {}

    override fun onInit(isInit: Boolean) {

        // Without "属性" an error text is shown and onInit returns early, so no web view, progress
        // bar or bridge is ever created.
        val style2e = mkv.obj.getEONObj("属性") ?: run {
            val text = App.getStringRes(R.string.无效的页面配置)
            val view = View.inflate(context, R.layout.f_error, null) as TextView
            view.text = text
            addView(view)
            return
        }
        this.setPadding(ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5))

        val listener = object : NEventListener() {
            override fun onLoadResEnd(resItem: WebResItem, map: Map<String, String>?) {
            }
            // Only colour changes of type 0 are forwarded, as an index change, and only inside
            // App.withBrowserTab.
            override fun colorChanged(type: Int, color: Int) {
                App.withBrowserTab {
                    if(type==0){
                        mkv.listener?.onIndexChanged(color)
                    }
                }
            }

            override fun onOpenThireApp(url: String) {}
            override fun scroll(x: Float, y: Float) {}
            override fun scrollToTop() {}
            override fun onFinished(view: View?, url: String?) {}
            override fun onStart() {}
            override fun onInterceptAdSizeChange(size: Int) {}
            override fun openElementDebugMode(boolean: Boolean) {}

            override fun onReceivedTitle(title: String, url: String?)
            {
                mkv.listener?.onValueChanged(title)
            }
            // Reported progress is raised by 10 so the bar never looks idle, and anything above 90
            // jumps to 100; for example 45 shows 55, 91 shows 100.
            override fun onProgressChanged(webView: View?,progress: Int)
            {
                App.runWithActivity {
                    if (progress > 90) webProgress.progress = 100 else webProgress.progress = progress + 10
                }
            }
            // Each new URL is handed to Mg.openUrl with its referer and reported as handled by
            // returning true.
            override fun onNewUrl(view: View?,url: String,referer :String): Boolean
            {
                Mg.openUrl(url,referer)
                return true
            }
        }

        webView =
            MWebKt(context, listener,SIGN)
        // The flags are set on config before ininConfig receives it, so they must come first.
        webView!!.config.enableAdblock = false
        webView!!.config.enableJavascript = true
        webView!!.config.enableDownload = true
        webView!!.config.enableLM=false
        webView!!.config.enableNoPic = false
        webView!!.ininConfig(webView!!.config)
        this.addView(webView)

        // Added after the web view so it draws on top; the layoutParams cast works only because
        // addView has already given it FrameLayout parameters.
        webProgress = WebProgress(context, null)
        addView(webProgress)
        webProgress.run {
            (layoutParams as LayoutParams).apply {
                width = FrameLayout.LayoutParams.MATCH_PARENT
                height = ViewUtils.dpToPx(1)
                gravity = Gravity.BOTTOM
            }
        }

        webView?.ininSetting()
        // 原生桥接
        webView?.webData?.webMx = object : WebMx(webView!!) {
            @JavascriptInterface
            fun readStr(fileName: String): String {
                // Network addresses skip the file store and are fetched through getWebCode
                // instead.
                if(fileName.startsWith("http://")||fileName.startsWith("https://")){
                    return getWebCode(fileName)
                }
                val pid = mkv.data.taskId
                var ret = ""
                if (fileName.isNotEmpty()) {
                    try {
                        // For example "a/b.txt" reads the extension's data/file/a/b.txt, while
                        // "../x" resolves outside that folder, gives null and returns an empty
                        // string; read errors also give an empty string.
                        val target = resolveInside(AppData.getExtensionDir(pid) + "data/file/", fileName)
                        if (target != null) {
                            ret = FileIOUtils.readFile2String(target)
                        }
                    } catch (e: Exception) {
                    }
                }
                return ret
            }

            @JavascriptInterface
            fun writeStr(fileName: String, value: String): Boolean {
                val pid = mkv.data.taskId
                var ret = false
                if (fileName.isNotEmpty()) {
                    val dir = AppData.getExtensionDir(pid)+"data/file/"
                    // A name that escapes data/file/ fails the write at once with false.
                    val target = resolveInside(dir, fileName) ?: return false
                    // The parent folder is created before writing so nested names like "a/b.txt"
                    // can be stored; the fallback path is used only if the canonical file has no
                    // parent.
                    val file = target.parentFile ?: File(StringUtils.substringBeforeLast(dir + fileName, "/"))
                    if (!file.exists()) {
                        file.mkdirs()
                    } else {
                        if (file.isDirectory) {
                        } else {
                        }
                    }
                    ret = FileIOUtils.writeFileFromString(target, value)
                }
                return ret
            }

            @JavascriptInterface
            fun getConfig(key: String): String {
                val pid = mkv.data.taskId
                var ret = ""
                // A missing file, invalid JSON or an absent key all end in the empty string.
                try {
                    val json = JSONObject(
                        FileIOUtils.readFile2String(
                            AppData.getExtensionDir(pid) + "data/config.json"
                        )
                    )
                    ret = json.getString(key)
                } catch (e: Exception) {
                }
                return ret
            }

            @JavascriptInterface
            fun setConfig(key: String, value: String): Boolean {
                val pid = mkv.data.taskId
                var ret = false
                try {
                    val path = AppData.getExtensionDir(pid) + "data/config.json"
                    var json: JSONObject
                    // An unreadable or invalid config starts over from an empty object, so the
                    // file written back then holds only this key.
                    try {
                        json = JSONObject(
                            FileIOUtils.readFile2String(path) ?: ""
                        )
                    } catch (e: Exception) {
                        json = JSONObject()
                    }
                    json.put(key, value)
                    // The data folder is created before writing, since the config file lives
                    // directly in it.
                    val dir = AppData.getExtensionDir(pid)+"data/"
                    val file = File(dir)
                    if (!file.exists()) {
                        file.mkdirs()
                    } else {
                        if (file.isDirectory) {
                        } else {
                        }
                    }
                    ret = FileIOUtils.writeFileFromString(
                        path,
                        json.toString()
                    )
                } catch (e: Exception) {
                }
                return ret
            }

            @JavascriptInterface
            fun getCache(key: String): String {
                val pid = mkv.data.taskId
                var ret = ""
                if (key.isNotEmpty()) {
                    // Cache lives outside the extension folder, in AppData.cacheDir under "qm_"
                    // plus the task id; the folder is created even on a read.
                    val dir =
                        AppData.cacheDir + "qm_" + pid + "/"
                    val file = File(dir)
                    if (!file.exists()) {
                        file.mkdirs()
                    } else {
                        if (file.isDirectory) {
                        } else {
                        }
                    }
                    val target = resolveInside(dir, key)
                    if (target != null) {
                        ret = FileIOUtils.readFile2String(target) ?: ""
                    }
                }
                return ret
            }

            @JavascriptInterface
            fun setCache(key: String, value: String) {
                val pid = mkv.data.taskId
                if (key != "") {
                    val dir =
                        AppData.cacheDir + "qm_" + pid + "/"
                    val file = File(dir)
                    if (!file.exists()) {
                        file.mkdirs()
                    } else {
                        if (file.isDirectory) {
                        } else {
                        }
                    }
                    // Keys that resolve outside the cache folder are silently ignored, and nothing
                    // reports whether the write succeeded.
                    val target = resolveInside(dir, key)
                    if (target != null) {
                        FileIOUtils.writeFileFromString(target, value)
                    }
                }
            }

            @JavascriptInterface
            fun getCode(code: String): String {
                val pid = mkv.data.taskId
                // Both getCode and getWebCode hand their argument unchanged to
                // ExtUtils.resolveNetItemJson.
                return ExtUtils.resolveNetItemJson(code)
            }

            @JavascriptInterface
            fun getWebCode(url: String): String {
                val pid = mkv.data.taskId
                return ExtUtils.resolveNetItemJson(url)
            }

            @JavascriptInterface
            fun allowSelectTextMode(boolean: Boolean) {
                // Only true has any effect; it clears the long-click listener.
                if(!boolean)return

                setOnLongClickListener(null)
                Handler(Looper.getMainLooper()).postDelayed({
                }, 1)
            }
        }
        // Registered under the name "m" before loadUrl, so the first loaded page can already call
        // the bridge.
        webView?.addJavascriptInterface(webView!!.webData.webMx!!, "m")

        // Without "地址" the web view stays blank.
        var url = style2e.getStr("地址")?:return

        if(url.startsWith("http://") || url.startsWith("file://") || url.startsWith("https://")){

        }else{
            webView?:return
            url = "file:///${AppData.getExtensionDir(mkv.data.taskId)}res/$url"
        }



        webView?.loadUrl(url)
    }

    /**
     * Both paths are canonicalised, so ".." and links are resolved before the check; a result
     * equal to the base itself also fails, since it must start with the base plus a separator. For
     * example dir ".../data/file/" with "../config.json" gives ".../data/config.json" and returns
     * null. An IOException also gives null.
     */
    private fun resolveInside(dir: String, name: String): File? {
        return try {
            val base = File(dir).canonicalFile
            val file = File(dir + name).canonicalFile
            if (file.path.startsWith(base.path + File.separator)) file else null
        } catch (e: IOException) {
            null
        }
    }

    override fun setItemInfo(l: Long, parserFilePath: String) {}

    /**
     * This module keeps no record and always returns null.
     */
    override val record get(): EONObj? = null

    override val typeName get(): String = "浏览器模块"

    override fun ininRecord(obj: EONObj?) {}

    /**
     * Always returns false.
     */
    override fun onBack(): Boolean = false

    override fun onInitView(obj: EONObj?) {}

    /**
     * The frame itself is the view handed out for this module.
     */
    override fun v(): View = this

}
