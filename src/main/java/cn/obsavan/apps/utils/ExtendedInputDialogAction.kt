package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.CheckBox
import app.tasks.HostContext
import cn.obsavan.apps.utils.PutDialogClickListener.Companion.fieldText
import cn.obsavan.jusou.R

/**
 * The buttons of ExtendedInputDialog's dialog: btn0 hands the four texts and the check box on, btn1
 * only closes it.
 */
class ExtendedInputDialogAction(
    private val v: View,
    private val ctx: HostContext,
    private val listener: (String, String, String, String, Boolean) -> Unit
) : (Dialog, Activity) -> Unit {

    override fun invoke(dialog: Dialog, activity: Activity) {
        v.findViewById<View>(R.id.btn0).setOnClickListener {
            dialog.dismiss()
            listener(fieldText(v, R.id.ft0), fieldText(v, R.id.ft1), fieldText(v, R.id.ft2), fieldText(v, R.id.ft3),
                v.findViewById<CheckBox>(R.id.check).isChecked)
        }
        v.findViewById<View>(R.id.btn1).setOnClickListener { dialog.dismiss() }
    }
}
