/*
 * Handles text typed for a swipe action. The row is updated and re is called first, then the text
 * is saved, untrimmed, as the swipe-up action when the row name matches R.string.上滑操作, or as the
 * swipe-down action otherwise.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem

class SwipeActionInput(
    val item: EdListItem,
    val page: FvSetUI,
    val position: Int
): (String) -> Unit {
    override fun invoke(it: String) {
        item.value = it
        page.listView.re(position)
        if(item.name== App.getStringRes(R.string.上滑操作)){
            AppConfigUtils.setHomeSwipeUp(it)
        }else{
            AppConfigUtils.setHomeSwipeDown(it)
        }
    }
}
