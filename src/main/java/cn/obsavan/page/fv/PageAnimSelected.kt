/*
 * Saves the chosen page animation index, shows pageAnimList at that index on the row, then calls
 * re with the row position.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.conf.AppConfigUtils
import cn.nr19.u.view.list.list_ed.EdListItem

class PageAnimSelected(
    val item: EdListItem,
    val page: FvSetUI,
    val position: Int
): (Int) -> Unit {
    override fun invoke(it: Int) {
        AppConfigUtils.setPageAnim(it)
        item.value = page.pageAnimList[it]
        page.listView.re(position)
    }

}
