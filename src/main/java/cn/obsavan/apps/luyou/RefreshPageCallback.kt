/*
 * Calls updatePage on the Fp's current page; with no current page, does nothing.
 */
package cn.obsavan.apps.luyou

import cn.obsavan.theme.app.Fp

internal object RefreshPageCallback : (Fp) -> Unit {
    override fun invoke(fp: Fp) {
        val page = fp.getCurrentPage() ?: return
        fp.updatePage(page)
    }
}
