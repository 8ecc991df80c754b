/*
 * Fills the settings list view with its rows in a fixed order, reading each current value from
 * AppConfigUtils and AppData and turning UA keys into names through the page. Most rows carry an
 * int type code and a text value, while four are built from a name and a boolean flag. Once every
 * row is added, a ListRefresher is run through App so that the view redraws.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.jusou.R

// ── 刷新列表项的任务回调 ─────────────────────────────────
/**
 * 设置列表填充回调
 * 添加所有设置项
 */
class SettingsListPopulator(
    private val listView: EdListView,
    private val page: WebSettingsPage
) : () -> Unit {
    override fun invoke() {
        populate()
    }

    private fun populate() {
        val app = App
        // webCores is indexed by the stored core number, so that number must be a valid index into
        // it.
        listView.addItem(EdListItem(6, app.getStringRes(R.string.网页内核), page.webCores[AppConfigUtils.webviewCore]))
        listView.addItem(EdListItem(6, app.getStringRes(R.string.标识UA), page.lookupUaName(AppData.webviewUa)))
        listView.addItem(EdListItem(6, app.getStringRes(R.string.标识UA电脑版), page.lookupUaName(AppData.pcModeUa)))

        val info = StringBuilder()
        listView.addItem(EdListItem(5, app.getStringRes(R.string.网站设置管理)))
        // Stored as "true" or "false" text; SwitchListener recognises this row by its title.
        listView.addItem(EdListItem(14, app.getStringRes(R.string.浮窗播放页面视频), AppConfigUtils.enShipPingXuanFu.toString()))

        listView.addItem(EdListItem(8, app.getStringRes(R.string.显示)))
        // The builder is still empty at this point, so the value is just the size followed by a
        // percent sign; for example, 100 gives "100%".
        listView.addItem(EdListItem(6, app.getStringRes(R.string.字体大小), "${info.append(AppConfigUtils.webTextSize).append('%')}"))

        // SwitchListener finds these switches by comparing titles, so a title changed here must
        // also be changed there.
        listView.addItem(EdListItem("JavaScript", AppConfigUtils.enableJavascript))
        listView.addItem(EdListItem(app.getStringRes(R.string.下拉刷新), AppConfigUtils.enableDownRefresh))
        listView.addItem(EdListItem(app.getStringRes(R.string.无图模式), AppConfigUtils.noPicMode))
        listView.addItem(EdListItem(app.getStringRes(R.string.提示打开第三方APP), AppConfigUtils.enableThirdUrl))

        listView.addItem(EdListItem(8, app.getStringRes(R.string.其它)))
        listView.addItem(EdListItem(5, app.getStringRes(R.string.设为默认浏览器)))
        listView.addItem(EdListItem(5, app.getStringRes(R.string.X5内核调试)))

        listView.addItem(EdListItem(19, ""))
        // Run after the last row is added, so the view redraws once with the full list.
        app.runWithActivity(ListRefresher(listView))
    }
}
