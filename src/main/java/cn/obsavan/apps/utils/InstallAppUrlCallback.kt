/*
 * Ignores the dialog choice: any button runs the version update and loads the app URL
 * asynchronously.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.jusou.R

object InstallAppUrlCallback:(Int) -> Unit {
    override fun invoke(p1: Int) {
        VersionUtils.update(true)
        Mg.loadAsync(App.getStringRes(R.string.app_url))
    }

}
