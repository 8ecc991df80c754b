/*
 * Works like the function picker but hands back only the img string of the chosen menu item. A
 * non-zero x opens a compact list at (x, y); an x of 0f opens a bottom sheet with a ListView.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import app.tasks.HostContext
import app.sheet.BottomSheetPage
import cn.obsavan.toolutils.ViewUtils

class AppIconPicker(
    val x:Float,
    val y:Float,
    val callback: (String) -> Unit
):((HostContext)->Unit){
    override fun invoke(r: HostContext) {
        val items = Widget.getMenuItems()
        if(x != 0f){
            val title = App.getStringRes(R.string.选择应用图标)
            val w = ViewUtils.dpToPx(45)
            val h = ViewUtils.dpToPx(45)
            DiaUtils.miniList(title, items, w, h, R.layout.o_i_duo_mini, 7, 5, x, y) {
                callback.invoke(items[it].img)
            }
        }else{
            val ls = ListView(r,null)
            ls.setupAdapter(R.layout.o_i_duo,6)
            // The click handler below reads items[p], so the list filled here and that lookup
            // share one source.
            ls.set(items)

            val sheet = BottomSheetPage()
            sheet.pendingAction = {
                sheet.setContent(ls)
                sheet.setName(App.getStringRes(R.string.选择应用图标))
                ls.nAdapter?.setOnItemClickListener { _, _, p ->
                    sheet.dismiss()
                    callback.invoke(items[p].img)
                }
            }
            sheet.showIn(r.getSupportFragmentManager(), "appimgs")
        }

    }

}
