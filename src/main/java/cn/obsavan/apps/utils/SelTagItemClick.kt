/*
 * Handles a tag tap by passing its position to selectListener and then dismissing the dialog. The
 * view and item arguments are ignored.
 */
package cn.obsavan.apps.utils

import android.view.View

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.utils.UDialog

internal class SelTagItemClick(private val selectListener: (Int) -> Unit,
private val dialog: UDialog.TouchDismissDialog
) : (View?, Int, ListItem) -> Unit {
    override fun invoke(view: View?, position: Int, item: ListItem) {
        selectListener.invoke(position)
        dialog.dismiss()
    }
}
