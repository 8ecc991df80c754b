/*
 * Handles the option chosen on a swipe-action row. It clears the action, opens a text editor
 * through SwipeActionInput, or shows the function popup through SwipeActionPicked. The row's name
 * decides whether the swipe-up or swipe-down setting is written.
 */
package cn.obsavan.page.fv

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem

class SwipeActionSelected(
    val item: EdListItem,
    val page: FvSetUI,
    val position: Int,
    val view: View
): (Int) -> Unit {
    /**
     * Indices other than 0, 1 and 2 match no branch and change nothing.
     */
    override fun invoke(it: Int) {
        // 0 clears the action, 1 edits it as text, 2 picks it from a popup list
        when(it){
            0 -> {
                // Clearing stores an empty string in both the row and the config, so the action is
                // blank rather than removed.
                item.value = ""
                page.listView.re(position)
                if(item.name== App.getStringRes(R.string.上滑操作)){
                    AppConfigUtils.setHomeSwipeUp("")
                }else{
                    AppConfigUtils.setHomeSwipeDown("")
                }
            }
            1 -> {
                DiaUtils.showInputText("编辑操作", "请输入'简'操作命令", item.value, SwipeActionInput(item, page, position))
            }
            // The popup is placed at the list's recorded downX and at the screen Y of the row view
            // passed in.
            2 -> {
                Widget.showFunctionList(SwipeActionPicked(item, page, position), page.listView.downX,
                    ViewUtils.getScreenY(view).toFloat()
                )
            }
        }
    }
}
