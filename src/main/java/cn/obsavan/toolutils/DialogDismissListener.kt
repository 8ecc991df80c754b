/*
 * On dismiss, clears FLAG_ALT_FOCUSABLE_IM on the window of the dialog given at construction, not
 * the argument.
 */
package cn.obsavan.toolutils

import android.app.Dialog
import android.content.DialogInterface
import android.view.WindowManager

class DialogDismissListener(private val dialog: Dialog) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        this.dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }
}
