/*
 * Runs once the touch-dismiss dialog exists, because both handlers need it to close the dialog.
 * Tag clicks go through SelTagItemClick, while btn0 only dismisses and reports no selection.
 */
package cn.obsavan.apps.utils

import android.view.View

import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.TagListView
import cn.obsavan.utils.UDialog

internal class SelTagDialogSetup(private val listView: TagListView,
private val root: View,
private val selectListener: (Int) -> Unit) : (UDialog.TouchDismissDialog) -> Unit {
    override fun invoke(dialog: UDialog.TouchDismissDialog) {
        listView.itemClickListener = SelTagItemClick(selectListener,dialog)

        root.findViewById<View>(R.id.btn0).setOnClickListener {
            dialog.dismiss()
        }
    }
}
