package cn.obsavan.toolutils.manager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A LinearLayoutManager whose scrolling can be switched off. */
open class ILinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    var scrollEnabled = true

    override fun canScrollVertically(): Boolean = scrollEnabled && super.canScrollVertically()

    override fun canScrollHorizontally(): Boolean = scrollEnabled && super.canScrollHorizontally()
}
