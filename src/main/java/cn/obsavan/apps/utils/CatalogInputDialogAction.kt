/*
 * Wires the confirm and cancel buttons of the folder input dialog once the dialog exists, since
 * both handlers need the Dialog to close it. Cancel gets a ColorPickerClickListener built with the
 * host, the dialog and 0. Confirm hides the keyboard, dismisses, and hands the listener three
 * texts, the shared folder id, the folder text and the checkbox state. dismissOnClick is the
 * keyboard-then-dismiss pair on its own.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import app.tasks.HostContext
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/** 分类输入弹窗的确定、取消按钮事件 */
class CatalogInputDialogAction(private val btn1: TextView,
                             private val btn0: TextView,
                             private val hostContext: HostContext,
                             private val v: View,
                             private val listener: (String,
                             String, String, Int, String, Boolean) -> Unit,
                             private val mCatalogId: Ref.IntRef,
                             private val text_catalog: EditText,
                             private val checkAdd2Home: AppCompatCheckBox
) : Lambda<Unit>(2), (Dialog, Activity) -> Unit {
    override fun invoke(dlg: Dialog, act:Activity) {
        btn1.setOnClickListener(ColorPickerClickListener(hostContext, dlg,0))

        // The keyboard is hidden before dismissing. The fields are read after dismiss, and the
        // inflated views still hold their text then.
        btn0.setOnClickListener {
            DimenUtils.toggleKeyboard(hostContext, it, true)
            dlg.dismiss()

            // The three texts are looked up in the inflated root v at click time, so they hold
            // whatever was typed up to the tap.
            val td0 = v.findViewById<TextView>(R.id.td0)
            val td1 = v.findViewById<TextView>(R.id.td1)
            val td2 = v.findViewById<TextView>(R.id.td2)

            // The id comes from the shared ref, so it is the last folder the picker accepted.
            listener.invoke(td0.text.toString(), td1.text.toString(), td2.text.toString(),
                    mCatalogId.element, text_catalog.text.toString(), checkAdd2Home.isChecked)

        }
    }

    companion object {
        @JvmStatic
        fun dismissOnClick(hostContext: HostContext, dlg: Dialog, it: View) {
            DimenUtils.toggleKeyboard(hostContext, it, true)
            dlg.dismiss()
        }
    }
}
