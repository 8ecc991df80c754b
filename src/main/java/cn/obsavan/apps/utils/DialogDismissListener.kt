/*
 * On dismiss, clears the alternate-focusable-IME flag on the window of the dialog given to the
 * constructor, not the one passed to the callback.
 */
package cn.obsavan.apps.utils

import android.app.Dialog
import android.content.DialogInterface
import android.view.WindowManager

class DialogDismissListener(val dialog: Dialog) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        this.dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }
}
