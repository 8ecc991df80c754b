/*
 * Applies a chosen web core index through AppConfigUtils.setWebviewCore, shows that core's name
 * from the page's webCores list and redraws the whole list.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.conf.AppConfigUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

// ── 网页内核选择回调 ─────────────────────────────────
/**
 * 网页内核选择器回调
 * 选择内核后保存设置
 */
class WebCorePicker(
    private val item: EdListItem,
    private val page: WebSettingsPage,
    private val listView: EdListView
) : (Int) -> Unit {
    override fun invoke(idx: Int) {
        AppConfigUtils.setWebviewCore(idx)
        // idx must be a valid index into webCores.
        item.value = page.webCores[idx]
        listView.re()
    }
}
