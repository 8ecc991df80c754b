/*
 * Handles a toggle on a settings switch row. It reads the row at the given index, matches the
 * row's title against the known switch titles and writes the new state. Two settings go through
 * AppConfigUtils setters, while the rest are set on AppConfigUtils and saved to SetupPrefs only
 * when the value changed. The row's text value is updated in every case, even when no title
 * matches.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.jusou.R

/**
 * 开关监听器
 * 根据条目名称判断对应的设置开关并保存
 */
class SwitchListener(private val listView: EdListView) : (Boolean, Int) -> Unit {
    override fun invoke(checked: Boolean, i: Int) {
        val item = listView.list[i]
        val name = item.name
        val app = App
        if (name == app.getStringRes(R.string.浮窗播放页面视频)) {
            AppConfigUtils.setShipPingXuanFu(checked)
        } else if (name == "JavaScript") {
            // The write is skipped when the value is unchanged, so applying the same state again
            // does not touch the preferences.
            if (AppConfigUtils.enableJavascript != checked) {
                AppConfigUtils.enableJavascript = checked
                SetupPrefs.putBoolean("enableJavascript", checked)
            }
        } else if (name == app.getStringRes(R.string.下拉刷新)) {
            if (AppConfigUtils.enableDownRefresh != checked) {
                AppConfigUtils.enableDownRefresh = checked
                SetupPrefs.putBoolean("enableDownRefresh", checked)
            }
        } else if (name == app.getStringRes(R.string.无图模式)) {
            AppConfigUtils.setNoPicMode(checked)
        } else if (name == app.getStringRes(R.string.提示打开第三方APP)) {
            if (AppConfigUtils.enableThirdUrl != checked) {
                AppConfigUtils.enableThirdUrl = checked
                SetupPrefs.putBoolean("enableThirdUrl", checked)
            }
        }
        // Kept as "true" or "false", matching how SettingsListPopulator fills these rows.
        item.value = checked.toString()
    }
}
