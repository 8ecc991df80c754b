/*
 * Blocks the calling thread for 500 ms, then runs InstallWebScriptAppDone with an activity.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App

class InstallWebScriptAppDelay(private val tips: Boolean) : () -> Unit{
    override fun invoke() {
        Thread.sleep(500L)
        App.runWithActivity(InstallWebScriptAppDone(tips))
    }
}
