/*
 * Builds and shows a single-choice list dialog for a HostContext. It inflates the layout, fills
 * the ListView with the items and title, and wires item clicks and checked changes so one item
 * stays selected. It then hands the view to Widget.showUDialog with a SelListDialogBinder, which
 * later reads the items' isSelected flags on confirm.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import app.tasks.HostContext
import adapter.ListAdapter.OnItemClickListener
import adapter.ListAdapter
import cn.obsavan.toolutils.ViewUtils

internal class SelListContentBuilder(
    private val name: String,
    private val ls: List<ListItem>,
    private val height: Int,
    private val x: Float,
    private val y: Float,
    private val width: Int,
    private val callback: (Int) -> Unit
) : (HostContext) -> Unit {

    override fun invoke(it: HostContext) {
        val temp = View.inflate(it, R.layout.widget_dialog_list2, null)
        val lv = temp.findViewById<ListView>(R.id.listView)
        lv.setupAdapter(R.layout.fv_set_ui_theme_item)
        temp.findViewById<TextView>(R.id.ttName).text = name
        lv.nAdapter?.onItemClickListener = OnItemClickListener { adapter, view, position ->
            onItemSelected(lv, adapter, view, position)
        }
        lv.nAdapter?.checkedListener = SelListCheckListener(lv)
        lv.set(ls)
        // A height of 0 sizes to content: at least three 50 dp rows plus 110 dp, so 1 item gives
        // 260 dp and 5 items give 360 dp before dpToPx; any other height is used as given.
        val h = if (height == 0) ViewUtils.dpToPx((if (ls.size >= 3) ls.size else 3) * 50 + 110) else height
        Widget.showUDialog(temp, x, y, width, h, SelListDialogBinder(temp, lv, callback))
    }

    companion object {

        private fun onItemSelected(lv: ListView, adapter: ListAdapter, view: View, position: Int) {
            val item = lv.getItem(position) ?: return
            item.isSelected = true
            lv.re(position)
            val nitem = lv.getItem(position)
            if (nitem != null) {
                nitem.isSelected = true
                // Single selection: clear the previously selected item and refresh it
                var lastSel = 0
                // Only the first other selected item is cleared; if none is found, lastSel stays 0
                // and position 0 is passed to re.
                for (i in 0 until lv.list.size) {
                    if (i != position && lv.list[i].isSelected) {
                        lv.list[i].isSelected = false
                        lastSel = i
                        break
                    }
                }
                lv.post { lv.re(lastSel) }
            }
        }
    }
}
