/*
 * Connects a WebView's browser callbacks to the app's WebKt wrapper. It asks the user and the OS
 * for geolocation, camera, microphone and other web permissions, shows JavaScript alert, confirm
 * and prompt dialogs, and handles full-screen video, pop-up windows and file choosing. Geolocation
 * answers are stored per origin in GpsRecordSql, so later requests from that origin skip the
 * dialog. Other web permission requests go through the recursive getPw, which asks about one
 * resource at a time and adds each granted one to a shared list before a final callback runs.
 */
package cn.wellalix.page.web

import android.Manifest
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import cn.wellalix.frame.view.WebwebVideoView
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.sql.GpsRecordSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.DebugUtils
import cn.obsavan.utils.pw.Pw
import org.litepal.LitePal

class MVueChromeClient(var mWeb: WebKt) : WebChromeClient() {
    /**
     * Holds the callback from the latest onShowCustomView so the full-screen close handler can
     * tell the WebView the view was hidden.
     */
    private var nCallback: CustomViewCallback? = null
    override fun onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt()
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        if (origin != null && callback != null) {
            // Requests from these three search origins return without invoking the callback, so
            // they get neither a grant nor a denial here.
            if (origin == "https://m.baidu.com/" || origin.contains("cn.bing.com/search") || origin.contains(
                    "m.so.com"
                )
            ) return
            // Looks up a stored decision whose domain equals the full origin string.
            val t = LitePal.where("domain=?", origin).findFirst(GpsRecordSql::class.java)
            if (t != null) {
                // A stored denial is answered at once, and retain=true asks WebView to keep that
                // answer.
                if (!t.can) {
                    callback.invoke(origin, false, true)
                } else {
                    // A stored grant still needs the OS location permission. Pw calls mOn with
                    // whether ACCESS_FINE_LOCATION was granted. If it was not, only a message is
                    // shown and the callback is never invoked.
                    val mOn = { z: Boolean ->
                        if (!z) {
                            App.echo(App.getStringRes(R.string.没有位置权限))
                        } else {
                            callback.invoke(origin, z, true)
                        }
                    }
                    Pw(
                        mOn,
                        *arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                    )
                }
            } else {
                // With no stored record the user is asked; button index 0 means allow.
                DiaUtils.showTextWithButtons(
                    "$origin\u8BF7\u6C42\u83B7\u53D6\u60A8\u7684\u5730\u5740\u4F4D\u7F6E",
                    "\u5141\u8BB8",
                    "\u62D2\u7EDD"
                ) {
                    if (it == 0) {
                        // After the OS answers, the result is saved under the page title, or under
                        // the origin when the title is null. It is saved as false when the OS
                        // refuses, so the next request from this origin goes straight to the
                        // stored path above.
                        val mOn: (Boolean) -> Unit = { z: Boolean ->
                            if (!z) {
                                App.echo(App.getStringRes(R.string.没有位置权限))
                            } else {
                                callback?.invoke(origin, z, true)
                            }
                            GpsRecordSql(mWeb.getTitle() ?: origin, origin, z).save()
                        }
                        Pw(
                            mOn,
                            *arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                        )
                    } else {
                        // A refusal in the dialog is answered and saved as false, so this origin
                        // is refused without asking from then on.
                        callback.invoke(origin, false, true)
                        GpsRecordSql(mWeb.getTitle() ?: origin, origin, false).save()
                    }
                }
            }
        }
    }

    /**
     * Drops nCallback after closing full screen so that a stale callback is not kept for the next
     * custom view.
     */
    override fun onHideCustomView() {
        PageMg.closeFullScreen()
        nCallback = null
    }

    /**
     * Uses the bundled image as the poster shown before a video plays, and falls back to the
     * default if decoding throws.
     */
    override fun getDefaultVideoPoster(): Bitmap? {
        return try {
            BitmapFactory.decodeResource(
                mWeb.ctx.resources,
                R.mipmap.baidi
            );
        } catch (e: Exception) {
            super.getDefaultVideoPoster()
        }
    }

    override fun onProgressChanged(view: WebView?, progress: Int) {
        super.onProgressChanged(view, progress)
        // A repeated progress value only refreshes the header colour and returns before the
        // load-start and listener steps. Listeners therefore get each change in value once.
        if (mWeb.webData.progress == progress) {
            App.runOnFixedThread {
                mWeb.getHeadColor()
            }
            return;
        }
        App.runOnFixedThread {
            // loadStartSent makes this step run once, at the first progress of 20 or more. Ready
            // pages get onLoadStart and all other states get putStateScript. The check runs inside
            // the queued task, not at call time.
            if (!mWeb.webData.loadStartSent && progress >= 20) {
                mWeb.webData.loadStartSent = true;
                if (mWeb.webData.state == PageState.ready) {
                    mWeb.onLoadStart()
                } else {
                    mWeb.putStateScript()
                }
            }
        }
        App.runOnFixedThread {
            mWeb.nEventListener?.onProgressChanged(view, progress)
        }
        App.runOnFixedThread(ProgressChangedTask(progress, this));
        // Stored after the tasks are queued; the next call compares against this value.
        mWeb.webData.progress = progress
    }

    override fun onRequestFocus(view: WebView?) {
        super.onRequestFocus(view)
    }

    override fun onShowCustomView(
        view: View?,
        callback: CustomViewCallback?
    ) {
        // If a view is already full screen, this request closes it and does not open a new one,
        // and the new callback is not saved.
        if (PageMg.fullScreenView != null) {
            PageMg.closeFullScreen()
            return
        }
        nCallback = callback
        val ctx = view!!.context
        val mv = WebwebVideoView(ctx)
        mv.attachWeb(mWeb, view)
        // When setFullScreen reports false, the WebView is told the custom view was hidden.
        PageMg.setFullScreen(mv, true) {
            if (!it) {
                nCallback?.onCustomViewHidden()
            }
        }
    }

    /**
     * Asks about one web permission resource and reports a single boolean. Camera and microphone
     * need both the dialog's allow (index 0) and the OS permission. Any other resource needs only
     * the dialog. Unlike geolocation, nothing is stored.
     */
    fun getPw(name: String, pw: String, callbak: (Boolean) -> Unit) {
        if (pw == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
            DiaUtils.showTextDialog(
                null,
                "$name 请求打开摄像头，是否允许？\n （为保护隐私，此操作不被记录，网页如需使用权限时必须再次提示允许或否）\n",
                "允许",
                "拒绝"
            ) {
                if (it == 0) {
                    val mOn = { z: Boolean ->
                        callbak.invoke(z)
                    }
                    Pw(
                        mOn,
                        *arrayOf(Manifest.permission.CAMERA)
                    )
                } else callbak.invoke(
                    false
                )
            }
        } else if (pw == PermissionRequest.RESOURCE_AUDIO_CAPTURE) {
            DiaUtils.showTextDialog(
                null,
                "$name 请求打开麦克风，是否允许？\n （为保护隐私，此操作不被记录，网页如需使用权限时必须再次提示允许或否）\n",
                "允许",
                "拒绝"
            ) {
                if (it == 0) {
                    val mOn = { z: Boolean ->
                        callbak.invoke(z)
                    }
                    Pw(
                        mOn,
                        *arrayOf(Manifest.permission.RECORD_AUDIO)
                    )
                } else callbak.invoke(
                    false
                )
            }
        } else {
            DiaUtils.showTextDialog(
                null,
                "$name 请求使用权限：$pw，是否允许？\n",
                "允许",
                "拒绝"
            ) {
                callbak.invoke(it == 0)
            }
        }
    }

    /**
     * Takes items from the front of res and asks about the next one only after the previous answer
     * arrives, adding granted ones to result. When res is empty, callbak runs. Because res is
     * emptied, callers pass a copy. Example: [video, audio] with video allowed and audio refused
     * leaves result=[video].
     */
    fun getPw(name: String, res: ArrayList<String>, result: ArrayList<String>, callbak: () -> Unit) {
        if (res.size > 0) {
            val v = res[0];
            res.removeAt(0);
            getPw(name, v) {
                if (it) {
                    result.add(v);
                }
                getPw(name, res, result, callbak);
            }
        } else {
            callbak.invoke();
        }
    }

    /**
     * 捕获控制台信息
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // Returning true marks the message as handled; it only goes to the debug log.
        DebugUtils.joinArgs("onConsoleMessage", consoleMessage?.message() ?: "");
        return true
    }

    override fun onCreateWindow(
        webView: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        // Builds a throwaway WebView for the pop-up and hands it back through the transport
        // message. Its client sends every navigation to mWeb.onNewUrl and cancels the load, so the
        // pop-up's page opens through mWeb instead.
        App.runWithActivity {
            val transport = resultMsg.obj as WebView.WebViewTransport
            val wv = WebView(it)
            wv.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    mWeb.onNewUrl(request.url.toString(), null)
                    return true;
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    mWeb.onNewUrl(url, null)
                    return true;
                }
            }
            transport.webView = wv
            resultMsg.sendToTarget();
        }
        return true
    }

    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        // An alert with this element text is confirmed silently, without a dialog.
        if (message != null && message.equals("[object HTMLDivElement]", ignoreCase = true)) {
            if (result != null) {
                result.confirm()
            }
        } else {
            App.runWithActivity {
                val mDialog = AlertDialog.Builder(it)
                mDialog.setMessage(message ?: "")
                mDialog.setPositiveButton(App.getStringRes(R.string.确定)) { _: DialogInterface?, _: Int -> result?.confirm() }
                // Cancelling the dialog also confirms, so the page's script is not left waiting.
                mDialog.setOnCancelListener { if (result != null) result.confirm() }
                val cr = mDialog.create()
                cr.show()
            }
        }
        return true
    }

    override fun onJsBeforeUnload(
        view: WebView?, url: String?, message: String?,
        result: JsResult?
    ): Boolean {
        // Leaving the page is always allowed without asking.
        result?.confirm();
        return true;
    }

    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        // Returning true means the page waits for JsConfirmCallback to answer result.
        App.runWithActivity(JsConfirmCallback(message, result));
        return true;
    }

    override fun onJsPrompt(
        view: WebView,
        url: String?,
        message: String,
        defaultValue: String,
        result: JsPromptResult
    ): Boolean {
        DiaUtils.showInputText(
            null,
            message,
            defaultValue,
            JsPromptCallback(result)
        );
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        if (request == null) return;
        // Passes a copy of the requested resources because getPw empties the list.
        // PermissionRequestCallback receives result after every resource has been asked about.
        val arr = request.resources;
        val list = arr.toList();
        val result = ArrayList<String>()
        val origin = request.origin.toString();
        getPw(origin, ArrayList<String>(list), result, PermissionRequestCallback(request, result))
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest?) {
        super.onPermissionRequestCanceled(request)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        //title为title,url为WebView的源页面
        App.runOnUi {
            // Posted to the UI thread. The url comes from mWeb rather than the view, and a null
            // title becomes an empty string.
            mWeb.nEventListener?.onReceivedTitle(title ?: "", mWeb.getUrl())
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Starts with the storage permission request. Returning true tells WebView this client has
        // taken the request, and filePathCallback is left to FileChooserCallback.
        Pw.requestFileReadWrite(FileChooserCallback(filePathCallback));
        return true;
    }
}
