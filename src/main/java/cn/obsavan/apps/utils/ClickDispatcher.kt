package cn.obsavan.apps.utils

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import app.tasks.HostContext
import kotlin.jvm.internal.Ref

/**
 * One listener serving three click handlers chosen by mode: 1 runs put, 0 runs input catalog, and
 * any other value runs install check.
 */
class ClickDispatcher : View.OnClickListener {

    val mode: Int
    val second: Any
    val third: Any
    val first: Any
    val fourth: Any

    /**
     * Argument types must fit the handler that mode selects; a mismatch shows up as a
     * ClassCastException only when the view is clicked.
     */
    constructor(first: Any, second: Any, third: Any, view: TextView, mode: Int) {
        this.mode = mode
        this.first = first
        this.second = second
        this.third = third
        this.fourth = view
    }

    /**
     * Always mode 1. The callback is stored in first and the host in second.
     */
    constructor(host: HostContext, dialog: Dialog, callback: (Any?, Any?, Any?, Any?) -> Unit, view: View) {
        this.mode = 1
        this.second = host
        this.third = dialog
        this.first = callback
        this.fourth = view
    }

    override fun onClick(v: View) {
        when (mode) {
            1 -> `DiaUtils$put$2$1`.putClick(second as HostContext, third as Dialog, first as (Any?, Any?, Any?, Any?) -> Unit, fourth as View, v)
            0 -> `DiaUtils$input_catalog$1`.inputCatalogClick(
                first as (Any?, Any?, Any?, Any?) -> Unit,
                second as FloatLabeledEditText,
                third as Ref.IntRef,
                fourth as EditText,
                v
            )
            else -> {
                `ExtendUtils$installCheck$1$1`.installCheckClick(
                    first as Dialog,
                    second as KuoZhanSql,
                    third as (Any?, Any?) -> Unit,
                    fourth as AppCompatCheckBox,
                    v
                )
            }
        }
    }
}
