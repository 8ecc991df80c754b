/*
 * Removes the page at a fixed index from a PageViewPagerAdapter when invoked, ignoring
 * out-of-range indexes, then refreshes the pager.
 */
package cn.obsavan.theme.app.vp

import app.tasks.HostContext

class DelPageAction(private val adapter: PageViewPagerAdapter, private val position: Int) : (HostContext) -> Unit {
    override fun invoke(host: HostContext) {
        if(adapter.count<=position)
            return
        adapter.pages.removeAt(position)
        adapter.notifyDataSetChanged()
    }
}
