package cn.obsavan.page.fv

import cn.obsavan.apps.data.AppData
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * Callback for a chosen UA string. It stores the string in AppData.webviewUa, then updates only
 * this row's label to the stored UA's name.
 */
class FvSetPrivacyUaChange(
    private val item: EdListItem,
    private val privacy: FvSetPrivacy,
    private val listView: EdListView,
    private val position: Int
) :
    (String) -> Unit {
    override fun invoke(it: String) {
        AppData.webviewUa = it
        item.value = privacy.getCurUaName()
        listView.re(position)
    }
}
