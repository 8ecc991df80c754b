package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import app.tasks.HostContext
import cn.obsavan.jusou.R

/**
 * The buttons of the four-field input dialog: btn0 hands the four texts on, btn1 only closes it.
 */
internal class PutDialogClickListener(
    private val root: View,
    private val ctx: HostContext,
    private val listener: (String, String, String, String) -> Unit
) : (Dialog, Activity) -> Unit {

    override fun invoke(dialog: Dialog, activity: Activity) {
        root.findViewById<View>(R.id.btn0).setOnClickListener {
            dialog.dismiss()
            listener(fieldText(root, R.id.ft0), fieldText(root, R.id.ft1), fieldText(root, R.id.ft2), fieldText(root, R.id.ft3))
        }
        root.findViewById<View>(R.id.btn1).setOnClickListener { dialog.dismiss() }
    }

    companion object {
        /** The text of a labelled field's edit box (its child 1), "" when it has none. */
        fun fieldText(root: View, id: Int): String {
            val ft = root.findViewById<android.view.ViewGroup>(id) ?: return ""
            return (if (ft.childCount > 1) ft.getChildAt(1) as? TextView else null)?.text?.toString() ?: ""
        }
    }
}
