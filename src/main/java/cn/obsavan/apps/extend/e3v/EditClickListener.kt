package cn.obsavan.apps.extend.e3v

import android.app.Activity
import android.app.Dialog
import android.view.View

/**
 * Click handler picked by kind. Kind 4 is "No" on the first-run terms dialog: the dialog closes
 * and the app leaves, since it is not used without consent.
 */
class EditClickListener(private val owner: Any, private val other: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            4 -> {
                (owner as Dialog).dismiss()
                (other as Activity).finish()
            }
        }
    }
}
