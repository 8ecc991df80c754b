/*
 * Applies the item's id as the theme when choice 0 is picked; other choices are ignored.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.conf.AppConfigUtils

class ThemeSelectCallback(private val item:ListItem): (Int) -> Unit {
    override fun invoke(pos: Int) {
        when (pos) {
            0 -> AppConfigUtils.setTheme(item.id)
        }
    }
}
