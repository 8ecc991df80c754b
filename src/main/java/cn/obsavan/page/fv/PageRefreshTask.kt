/*
 * Reloads a page after a half-second pause and then stops the refresh spinner. Because it
 * suspends, callers must run it inside a coroutine.
 */
package cn.obsavan.page.fv

import kotlinx.coroutines.delay
import cn.obsavan.page.ivue.viewpager.PageEntry
import refresh.ContainerLayout

class PageRefreshTask(private val page: PageEntry, private val owner: FvExtend, private val swipeRefresh: ContainerLayout) {
    suspend fun refresh() {
        delay(500)
        owner.loadPage(page)
        swipeRefresh.isRefreshing = false
    }
}
