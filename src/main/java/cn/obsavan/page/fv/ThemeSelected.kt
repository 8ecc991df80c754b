/*
 * Stores the theme id of the item at the chosen index, then updates the R.string.主题 row by name.
 * ls must be the same list that was shown, or the indices will not line up.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.jusou.R
import java.util.ArrayList

class ThemeSelected(val ls: ArrayList<ListItem>,val page: FvSetUI): (Int) -> Unit {
    override fun invoke(it: Int) {
        val item = ls[it]
        AppConfigUtils.setTheme(item.id)
        page.listView.setValueByName(App.getStringRes(R.string.主题),item.name)
    }
}
