package cn.obsavan.toolutils.manager

import androidx.recyclerview.widget.StaggeredGridLayoutManager

/** A StaggeredGridLayoutManager whose scrolling can be switched off. */
open class IStaggeredGridLayoutManager(spanCount: Int, orientation: Int) : StaggeredGridLayoutManager(spanCount, orientation) {
    var scrollEnabled = true

    override fun canScrollVertically(): Boolean = scrollEnabled && super.canScrollVertically()

    override fun canScrollHorizontally(): Boolean = scrollEnabled && super.canScrollHorizontally()
}
