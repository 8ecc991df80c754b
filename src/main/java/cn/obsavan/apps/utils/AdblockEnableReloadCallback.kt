/*
 * Reloads the tab's current page if it is a LocalPage, then passes the stored ad-block setting to
 * the callback.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.page.local.LocalPage
import cn.obsavan.theme.app.Fp

class AdblockEnableReloadCallback(val callback: (Boolean) -> Unit):(Fp)->Unit {
    override fun invoke(p1: Fp) {
        val p = p1.currentPage
        if(p is LocalPage){
            p.onReload()
        }
        callback(AppConfigUtils.adBlockEnabled)
    }

}
