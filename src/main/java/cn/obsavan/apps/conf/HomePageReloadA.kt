/*
 * When invoked, reloads the given Fp's current page only if its PAGE_URL is "m:home".
 */
package cn.obsavan.apps.conf

import cn.obsavan.theme.app.Fp

object HomePageReloadA {
    operator fun invoke(pageFp: Fp) {
        if (pageFp.currentPage?.PAGE_URL == "m:home") {
            pageFp.currentPage?.onReload()
        }
    }
}
