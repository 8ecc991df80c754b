/*
 * Handles a switch toggled in the list by comparing the row's name with localized labels. Turning
 * filtering on first goes through the plugin check, which calls EnableAdFilterCallback; turning it
 * off takes effect at once. The tip switch is saved both in memory and in preferences, and any
 * other row is ignored.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.jusou.R

class ListSwitchCallback(val page:AdFilterPage): (Boolean, Int) -> Unit {
    override fun invoke(p1: Boolean, position: Int) {
        val p0=page.listView.list[position].name
        if (p0 == App.getStringRes(R.string.启用广告过滤)) {
            if (p1) {
                ExtendUtils.requireAdBlockPlugin(EnableAdFilterCallback(page,position))
            } else {
                AppConfigUtils.setAdBlock(false)
            }
        } else if (p0 == App.getStringRes(R.string.过滤提示)) {
            AppConfigUtils.enLanJieTiShi = p1
            SetupPrefs.putBoolean("enLanJieTiShi", p1)

        }
    }
}
