/*
 * Saves the chosen night mode index, shows nightModeS at that index on the row, then calls re with
 * the row position.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.conf.AppConfigUtils
import cn.nr19.u.view.list.list_ed.EdListItem

class NightModeSelected(
    val item: EdListItem,
    val page: FvSetUI,
    val position: Int
): (Int) -> Unit {
    override fun invoke(it: Int) {
        AppConfigUtils.setNightMode(it)
        item.value = page.nightModeS[it]
        page.listView.re(position)
    }
}
