/*
 * Passes the typed token unchanged to the installer, with a callback that refreshes the list on
 * success.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.utils.ExtendUtils

class InstallTokenCallback(private val extend: FvExtend): (String) -> Unit {
    override fun invoke(it: String) {
        ExtendUtils.install(it, InstallTokenDoneCallback(extend))
    }

}
