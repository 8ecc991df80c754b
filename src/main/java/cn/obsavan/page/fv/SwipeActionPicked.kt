/*
 * Handles an item picked from the function popup. Its "点击" data becomes the row value and is then
 * saved as the swipe-up or swipe-down action, chosen by the row name.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem

class SwipeActionPicked(
    val item: EdListItem,
    val page: FvSetUI,
    val position: Int
): (ListItem) -> Unit {
    override fun invoke(it: ListItem) {
        // Items with no "点击" data, or with data that is not a String, return here, and the row and
        // settings stay unchanged.
        val c = it.getData("点击") ?: return
        if(c !is String) return

        item.value = c
        page.listView.re(position)
        if(item.name== App.getStringRes(R.string.上滑操作)){
            AppConfigUtils.setHomeSwipeUp(c)
        }else{
            AppConfigUtils.setHomeSwipeDown(c)
        }
    }

}
