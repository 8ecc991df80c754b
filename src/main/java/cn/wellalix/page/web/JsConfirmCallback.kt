package cn.wellalix.page.web

import android.app.AlertDialog
import android.webkit.JsResult
import app.tasks.HostContext
import cn.obsavan.apps.App
import cn.obsavan.jusou.R

/**
 * The page's confirm(): OK confirms, cancel or dismissing cancels, so the script is never left
 * waiting.
 */
internal class JsConfirmCallback(private val message: String?, private val result: JsResult?) : (HostContext) -> Unit {
    override fun invoke(ctx: HostContext) {
        AlertDialog.Builder(ctx)
            .setMessage(message ?: "")
            .setPositiveButton(App.getStringRes(R.string.确定)) { _, _ -> result?.confirm() }
            .setNegativeButton(App.getStringRes(R.string.取消)) { _, _ -> result?.cancel() }
            .setOnCancelListener { result?.cancel() }
            .create().show()
    }
}
