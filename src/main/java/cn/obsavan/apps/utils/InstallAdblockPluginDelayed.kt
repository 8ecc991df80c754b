package cn.obsavan.apps.utils

import cn.obsavan.apps.App

/**
 * Started through App.runOnFixedThread, so the 500 ms sleep does not block the UI thread.
 */
class InstallAdblockPluginDelayed (val tips:Boolean):() -> Unit{
    override fun invoke() {
        // give the plugin install a moment before reporting on the UI thread
        Thread.sleep(500)
        App.runWithActivity(AdblockPluginInstalledCallback(tips))
    }

}
