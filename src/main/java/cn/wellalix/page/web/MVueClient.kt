/*
 * Routes an android.webkit WebView's events to the owning WebKt, which receives page starts, page
 * finishes and new URLs. Each resource request is first checked with WebUtils.matchLocalRes, and a
 * match either blanks the request or serves a JavaScript or CSS asset. Without a match,
 * mWeb.onLoadRes may blank the request, and only after that does default loading apply. HTTP
 * authentication asks for a name and password in a dialog.
 */
package cn.wellalix.page.web

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Message
import android.text.InputType
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.LinearLayout
import cn.obsavan.apps.App
import cn.obsavan.toolutils.StringUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils

class MVueClient(val mWeb : WebKt) : WebViewClient() {

    var enableSSLSafeCheup = true
    /**
     * webkit版本获取本地资源文件
     */
    private fun getLocalResFile(url: String): WebResourceResponse? {
        // An empty URL never reaches the matcher, so no local response is returned for it.
        if(StringUtils.isEmpty(url))return null
        var s = WebUtils.matchLocalRes(url) ?: return null
        // The first two characters of the match choose the action, and everything after the third
        // character is the asset path. For example, a match of "as:js/a.js" opens the asset
        // "js/a.js" as text/javascript.
        return when(s.substring(0,2)){
            "nt" ->{
                // This response has no MIME type, encoding or data, and the WebView takes it in
                // place of fetching the resource.
                WebResourceResponse(null,null, null)
            }
            "as" ->{
                getWebResourceResponse(s.substring(3),"text/javascript")
            }
            "ax" ->{
                getWebResourceResponse(s.substring(3),"text/css")
            }
            else ->null
        }
    }


    /**
     * Wraps the opened asset stream as UTF-8 content of the given type. Any exception, such as a
     * missing asset, gives null, and shouldInterceptRequest then falls through to onLoadRes.
     */
    private fun getWebResourceResponse(url:String,type:String): WebResourceResponse? {
        try {
            val stream = App.getContext().resources.assets.open(url)
            return when{
                else -> WebResourceResponse(type, "UTF-8", stream)

            }
        }catch (e:Exception){

        }

        return null
    }

    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        super.onFormResubmission(view, dontResend, resend)
    }

    override fun onLoadResource(view: WebView?, url: String?) {
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
        super.onPageCommitVisible(view, url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // The listener call is handed to App.post instead of being run inline. Nothing happens
        // when nEventListener is null, and a null URL is passed on as "".
        App.post {
            mWeb.nEventListener?.onFinished(view, url ?: "")
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        mWeb.onLoadStart()
    }

    override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
        super.onReceivedClientCertRequest(view, request)
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView?,
        handler: HttpAuthHandler,
        host: String?,
        realm: String?
    ) {
        // The dialog needs an Activity context, so it is built inside App.runWithActivity with the
        // activity that call provides.
        App.runWithActivity {
            val name = EditText(it)
            name.setHint("名称")
            val pw = EditText(it)
            pw.setHint("密码")
            pw.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            val layout = LinearLayout(it)
            layout.orientation = LinearLayout.VERTICAL
            layout.addView(name)
            layout.addView(pw)

            // The dialog cannot be cancelled, so only a button closes it. Confirm passes the
            // entered name and password to the handler, and cancel rejects the challenge and stops
            // the page load.
            val builder = AlertDialog.Builder(it)
                .setTitle("登录")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("确定") { dialog, which ->
                    handler.proceed(
                        name.text.toString(),
                        pw.text.toString()
                    )
                    dialog.dismiss()
                }
                .setNegativeButton("取消"){dialog, which ->
                    handler.cancel()
                    dialog.dismiss()
                    view!!.stopLoading()
                }
            if (view != null) {
                builder.show()
            }
        }
    }

    override fun onReceivedLoginRequest(
        view: WebView?,
        realm: String?,
        account: String?,
        args: String?
    ) {
        super.onReceivedLoginRequest(view, realm, account, args)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
        if(!enableSSLSafeCheup){
            handler.proceed()
        }else{
            handler.cancel()
        }
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // A local match takes priority, then WebKt may block the URL using its request headers,
        // and super is used only when both decline.
        val url = request.url.toString()

        var res = getLocalResFile(url)
        if (res != null) {
            return res
        }
        if (mWeb.onLoadRes(url,request.requestHeaders)) {
            return WebResourceResponse(null, null, null)
        }
        return super.shouldInterceptRequest(view, request)
    }

    @SuppressLint("RequiresFeature")
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest
    ): Boolean {
        // The Boolean returned by WebKt.onNewUrl is the decision, and true means the WebView does
        // not load the URL itself.
        return mWeb.onNewUrl(request.url.toString(), request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // This is the older String callback, so a null URL becomes "" and no request object is
        // passed on.
        return mWeb.onNewUrl(url ?: "", null)
    }
}
