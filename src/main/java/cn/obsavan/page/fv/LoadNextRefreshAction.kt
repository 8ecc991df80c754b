/*
 * Re-enables loading and redraws the list. A list of exactly 30 items keeps load-more available,
 * and any other size turns it off.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.ivue.listview.ListView

class LoadNextRefreshAction(private val lv:ListView): () -> Unit {
    override fun invoke() {
        lv.nAdapter?.isLoadingEnabled = true
        lv.re()
        if (lv.list.size==30) {
            lv.nAdapter?.loadComplete()
        } else {
            lv.nAdapter?.isLoadMoreEnabled = false
        }
    }
}
