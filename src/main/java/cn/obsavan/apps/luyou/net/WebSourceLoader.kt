/*
 * Loads pages in a WebView it owns to capture their HTML source. The constructor configures the
 * view, registers SourceBridge as local_obj and installs LoaderWebViewClient, which calls back
 * into isHttp and resultCallback. Captured markup arrives with code 0, and load errors arrive with
 * the WebView error code and empty text.
 */
package cn.obsavan.apps.luyou.net

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import cn.obsavan.toolutils.StringUtils
import java.util.regex.Pattern

/**
 * Every call in this code passes null for the map argument.
 */
class WebSourceLoader(context: Context, val resultCallback: (Int, String, Map<String, String>?) -> Unit ) {

    var webView = WebView(context)

    init {
        webView.settings.apply {
            javaScriptEnabled = true //支持执行js脚本
            domStorageEnabled = true //启用或禁用DOM缓存,默认是false
            blockNetworkImage = true //不加载网络图片

            webView.addJavascriptInterface(SourceBridge(),"local_obj");
            loadWithOverviewMode = true //页面自适应屏幕
            // 禁用本地文件
            allowFileAccess = false
            cacheMode = WebSettings.LOAD_NO_CACHE //不使用缓存
            setSupportMultipleWindows(true) //多窗口
            pluginState = WebSettings.PluginState.ON//启用插件
        }
        webView.webChromeClient = ChromeClient()
        webView.webViewClient = LoaderWebViewClient(this)
    }

    // 判断链接的协议是否为 http 或 https
    fun isHttp(url: String?): Boolean {
        var scheme: String? = if (StringUtils.isEmpty(url)) null else StringUtils.substringBeforeFirst(url, ":")
        if (scheme == null || scheme.contains("/") || scheme.contains("?") || scheme.contains("=") || scheme.contains(".")) {
            scheme = ""
        }
        if (scheme == "https?") return true
        try {
            if (!StringUtils.isEmpty(scheme) && !StringUtils.isEmpty("https?")) {
                return Pattern.compile("https?", Pattern.CASE_INSENSITIVE).matcher(scheme).find()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    inner class SourceBridge {
        @JavascriptInterface
        fun showSource(html:String){
            // JavascriptInterface methods run on a WebView background thread, so resultCallback is
            // invoked off the main thread here.
            resultCallback.invoke(0,html,null)
        }
    }

    inner class ChromeClient:WebChromeClient(){

        override fun onProgressChanged(view: WebView, newProgress: Int) {
        }

        override fun onReceivedTitle(view: WebView, title: String) {

        }
    }

}
