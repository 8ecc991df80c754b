/*
 * Saves the chosen page touch mode index, shows the name from touchEnableModeNameList at that
 * index on the row, then calls re with the row position.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.conf.AppConfigUtils
import cn.nr19.u.view.list.list_ed.EdListItem

class TouchModeSelected(
    val item: EdListItem,
    val page: FvSetUI,
    val position: Int
): (Int) -> Unit {
    override fun invoke(it: Int) {
        AppConfigUtils.setPageTouchMode(it)

        item.value = page.touchEnableModeNameList[it]
        page.listView.re(position)
    }

}
