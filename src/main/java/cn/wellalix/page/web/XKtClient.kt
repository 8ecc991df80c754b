/*
 * Connects a com.tencent.smtt WebView to the owning WebKt in the same way as the android.webkit
 * client, sending page starts and new URLs to mWeb. Each resource request is checked against
 * WebUtils.matchLocalRes and then against mWeb.onLoadRes. An "nt" match or a true result from
 * onLoadRes blanks the request, and an "as" match serves a bundled asset as JavaScript. Anything
 * else returns null, so the SDK loads it normally. HTTP authentication asks for a name and
 * password in a dialog that cannot be cancelled.
 */
package cn.wellalix.page.web

import android.app.AlertDialog
import android.graphics.Bitmap
import android.os.Message
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import cn.obsavan.apps.App
import cn.obsavan.toolutils.StringUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebViewClient
import java.io.IOException

class XKtClient(val mWeb : WebKt) : WebViewClient() {
    /**
     * 获取本地资源文件
     */
    private fun getLocalResFile(url: String): WebResourceResponse? {
        if(StringUtils.isEmpty(url))return null
        var s = WebUtils.matchLocalRes(url) ?: return null
        // Only the "nt" and "as" prefixes are handled here. Any other match returns null, and the
        // request goes on to onLoadRes.
        return when(s.substring(0,2)){
            "nt" ->{
                WebResourceResponse(null,null, null)
            }
            "as" ->{
                // Characters after the third become the asset path, so "as:js/a.js" opens the
                // asset "js/a.js".
                getWebResourceResponse(s.substring(3))
            }
            else ->null
        }
    }


    /**
     * Assets are opened through mWeb.ctx and always labelled text/javascript in UTF-8. Only an
     * IOException, such as a missing file, is caught, and it gives null.
     */
    private fun getWebResourceResponse(url:String): WebResourceResponse? {
        try {
            val stream = mWeb.ctx.resources.assets.open(url)
            return WebResourceResponse("text/javascript", "UTF-8", stream)
        }catch (e:IOException){

        }
        return null
    }

    override fun onFormResubmission(
        webView: com.tencent.smtt.sdk.WebView?,
        dontResend: Message?,
        resend: Message?
    ) {
        super.onFormResubmission(webView, dontResend, resend)
    }

    override fun onPageStarted(
        webView: com.tencent.smtt.sdk.WebView?,
        loadUrl: String?,
        favicon: Bitmap?
    ) {

        super.onPageStarted(webView, loadUrl, favicon)
        // super runs first, and then WebKt is told that a load has begun.
        mWeb.onLoadStart()
    }

    override fun onReceivedError(
        webView: com.tencent.smtt.sdk.WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {


        super.onReceivedError(webView, request, error)
    }

    override fun onReceivedHttpAuthRequest(
        view: com.tencent.smtt.sdk.WebView?,
        handler: HttpAuthHandler,
        host: String?,
        realm: String?
    ) {
        // The dialog is built with the activity supplied by App.runWithActivity, and the password
        // field masks what is typed.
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

            // Confirm passes both entered fields to the handler. Cancel rejects the challenge and
            // stops loading, and the dialog is shown only when a WebView is present.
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
        view: com.tencent.smtt.sdk.WebView?,
        realm: String?,
        account: String?,
        arg: String?
    ) {
        super.onReceivedLoginRequest(view, realm, account, arg)
    }

    override fun shouldInterceptRequest(
        webview: com.tencent.smtt.sdk.WebView?,
        metaRequest: WebResourceRequest
    ): WebResourceResponse? {
        System.currentTimeMillis()
        val url = metaRequest.url.toString()
        var res = getLocalResFile(url)
        if (res != null) {
            return res
        }

        // When nothing matches locally, a true result from onLoadRes replaces the fetch with an
        // empty response.
        if(mWeb.onLoadRes(url,metaRequest.requestHeaders)){
            return WebResourceResponse(null, null, null)
        }

        // Returning null instead of calling super hands the request back to the SDK for normal
        // loading.
        return null
    }

    override fun shouldOverrideUrlLoading(
        view: com.tencent.smtt.sdk.WebView?,
        request: WebResourceRequest
    ): Boolean {
        // A true result from WebKt.onNewUrl means the WebView does not load the URL itself.
        return mWeb.onNewUrl(request.url.toString(), request)
    }

    override fun shouldOverrideUrlLoading(
        view: com.tencent.smtt.sdk.WebView?,
        url: String?
    ): Boolean {

        // A null URL is forwarded as "" with no request object.
        return mWeb.onNewUrl(url ?: "", null)
    }
}
