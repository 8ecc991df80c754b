/*
 * Callable posted by PageMg.goForward; does nothing while App.themeConf2 is null.
 */
package cn.obsavan.apps.luyou

import cn.obsavan.apps.App

internal object GoForwardCallback : () -> Unit {
    override fun invoke() {
        App.themeConf2?.goForward()
    }
}
