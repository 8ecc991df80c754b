/*
 * Routes Handler messages to one of three owners, chosen by kind. For a tag group, it flags a UI
 * update and requests layout, or posts a TagViewGroupHandlerAction. For an attribute panel, it
 * reparses the current element. For a translation dialog, it restores the button label and shows
 * the result or an error. Every branch returns false, so the Handler's own handleMessage still
 * runs after this callback.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.os.Handler
import android.os.Message
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.evlayout.EvAttrPanelView
import cn.obsavan.jusou.R
import cn.obsavan.page.idia.FanyiDialog

// kind 0: owner is a JianTagViewGroup, 1: an EvAttrPanelView, otherwise a FanyiDialog
class TagHandlerCallback(private val owner: Any, private val kind: Int) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        when (kind) {
            0 -> {
                val target = owner as JianTagViewGroup
                when (msg.what) {
                    // These branches compare against the group's own what fields rather than
                    // constants; any other what value is ignored.
                    target.what_upui -> {
                        // data4UiIsUpdata is set before requestLayout so the coming layout pass sees
                        // it.
                        target.data4UiIsUpdata = true
                        target.requestLayout()
                    }
                    target.what_updatacallbak -> {
                        App.post(TagViewGroupHandlerAction(target))
                    }
                }
                return false
            }
            1 -> {
                val target = owner as EvAttrPanelView
                try {
                    // If curEv is null, nothing is called. Any exception thrown by repar is
                    // swallowed.
                    target.curEv?.repar()
                } catch (ignored: Exception) {
                }
                return false
            }
            else -> {
                val target = owner as FanyiDialog
                target.translateButton.text = App.getStringRes(R.string.翻译)
                // If what is -2, only a toast-style error echo is shown and resultView is left
                // unchanged. If what is 0, the first translation's dst is shown. Any other value
                // shows ":" plus the number plus error_msg, e.g. what 5 with error_msg "bad" gives
                // ":5bad". fanyiResult must be non-null in both display cases.
                if (msg.what == -2) {
                    App.echo(App.getStringRes(R.string.错误))
                } else {
                    target.resultView.text = if (msg.what == 0) {
                        target.fanyiResult!!.trans_result!![0].dst
                    } else {
                        (":" + msg.what + target.fanyiResult!!.error_msg).trimIndent()
                    }
                }
                return false
            }
        }
    }
}
