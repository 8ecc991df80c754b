/*
 * Steers a WebSourceLoader's WebView: only http or https links load in place, and css and ico
 * requests get empty bodies. Each finished page runs script that sends its markup to the loader's
 * bridge, while load errors reach the same result callback.
 */
package cn.obsavan.apps.luyou.net

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.obsavan.utils.UrlHelper
import java.io.ByteArrayInputStream

class LoaderWebViewClient(val loader:WebSourceLoader):WebViewClient() {

    override fun onReceivedError( view: WebView,  errorCode: Int, description: String, failingUrl: String) {
        loader.resultCallback.invoke(errorCode,"",null)
    }

    override fun shouldOverrideUrlLoading(view: WebView,url: String?): Boolean {
        // Returning true cancels the load, so a link whose scheme isHttp rejects is not followed.
        return !loader.isHttp(url)
    }

    override fun shouldInterceptRequest(view: WebView,request: WebResourceRequest): WebResourceResponse? {
        val suffix = UrlHelper.getFileSuffix(request.url.toString())
        // An empty text/plain response replaces stylesheets and icons, so they are never fetched.
        if(suffix =="css" ||suffix == "ico") return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldInterceptRequest(view: WebView,url: String?): WebResourceResponse? {
        return super.shouldInterceptRequest(view, url)
    }

    override fun onPageStarted(view: WebView,url: String?,favicon: Bitmap?) {
        //网页开始加载
    }

    override fun onPageFinished(view: WebView,url: String?) {
        // local_obj is the SourceBridge that WebSourceLoader registers; innerHTML of the html
        // element leaves out the html tag itself.
        view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);")
        super.onPageFinished(view, url)
    }

}
