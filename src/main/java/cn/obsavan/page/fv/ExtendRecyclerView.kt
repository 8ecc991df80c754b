/*
 * A RecyclerView of collapsible groups. It keeps the GroupItem list whose expanded flags a row tap
 * flips, and it records the last touch position through DownPositionListener. Its
 * ExtendGroupAdapter must be supplied through bindAdapter, which also installs the layout manager
 * and the tap handler.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.util.AttributeSet
import adapter.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import java.util.ArrayList

class ExtendRecyclerView
constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : RecyclerView(context, attrs, defStyleAttr) {
    companion object{
        const val INIT_STATE: Int = 0
    }

    val list= ArrayList<GroupItem>()
    var downX = 0f
    var downY = 0f
    var adapter: ExtendGroupAdapter? = null

    init {
        addOnItemTouchListener(DownPositionListener(this))
        // Change animations are turned off, so notifyItemChanged rebinds a toggled row in place
        // without a cross-fade.
        if (itemAnimator is SimpleItemAnimator) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        overScrollMode = OVER_SCROLL_NEVER
    }

    fun bindAdapter(d1: ExtendGroupAdapter){
        layoutManager = ILinearLayoutManager(context)
        super.setAdapter(d1)
        adapter = d1
        // A tap on a group row expands or collapses it.
        d1.onItemClickListener = ListAdapter.OnItemClickListener { _, _, i ->
            list[i].expanded = !list[i].expanded
            // Position i indexes this class's own list, so that list must match the adapter's rows
            // in order and count. The rebind then runs convert, which adds or removes the row's
            // child list.
            d1.notifyItemChanged(i)
        }
    }
}
