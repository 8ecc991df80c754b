/*
 * Looks up the add image and the complete and cancel text views in root once the UDialog exists.
 * It passes them, with root and the dialog, to callback, which does all their wiring.
 */
package cn.obsavan.apps.utils

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.obsavan.jusou.R
import cn.obsavan.utils.UDialog

internal class DialogAButtonsLambda(
    private val callback: (View, Dialog, ImageView, TextView, TextView) -> Unit,
    private val root: View
) : (UDialog.TouchDismissDialog) -> Unit {
    override operator fun invoke(dialog: UDialog.TouchDismissDialog) {
        val btnAdd = root.findViewById<ImageView>(R.id.btnAdd)
        val btnComplete = root.findViewById<TextView>(R.id.btnComplete)
        val btnCancel = root.findViewById<TextView>(R.id.btnCancel)
        callback(root, dialog, btnAdd, btnComplete, btnCancel)
    }
}
