/*
 * Shows an AlertDialog whose message is text parsed as HTML. Its single 确定 button has an empty
 * handler, so tapping it only closes the dialog.
 */
package cn.obsavan.apps.utils

import android.app.AlertDialog
import android.text.Html

import cn.obsavan.apps.App
import cn.obsavan.jusou.R

import app.tasks.HostContext

/**
 * 单按钮文本弹窗
 */
internal class Text2Dialog(private val text: String) : (HostContext) -> Unit {
    override fun invoke(aty: HostContext) {
        AlertDialog.Builder(aty)
            .setMessage(Html.fromHtml(text))
            .setPositiveButton(App.getStringRes(R.string.确定)) { _, _ ->

            }
            .show()
    }
}
