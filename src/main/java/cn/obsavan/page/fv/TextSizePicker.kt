/*
 * Applies a chosen web text size: it stores the size in AppConfigUtils and saves it under
 * "webTextSize" only when it changed, then shows it with a percent sign and redraws that row.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * 网页字体大小选择器回调
 * 选择字体大小后更新显示
 */
class TextSizePicker(
    private val item: EdListItem,
    private val listView: EdListView,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(size: Int) {
        if (AppConfigUtils.webTextSize != size) {
            AppConfigUtils.webTextSize = size
            SetupPrefs.putInt("webTextSize", size)
        }
        // For example, 120 becomes "120%", the same format SettingsListPopulator uses.
        item.value = "${size}%"
        listView.re(position)
    }
}
