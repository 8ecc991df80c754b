package cn.obsavan.page.fv

import android.view.ViewTreeObserver

/** Selects the history page once the bookmarks/history pager holds both pages. */
class PagerLayoutListener(private val page: FvUserDataView) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (page.mViewPager.childCount == 2) {
            page.mViewPager.viewTreeObserver.removeOnGlobalLayoutListener(this)
            page.setCurPage(1)
        }
    }
}
