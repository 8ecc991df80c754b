/*
 * Shows the ad-block record dialog for the current web page; does nothing if the page is not a
 * WebPage or its ad-block list is null.
 */
package cn.obsavan.theme.mfp.nav

import cn.wellalix.page.web.WebPage
import cn.obsavan.page.idia.DvAdBlockRecord
import cn.obsavan.theme.app.Fp

internal object AdBlockRecordAction : (Fp) -> Unit {
    override fun invoke(it: Fp) {
        val page = it.getCurrentPage()
        if (page is WebPage) {
            DvAdBlockRecord().apply {
                resItems = page.getAdblockList() ?: return
                showIn(page.ctx.supportFragmentManager,null)
            }
        }
    }
}
