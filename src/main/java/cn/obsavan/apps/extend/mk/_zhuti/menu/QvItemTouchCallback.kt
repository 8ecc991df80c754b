/*
 * Lets items of a QrMenuData list be reordered by dragging up, down, left or right. Swiping is
 * off. Long-press dragging is also disabled, so a drag only begins when it is started explicitly
 * on the ItemTouchHelper. Each move reorders the backing list nList and then tells the adapter.
 */
package cn.obsavan.apps.extend.mk._zhuti.menu

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

internal class QvItemTouchCallback(val menu: QrMenuData) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Swipe flags are 0, so onSwiped is never reached.
        val dragFlags = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
        return dragFlags
    }
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {

        menu.longclickMenuView?.visibility=View.GONE
        val fromPosition: Int = viewHolder.adapterPosition
        val toPosition: Int = target.adapterPosition

        // Example: dragging from 5 to 2 swaps (5,4), (4,3), (3,2). The item lands at index 2 and
        // items 2 to 4 shift down by one. A span of 1 needs only one swap.
        val span:Int=Math.abs(fromPosition-toPosition).toInt()

        // 相隔多项时逐位交换，保持其余项目的顺序
        if(span==1){
            Collections.swap(menu.listView.nList, fromPosition, toPosition)
        }else if(fromPosition>toPosition){
            var l=fromPosition
            while (l>toPosition){
                Collections.swap(menu.listView.nList, l, l-1)
                l--
            }
        }else if (fromPosition<toPosition){
            var l=fromPosition
            while (l<toPosition){
                Collections.swap(menu.listView.nList, l, l+1)
                l++
            }
        }


        // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking the drag
        // from the new position.
        menu.listView.nAdapter?.notifyItemMoved(viewHolder.adapterPosition,target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {

    }

}
