/*
 * Follows the same flow as TextDialogTwoButtons, but the message is parsed with Html.fromHtml
 * first. bt0 reports 0 to listener, and bt1, when not null, adds a negative button that reports 1.
 */
package cn.obsavan.apps.utils

import android.app.AlertDialog
import android.text.Html

import app.tasks.HostContext

/**
 * 支持HTML的文本弹窗
 */
internal class TextHtmlDialog(
    private val name:String?,
    private val text:String?,
    private val bt0:String?,
    private val bt1:String?,
    private val listener: (Int) -> Unit
) : (HostContext) -> Unit {

    override fun invoke(aty: HostContext) {
        AlertDialog.Builder(aty)
            .also {
                if (name != null) {
                    it.setTitle(name)
                }
                it.setMessage(Html.fromHtml(text))
                    .setPositiveButton(bt0) { _, _ ->
                        listener.invoke(0)
                    }
                // A null bt1 leaves a single-button dialog.
                if(bt1!=null)
                    it.setNegativeButton(bt1) { _, _ ->
                        listener.invoke(1)
                    }
                it.show()
            }
    }

}
