/*
 * Passes the typed address unchanged to the installer, with a callback that refreshes the list
 * when done.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.utils.ExtendUtils

class InstallNetworkCallback(private val extend: FvExtend): (String) -> Unit {
    override fun invoke(it: String) {
        ExtendUtils.install(it, InstallNetworkDoneCallback(extend))
    }

}
