/*
 * Saves a toggled switch row. The row at index i is read from page.listView.list, and its name is
 * matched against string resources to pick the setting. A name that matches no branch changes
 * nothing. Some branches call AppConfigUtils setters, and others write SetupPrefs keys that
 * ListBuilder reads back.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.jusou.R

class SwitchChanged(
    val page: FvSetUI
): (Boolean, Int) -> Unit {
    override fun invoke(it: Boolean, i: Int) {
        val name = page.listView.list[i].name
        when (name) {
            App.getStringRes(R.string.滑动隐藏导航栏) -> {
                AppConfigUtils.setHdyinchangdaohanglan(it)
            }
            App.getStringRes(R.string.自动状态栏背景色) -> {
                // The in-memory field and the stored preference are written only when the value
                // actually changes, and both are written together so they stay in step.
                if(AppConfigUtils.statebarAutoColor!=it) {
                    AppConfigUtils.statebarAutoColor = it
                    SetupPrefs.putBoolean("statebarAutoColor", it)
                }
            }

            App.getStringRes(R.string.功能窗口化) -> {
                // The key must match the one ListBuilder reads, or the switch will not survive a
                // rebuild.
                SetupPrefs.putBoolean("功能界面窗口化", it)
            }
            App.getStringRes(R.string.自动导航栏背景色) -> {
                if (AppConfigUtils.navbarAutoColor != it) {
                    AppConfigUtils.navbarAutoColor = it
                    SetupPrefs.putBoolean("navbarAutoColor", it)
                }
            }
            App.getStringRes(R.string.全屏模式) -> {
                AppConfigUtils.setFullMode(it)
            }
            App.getStringRes(R.string.启动时打开上次未正常关闭网页) -> {
                SetupPrefs.putBoolean("ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian", it)

            }
        }
    }
}
