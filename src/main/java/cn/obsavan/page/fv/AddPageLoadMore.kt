/*
 * When the list asks for more rows, waits half a second on a background coroutine, then bumps the
 * shared page entry's number and asks the owner to load that page.
 */
package cn.obsavan.page.fv

import adapter.ListAdapter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import cn.obsavan.page.ivue.viewpager.PageEntry

class AddPageLoadMore(private val page: PageEntry, private val owner: FvExtend): ListAdapter.RequestLoadMoreListener {
    override fun onLoadMoreRequested() {
        // Advance to the next page after a short delay
        GlobalScope.launch {
            delay(500)
            page.page++
            owner.loadPage(page)
        }
    }

}
