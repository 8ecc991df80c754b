/*
 * Lets a ListView's rows be dragged to reorder its backing list, but only while enableTouchSort is
 * true. Long-press dragging is off, so a drag must be started explicitly. onMove moves the entry
 * through adjacent swaps and notifies nAdapter, and clearView runs onClearDone once the drag ends.
 * Swiping is disabled.
 */
package cn.obsavan.page.ivue.listview

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import java.util.Collections

import kotlin.math.abs

class TouchSortCallback(val listView: ListView, val onClearDone: (() -> Unit)?) : ItemTouchHelper.Callback(){
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        if (!listView.enableTouchSort) return false
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        // Stepping through adjacent swaps keeps the items in between in order. Moving 5 to 2 swaps
        // (5,4), (4,3), then (3,2).
        if (abs(from - to) == 1) {
            Collections.swap(listView.list, from, to)
        } else if (from > to) {
            var i = from
            while (i > to) {
                Collections.swap(listView.list, i, --i)
            }
        } else if (from < to) {
            var i = from
            while (i < to) {
                Collections.swap(listView.list, i, ++i)
            }
        }

        listView.nAdapter?.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        onClearDone?.invoke()
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, i: Int) {}

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (!listView.enableTouchSort) return 0
        // With more than one column, rows drag in all four directions. Otherwise 3, which is UP or
        // DOWN, allows vertical drags only. Swipe flags are 0.
        return ItemTouchHelper.Callback.makeMovementFlags(when(listView.columnCount>1){ true->(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN) else->3}, 0)
    }

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }
}
