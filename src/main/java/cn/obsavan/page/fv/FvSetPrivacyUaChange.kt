package cn.obsavan.page.fv

import cn.obsavan.apps.data.AppData
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * Callback for a chosen UA string. It updates only this row's label, then stores the string in
 * AppData.webviewUa.
 */
class FvSetPrivacyUaChange(
    private val item: EdListItem,
    private val privacy: FvSetPrivacy,
    private val listView: EdListView,
    private val position: Int
) :
    (String) -> Unit {
    override fun invoke(it: String) {
        item.value = privacy.getCurUaName()
        listView.re(position)
        AppData.webviewUa = it
    }
}
