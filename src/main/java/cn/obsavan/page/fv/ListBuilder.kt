/*
 * Fills the settings list in display order: section headers, then rows whose values are read from
 * AppConfigUtils or SetupPrefs, then a final empty row. A refresh is then requested through
 * App.runWithActivity. The handlers pick their branch by matching a row's name text, so changing a
 * label here changes which branch fires.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem

class ListBuilder(
    val page: FvSetUI
): () -> Unit {
    override fun invoke() {
        page.listView.addItem(EdListItem(6,App.getStringRes(R.string.主题),page.themeName(AppConfigUtils.theme)))
        page.listView.addItem(EdListItem(8,App.getStringRes(R.string.显示)))
        // nightModeS is indexed by the stored night mode, so a stored value outside the list's
        // range throws here. pageAnimList and touchEnableModeNameList below have the same rule.
        page.listView.addItem(EdListItem(6,App.getStringRes(R.string.夜间模式),page.nightModeS[AppConfigUtils.nightMode]))
        page.listView.addItem(EdListItem(14,App.getStringRes(R.string.全屏模式),AppConfigUtils.enableFullMode.toString()))
        page.listView.addItem(EdListItem(14,App.getStringRes(R.string.自动状态栏背景色),AppConfigUtils.statebarAutoColor.toString()))
        page.listView.addItem(EdListItem(14,App.getStringRes(R.string.自动导航栏背景色),AppConfigUtils.navbarAutoColor.toString()))
        // Missing values default to true. SwitchChanged writes the same key, so the key strings in
        // both places must stay identical.
        page.listView.addItem(EdListItem(14, App.getStringRes(R.string.功能窗口化), SetupPrefs.getBoolean2("功能界面窗口化", true).toString()))

        page.listView.addItem(EdListItem(8, App.getStringRes(R.string.操作效果)))
        page.listView.addItem(EdListItem(6, App.getStringRes(R.string.翻页动画), page.pageAnimList[AppConfigUtils.pageAnim]))
        page.listView.addItem(EdListItem(6, App.getStringRes(R.string.翻页触发模式), page.touchEnableModeNameList[AppConfigUtils.pageTouchMode]))
        page.listView.addItem(EdListItem(14,App.getStringRes(R.string.滑动隐藏导航栏),AppConfigUtils.hdyinchangdaohanglan.toString()))


        page.listView.addItem(EdListItem(8,App.getStringRes(R.string.主页)))
        page.listView.addItem(EdListItem(6,App.getStringRes(R.string.定制主页)))
        page.listView.addItem(EdListItem(10,App.getStringRes(R.string.主页地址), AppConfigUtils.homeUrl))
        // The swipe handlers choose the up or down setting by comparing item.name with the
        // R.string.上滑操作 text. Any other name falls through to the swipe-down setting.
        page.listView.addItem(EdListItem(10,"上滑操作",page.actionName(AppConfigUtils.homeSwipeUp)))
        page.listView.addItem(EdListItem(10,"下滑操作",page.actionName(AppConfigUtils.homeSwipeDown)))
        page.listView.addItem(EdListItem(8, App.getStringRes(R.string.其它)))
        // Missing values default to false. SwitchChanged writes this same key.
        page.listView.addItem(EdListItem(14,App.getStringRes(R.string.启动时打开上次未正常关闭网页),SetupPrefs.getBoolean2("ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian",false).toString()))

        page.listView.addItem(EdListItem(19,""))


        // The refresh is scheduled only after every row has been added.
        App.runWithActivity(RefreshListAction(page))

    }
}
