/*
 * Lets the user reorder an EdListView by long-pressing a row and dragging it up or down, with
 * swiping turned off. onMove shifts the item through listView.list one position at a time and
 * tells the adapter about the move. clearView runs when the drag ends and calls onDragFinished, so
 * the owner can act on the final order.
 */
package cn.nr19.u.view.list.list_ed

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import java.util.Collections

class EdListDragCallback : ItemTouchHelper.Callback {

    private var listView:EdListView
    private var onDragFinished:(()->Unit)?

    constructor(listView: EdListView, onDragFinished: (()->Unit)?){
        this.listView = listView
        this.onDragFinished = onDragFinished
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {

    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        onDragFinished?.invoke()
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Only vertical drag directions are allowed, and no swipe directions are given.
        return makeMovementFlags(ItemTouchHelper.DOWN or ItemTouchHelper.UP,0)
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        var fromPosition = viewHolder.adapterPosition
        var toPosition = target.adapterPosition

        // When the rows are neighbours, one swap is enough to move the item.
        if (Math.abs(fromPosition - toPosition) == 1){
            Collections.swap(listView.list , fromPosition-0 , toPosition-0)
        }else{
            // For distant rows, adjacent swaps carry the item step by step. For example, moving
            // from 2 to 5 swaps (2,3), (3,4), (4,5), so the rows in between each move up by one
            // instead of trading places with the dragged row.
            if(fromPosition>toPosition){
                while(fromPosition>toPosition){
                    Collections.swap(listView.list , fromPosition-0 , fromPosition-1)
                    fromPosition--
                }
            }else if(fromPosition<toPosition){
                while(fromPosition<toPosition){
                    Collections.swap(listView.list , fromPosition-0 , fromPosition+1)
                    fromPosition++
                }
            }
        }
        // fromPosition was changed by the loop, so the positions are read again from the holders.
        listView.nAdapter?.notifyItemMoved(viewHolder.adapterPosition,target.adapterPosition)
        return true
    }
}
