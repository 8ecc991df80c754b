/*
 * Sleeps 100 ms on the calling thread, then loads the given page.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.ivue.viewpager.PageEntry

class LoadNextPageAction(private val extend:FvExtend,private val page:PageEntry): () -> Unit {
    override fun invoke() {
        Thread.sleep(100)
        extend.loadPage(page)
    }
}
