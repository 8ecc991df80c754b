/*
 * Lets the user pick one entry from Widget.getMenuItems() and hands the chosen ListItem to
 * callback. Invoking it with a HostContext opens one of two pickers: a non-zero x opens a compact
 * list anchored at (x, y) through DiaUtils.miniList, while an x of 0f opens a bottom sheet holding
 * a ListView.
 */
package cn.obsavan.apps.utils

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import app.tasks.HostContext
import app.sheet.BottomSheetPage
import cn.obsavan.toolutils.ViewUtils

class AppFunctionPicker(
    val x:Float,
    val y:Float,
    val callback: (ListItem) -> Unit
):((HostContext)->Unit){
    override fun invoke(r: HostContext) {
        val items = Widget.getMenuItems()
        // Only x decides the mode; for example x = 0f with y = 300f still opens the sheet.
        if(x != 0f){
            val title = App.getStringRes(R.string.选择应用功能)
            val w = ViewUtils.dpToPx(66)
            val h = ViewUtils.dpToPx(66)
            DiaUtils.miniList(title, items, w, h, R.layout.o_it_z_duolie, 6, 4, x, y) {
                // it is the picked position in items, the same list given to miniList.
                callback.invoke(items[it])
            }
        }else{
            val ls = ListView(r,null)
            ls.setupAdapter(R.layout.o_it_z_duolie,5)

            val sheet = BottomSheetPage()
            // The selection handler is bound before ls.set fills the list. A null item is ignored,
            // and a choice closes the sheet.
            sheet.pendingAction = {
                sheet.setName(App.getStringRes(R.string.选择应用功能))
                sheet.setContent(ls)
                ls.nAdapter?.setOnItemClickListener { _, _, i ->
                    val item = ls.getItem(i)
                    if(item!=null){
                        sheet.dismiss()
                        callback.invoke(item)
                    }
                }
                ls.set(Widget.getMenuItems())
            }
            sheet.showIn(r.getSupportFragmentManager(), "appfuns")
        }

    }

}
