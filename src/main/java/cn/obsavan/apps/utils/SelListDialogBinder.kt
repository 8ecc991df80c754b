/*
 * Wires the confirm and cancel buttons of the dialog built by SelListContentBuilder once the
 * dialog exists; both buttons dismiss it, and only confirm reports the choice.
 */
package cn.obsavan.apps.utils

import android.view.View
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.UDialog

internal class SelListDialogBinder(
    private val view: View,
    private val lv: ListView,
    private val callback: (Int) -> Unit
) : (UDialog.TouchDismissDialog) -> Unit {

    override fun invoke(dialog: UDialog.TouchDismissDialog) {
        view.findViewById<View>(R.id.btn0).setOnClickListener { onConfirmClick(dialog, lv, callback, it) }
        view.findViewById<View>(R.id.btn1).setOnClickListener { onCancelClick(dialog, it) }
    }

    companion object {

        // Reports every selected position to the callback
        private fun onConfirmClick(
            dialog: UDialog.TouchDismissDialog,
            lv: ListView,
            callback: (Int) -> Unit,
            it: View
        ) {
            // Dismissal comes first, then the callback runs once per selected index in ascending
            // order, or not at all if nothing is selected.
            dialog.dismiss()
            for (i in 0 until lv.list.size) {
                if (lv.list[i].isSelected) {
                    callback(i)
                }
            }
        }

        private fun onCancelClick(dialog: UDialog.TouchDismissDialog, it: View) {
            dialog.dismiss()
        }
    }
}
