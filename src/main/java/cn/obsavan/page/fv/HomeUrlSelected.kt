/*
 * Handles the choice made for the home address row. Choice 0 resets the home URL to "m:home" at
 * once. Any other index opens a text dialog prefilled with the current homeUrl, and HomeUrlInput
 * saves the result, so only non-zero choices reach the text path.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem

class HomeUrlSelected(
    val item: EdListItem,
    val page: FvSetUI,
    val position: Int
): (Int) -> Unit {
    override fun invoke(it: Int) {
        if(it==0){
            AppConfigUtils.setHomeUrl("m:home")
            item.value = "m:home"
            page.listView.re(position)
        } else {
            DiaUtils.showInputText(
                App.getStringRes(R.string.主页地址), App.getStringRes(R.string.地址),
                AppConfigUtils.homeUrl,
                HomeUrlInput(item, page, position)
            )
        }
    }

}
