/*
 * Shows a multi-select list dialog. A layoutId of 0 falls back to fv_set_ui_theme_item for the
 * rows. Tapping a row only marks it selected and refreshes it, so taps never clear a selection.
 * The check listener, MulSelToggleLambda, can set or clear selection. Both listeners are installed
 * before ls is loaded. MulSelDialogLambda later collects the selected rows for callback.
 */
package cn.obsavan.apps.utils

import app.tasks.HostContext
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.jusou.R

internal class MulSelListLambda(
    private val layoutId: Int,
    private val name: String,
    private val ls: List<ListItem>,
    private val x: Float,
    private val y: Float,
    private val width: Int,
    private val height: Int,
    private val callback: (List<ListItem>) -> Unit
) : (HostContext) -> Unit {
    override operator fun invoke(it: HostContext) {
        val view = android.view.View.inflate(it, R.layout.widget_dialog_list2, null)
        val lv = view.findViewById<cn.obsavan.page.ivue.listview.ListView>(R.id.listView)
        lv.setupAdapter(if (layoutId == 0) R.layout.fv_set_ui_theme_item else layoutId)

        view.findViewById<TextView>(R.id.ttName).text = name
        lv.nAdapter?.setOnItemClickListener { _, _, position ->
            val item = lv.getItem(position)
            if (item != null) {
                item.isSelected = true
                lv.re(position)
            }
        }
        lv.nAdapter?.checkedListener = MulSelToggleLambda(lv)

        lv.set(ls)
        Widget.showUDialog(view, x, y, width, height, MulSelDialogLambda(view, lv, callback))
    }
}
