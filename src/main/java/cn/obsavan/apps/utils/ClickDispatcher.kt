/*
 * Routes a click to a static handler chosen by an integer mode, keeping four untyped arguments
 * that are cast back to their real types only when the click arrives. Mode 0 calls
 * CatalogInputDialog.onCatalogClick, and any other mode ignores the click.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import kotlin.jvm.internal.Ref

/**
 * The folder field of CatalogInputDialog's dialog (mode 0) opens the folder picker.
 */
class ClickDispatcher : View.OnClickListener {

    val mode: Int
    val second: Any
    val third: Any
    val first: Any
    val fourth: Any

    constructor(first: Any, second: Any, third: Any, view: TextView, mode: Int) {
        this.mode = mode
        this.first = first
        this.second = second
        this.third = third
        // The view is kept as the fourth argument and cast to EditText in mode 0, so it must be
        // one there or the click throws.
        this.fourth = view
    }

    override fun onClick(v: View) {
        when (mode) {
            0 -> CatalogInputDialog.onCatalogClick(
                first as (View, Int, String, (Int, String) -> Unit) -> Unit,
                second as FloatLabeledEditText,
                third as Ref.IntRef,
                fourth as EditText,
                v
            )
        }
    }
}
