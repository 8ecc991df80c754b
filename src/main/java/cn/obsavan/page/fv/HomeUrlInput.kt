/*
 * Takes the text typed into the home address dialog and saves it. Blank or whitespace-only input
 * resets the home URL to "m:home", and any other input is trimmed, so "  abc  " is stored as
 * "abc".
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.conf.AppConfigUtils
import cn.nr19.u.view.list.list_ed.EdListItem

class HomeUrlInput(
    val item: EdListItem,
    val page: FvSetUI,
    val position: Int
): (String) -> Unit {
    override fun invoke(it: String) {
        if(it.trim().isEmpty()){
            AppConfigUtils.setHomeUrl("m:home")
        } else {
            AppConfigUtils.setHomeUrl(it.trim())
        }
        // The row shows what AppConfigUtils reports after the save rather than the raw input, so
        // both always match.
        item.value = AppConfigUtils.homeUrl
        page.listView.re(position)
    }

}
