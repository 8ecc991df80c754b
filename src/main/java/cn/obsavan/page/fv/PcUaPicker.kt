/*
 * Applies a chosen PC-mode UA key: it shows the key's name in the given list item, redraws that
 * row, then stores the key in AppData and in SetupPrefs.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

// ── PC UA选择回调 ───────────────────────────────────
/**
 * PC手机UA选择器回调
 * 选择UA后保存到 AppData
 */
class PcUaPicker(
    private val item: EdListItem,
    private val page: WebSettingsPage,
    private val listView: EdListView,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(key: String) {
        item.value = page.lookupUaName(key)
        listView.re(position)
        // The key is also saved under "pcModeUa", whereas WebviewUaPicker only sets AppData.
        AppData.pcModeUa = key
        SetupPrefs.putString("pcModeUa", key)
    }
}
