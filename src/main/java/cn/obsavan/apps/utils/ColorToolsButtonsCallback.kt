/*
 * Wires the cancel and complete buttons of an inflated color picker view once its dialog exists;
 * both close the dialog, and only complete passes a color on.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import cn.obsavan.jusou.R
import kotlin.jvm.internal.Ref

class ColorToolsButtonsCallback(private val view: View, private val listener: (Int) -> Unit, private val color: Ref.IntRef) :
    (Dialog, Activity) -> Unit {
    override fun invoke(dialog: Dialog, ctx: Activity) {
        val btnCancel = view.findViewById<View>(R.id.btnCancel)
        btnCancel.setOnClickListener { dialog.dismiss() }

        val btnComplete = view.findViewById<View>(R.id.btnComplete)
        btnComplete.setOnClickListener {
            dialog.dismiss()
            // The shared IntRef is read at click time, so the listener gets whatever the picker
            // last stored there, not the value it held when the buttons were wired.
            listener.invoke(color.element)
        }
    }

}
