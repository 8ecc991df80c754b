/*
 * Callback for App.withBrowserTab that calls refreshAll on the given Fp.
 */
package cn.obsavan.apps.luyou

import cn.obsavan.theme.app.Fp

internal object RefreshAllCallback : (Fp) -> Unit {
    override fun invoke(fp: Fp) {
        fp.refreshAll()
    }
}
