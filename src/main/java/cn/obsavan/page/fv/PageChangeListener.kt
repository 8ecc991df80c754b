package cn.obsavan.page.fv

import androidx.viewpager.widget.ViewPager

/** Hands the tab page's pager changes to the page as its current index. */
class PageChangeListener(private val owner: ExtendManageView) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        owner.curPageIndex = position
        owner.onPageChanged(position)
    }
}
