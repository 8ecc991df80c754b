/*
 * Wires the buttons of the multi-select dialog. btn0 dismisses the dialog, then passes callback
 * every item of lv.list whose isSelected is set, in list order; the list may be empty. btn1 only
 * dismisses, so callback is not called.
 */
package cn.obsavan.apps.utils

import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.UDialog

internal class MulSelDialogLambda(
    private val view: View,
    private val lv: ListView,
    private val callback: (List<ListItem>) -> Unit
) : (UDialog.TouchDismissDialog) -> Unit {
    override operator fun invoke(dialog: UDialog.TouchDismissDialog) {
        view.findViewById<View>(R.id.btn0).setOnClickListener {
            dialog.dismiss()
            val list = ArrayList<ListItem>()
            for (i in 0 until lv.list.size) {
                if (lv.list[i].isSelected) {
                    list.add(lv.list[i])
                }
            }
            callback(list)
        }
        view.findViewById<View>(R.id.btn1).setOnClickListener {
            dialog.dismiss()
        }
    }
}
