/*
 * Applies a chosen webview UA key: it shows the key's name through the page, redraws only that
 * row, then sets AppData.webviewUa.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.data.AppData
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * 网页UA选择器回调
 * 选择UA后根据key查找名称或设置key
 */
class WebviewUaPicker(
    private val item: EdListItem,
    private val page: WebSettingsPage,
    private val listView: EdListView,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(key: String) {
        item.value = page.lookupUaName(key)
        listView.re(position)
        // Only the in-memory value is set here; nothing is written to SetupPrefs.
        AppData.webviewUa = key
    }
}
