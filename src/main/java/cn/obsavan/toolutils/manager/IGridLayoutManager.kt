package cn.obsavan.toolutils.manager

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** A GridLayoutManager whose scrolling can be switched off. */
open class IGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    var scrollEnabled = true

    override fun canScrollVertically(): Boolean = scrollEnabled && super.canScrollVertically()

    override fun canScrollHorizontally(): Boolean = scrollEnabled && super.canScrollHorizontally()
}
