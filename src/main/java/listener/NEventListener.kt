package listener

import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import cn.wellalix.page.web.c.WebResItem

/**
 * What a web view reports to the page that holds it. Every event does nothing unless overridden;
 * onNewUrl and onLoadRes return false, letting the web view load.
 */
open class NEventListener {
    open fun onStart() {}
    open fun onLoadStart() {}
    open fun onLoadBodyEnd() {}
    open fun onLoadComplete() {}
    open fun onFinished(view: View?, url: String?) {}
    open fun onProgressChanged(view: View?, progress: Int) {}
    open fun onReceivedTitle(title: String, url: String?) {}
    open fun onReceivedError(view: View?, request: WebResourceRequest?, error: WebResourceError?) {}

    /** True when the page takes over this navigation. */
    open fun onNewUrl(view: View?, url: String, referer: String): Boolean = false

    /** True to block the resource. */
    open fun onLoadRes(url: String): Boolean = false
    open fun onLoadResEnd(resItem: WebResItem, headers: Map<String, String>?) {}
    open fun onOpenThireApp(url: String) {}
    open fun onInterceptAdSizeChange(size: Int) {}
    open fun openElementDebugMode(open: Boolean) {}
    open fun openAdblockMode(open: Boolean) {}
    open fun scroll(x: Float, y: Float) {}
    open fun scrollToTop() {}
    open fun colorChanged(type: Int, color: Int) {}
}
