/*
 * Closes the wrapped UDialog's inner dialog whenever a touch lands outside this dialog.
 */
package cn.obsavan.utils

import android.app.Activity
import cn.obsavan.jusou.R

class DialogDismissAction(val dialog: UDialog, activity : Activity) : UDialog.TouchDismissDialog(activity, R.style.Theme_Light_Dialog) {

    override fun onOutsideTouch() {
        dialog.dialog!!.dismiss()
    }

}
