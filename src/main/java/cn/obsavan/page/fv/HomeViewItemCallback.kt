/*
 * Dispatches a group menu choice. Choice 0 asks for a title to create an extension in the group, 1
 * opens the group manager at the touch point, and 2 opens batch settings for the group's id.
 */
package cn.obsavan.page.fv

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R

class HomeViewItemCallback(private val extend:FvExtend,private val view:View,private val item:GroupItem):(Int) -> Unit {
    override fun invoke(which: Int) {
        when (which) {
            0 -> DiaUtils.showInputText(App.getStringRes(R.string.创建扩展), App.getStringRes(R.string.标题), "",CreateExtendCallback(item, extend))
            1 -> App.runWithActivity(GroupManagerAction(extend.recyclerView!!.downX,view.getY(),extend))
            2 -> extend.openUrl("m:set-extend-batch?group="+item.groupId)
        }
    }
}
