/*
 * Builds and shows the UA picker dialog. It sizes the dialog from the item count and fills a
 * styled ListView in which each entry's name is the label and msg the UA value, with the default
 * entry at position 0. Click and checked listeners keep a single selection, and the add button
 * creates entries. The view goes to Widget.showAdaptiveDialog with a UaSetupExitBinder, which
 * reports the chosen value through callback.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import app.tasks.HostContext
import adapter.ListAdapter.OnItemClickListener
import cn.obsavan.toolutils.ViewUtils

internal class UaSetupDialogBuilder(
    private val ls: ArrayList<ListItem>,
    private val x: Float,
    private val y: Float,
    private val callback: (String) -> Unit
) : (HostContext) -> Unit {

    override fun invoke(it: HostContext) {
        // Fewer than 3 items count one extra 55 dp row, 3 to 5 count as they are, and 6 or more
        // use a flat 420: 2 items give 3*55+110 = 275 dp, 5 give 385 dp.
        val min = ViewUtils.dpToPx(if (ls.size < 6) (if (ls.size < 3) ls.size + 1 else ls.size) * 55 + 80 + 30 else 420)
        val temp = View.inflate(it, R.layout.widget_dialog_list3, null)
        val lv = temp.findViewById<ListView>(R.id.listView)
        lv.setupAdapter(R.layout.o_tt)
        lv.nAdapter?.boldSelectedName = true
        lv.nAdapter?.selectedTextColor = App.getColor(R.color.select)
        lv.nAdapter?.normalTextColor = App.getColor(R.color.name)
        lv.nAdapter?.msgColor = App.getColor(R.color.msg)
        val ttName = temp.findViewById<TextView>(R.id.ttName)
        ttName.text = App.getStringRes(R.string.标识UA)
        // UaSetupExitBinder assigns its own onItemClickListener to this same adapter, so whichever
        // assignment runs last is the one in effect.
        lv.nAdapter?.onItemClickListener = OnItemClickListener { adapter, view, pos ->
            val item = lv.getItem(pos) ?: return@OnItemClickListener
            item.isSelected = true
            lv.re(pos)
            val nitem = lv.getItem(pos)
            if (nitem != null) {
                nitem.isSelected = true
                // Single selection: clear the previously selected item and refresh it
                var lastSel = 0
                for (i in 0 until lv.list.size) {
                    if (i != pos && lv.list[i].isSelected) {
                        lv.list[i].isSelected = false
                        lastSel = i
                        break
                    }
                }
                lv.post { lv.re(lastSel) }
            }
        }
        lv.nAdapter?.checkedListener = UaSetupSelectCallback(lv)
        lv.set(ls)
        temp.findViewById<View>(R.id.btnAdd).setOnClickListener { onAddClick(lv, it) }
        Widget.showAdaptiveDialog(temp, x, y, 0, min, UaSetupExitBinder(lv, temp, callback))
    }

    companion object {

        private fun onAddClick(lv: ListView, it: View) {
            DiaUtils.showInputListener(
                App.getStringRes(R.string.添加UA选项),
                App.getStringRes(R.string.名称),
                App.getStringRes(R.string.值),
                null,
                null,
                App.getStringRes(R.string.添加),
                App.getStringRes(R.string.取消)
            ) { td0, td1 ->
                if (td0.trim().length != 0 && td1.trim().length != 0) {
                    UaSql(td0.trim(), td1.trim()).save()
                    val item = ListItem(td0.trim(), td1.trim())
                    lv.add(item)
                    return@showInputListener
                }
                App.echoResource(R.string.值不可为空)
            }
        }
    }
}
