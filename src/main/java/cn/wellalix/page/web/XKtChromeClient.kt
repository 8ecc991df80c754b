/*
 * Forwards X5 chrome events to its WebKt: progress drives the page's start and completion steps on
 * the app's fixed thread, titles reach the event listener on the UI thread, and full-screen video
 * goes into the app's full-screen host.
 */
package cn.wellalix.page.web

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.luyou.PageMg
import cn.wellalix.frame.view.WebwebVideoView
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

/**
 * The X5 web view's chrome client, reporting to its WebKt as MVueChromeClient does for the system
 * web view: load progress, title and full-screen video.
 */
class XKtChromeClient(var mWeb: WebKt) : WebChromeClient() {
    private var nCallback: IX5WebChromeClient.CustomViewCallback? = null

    override fun onProgressChanged(view: WebView?, progress: Int) {
        super.onProgressChanged(view, progress)
        if (mWeb.webData.progress == progress) return
        App.runOnFixedThread {
            // The start goes out at the first report of 20 or more while loadStartSent is unset; a
            // page whose state is not ready only gets its state script.
            if (!mWeb.webData.loadStartSent && progress >= 20) {
                mWeb.webData.loadStartSent = true
                if (mWeb.webData.state == PageState.ready) mWeb.onLoadStart() else mWeb.putStateScript()
            }
            mWeb.nEventListener?.onProgressChanged(view, progress)
            if (progress >= 100 && mWeb.webData.state != PageState.complete) mWeb.onLoadComplete()
        }
        mWeb.webData.progress = progress
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        App.runOnUi {
            mWeb.nEventListener?.onReceivedTitle(title ?: "", mWeb.getUrl())
        }
    }

    override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
        // A request while a full-screen view is shown closes that view instead of opening another.
        if (PageMg.fullScreenView != null) {
            PageMg.closeFullScreen()
            return
        }
        nCallback = callback
        val mv = WebwebVideoView(view!!.context)
        mv.attachWeb(mWeb, view)
        PageMg.setFullScreen(mv, true) {
            // X5 is told its custom view is hidden only when the host reports false.
            if (!it) nCallback?.onCustomViewHidden()
        }
    }

    override fun onHideCustomView() {
        PageMg.closeFullScreen()
        nCallback = null
    }
}
