/*
 * RecyclerView that owns a CopyOnWriteArrayList of ListItem2 and shares that same list with the
 * ItemAdapter built by setupAdapter. Mutators change the list first and then post a notify to the
 * UI thread through ThreadUtils. setupAdapter or applyLayout must run before
 * setOnItemClickListener or re(), because those only act when nAdapter is non-null. A touch
 * listener records raw coordinates without consuming events.
 */
package cn.obsavan.toolutils.listview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.obsavan.toolutils.manager.IStaggeredGridLayoutManager
import com.blankj.utilcode.util.ThreadUtils
import adapter.ListAdapter
import app.list.MultiListener
import java.util.concurrent.CopyOnWriteArrayList

open class ListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    /**
     * Copy-on-write lets binding iterate the list while another thread adds items without a
     * ConcurrentModificationException.
     */
    var list: CopyOnWriteArrayList<ListItem2> = CopyOnWriteArrayList()
    var searchTmpList: MutableList<ListItem2>? = null

    var nAdapter: ItemAdapter? = null
    /**
     * Updated for every event passed to onInterceptTouchEvent, so it holds the latest event, not
     * only the press.
     */
    var downX: Float = 0f//按压的坐标
    var downY: Float = 0f//按压的坐标

    var columnCount: Int = 1
    var enableTouchSort = false



    companion object {
        const val DEFAULT_FLAGS = 0
    }

    init {
        addOnItemTouchListener(
            object : RecyclerView.OnItemTouchListener {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    downX = e.rawX
                    downY = e.rawY
                    return false
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            },
        )
        // Turns off change animations so notifyItemChanged rebinds without a cross-fade.
        if (itemAnimator is SimpleItemAnimator) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        overScrollMode = OVER_SCROLL_NEVER
        enableTouchSort = true
    }
    /**
     * linear takes precedence over staggered and is horizontal. The layout managers receive
     * columnCount unclamped; only the field is raised to at least 1.
     */
    fun applyLayout(适配器: ItemAdapter, columnCount: Int = 1, linear: Boolean = false, staggered: Boolean = false) {
        if (linear) {
            val linearLayoutManager = ILinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            layoutManager = linearLayoutManager
        } else if (staggered) {//StaggeredGrid
            val staggeredGrid = IStaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL)
            staggeredGrid.orientation = StaggeredGridLayoutManager.VERTICAL
            layoutManager = staggeredGrid
            // Each call adds another listener, so calling applyLayout repeatedly with staggered
            // stacks them.
            addOnScrollListener(StaggeredScrollListener(staggeredGrid))
        } else {
            val gridLayoutManager = IGridLayoutManager(context, columnCount)
            layoutManager = gridLayoutManager
        }
        this.columnCount = if (columnCount < 1) 1 else columnCount
        nAdapter = 适配器
        this.setAdapter(nAdapter)
        adapter = nAdapter
        overScrollMode = OVER_SCROLL_NEVER
        nAdapter!!.notifyDataSetChanged()//数据更新
    }
    fun selectItem(pos: Int) {
        // Single selection: exactly the item at pos becomes selected. An out-of-range pos such as
        // -1 clears every item.
        for(i in 0 until list.size){
            list[i].selected = i==pos
        }
        // The refresh is posted 50 ms later on the UI thread.
        ThreadUtils.runOnUiThreadDelayed({
                          nAdapter!!.notifyDataSetChanged()//数据更新
        }, 50)
    }

    fun setOnItemClickListener(listener: (ListAdapter, View, Int)->Unit) {
        // Does nothing when no adapter is set yet.
        nAdapter?.onItemClickListener = MultiListener(listener, 8)
    }

    fun addItem(data: ListItem2){
        list.add(data)
        re()
    }

    fun clearItems() {
        list.clear()
        ThreadUtils.runOnUiThread {
            nAdapter?.notifyDataSetChanged()
        }
    }
    fun getItem(position: Int): ListItem2? {
        // Returns null for any index outside 0 until size.
        return if (position < list.size && position>=0) list[position]
        else null

    }
    /* Item适配 */
    fun setupAdapter(itemLay: Int, columnCount: Int = 1, linear: Boolean = false) {
        // Passes list itself, so later edits to list are what the adapter shows after a notify.
        applyLayout(ItemAdapter(itemLay, list), columnCount, linear, false)
    }

    fun re(){
        ThreadUtils.runOnUiThread {
            nAdapter?.notifyDataSetChanged()
        }
    }
    /**
     * The position is not range-checked before notifyItemChanged.
     */
    fun re(position: Int){
        ThreadUtils.runOnUiThread {
            nAdapter?.notifyItemChanged(position)
        }
    }

    /* 新增数据集合 */
    fun set(ls: List<ListItem2>) {
        // clearItems posts its own notify, so two refreshes are queued: one after clearing and one
        // after refilling.
        clearItems()
        list.addAll(ls)
        re()
    }

    /**
     * Starts a drag of the given holder through the ItemTouchHelper when invoked as a function.
     */
    private class TouchButtonSortCallback(private val clickItemTouchHelper: ItemTouchHelper) : (RecyclerView.ViewHolder) -> Unit {
        override fun invoke(holder: RecyclerView.ViewHolder) {
            clickItemTouchHelper.startDrag(holder) // 开始执行拖拽
        }
    }

    class StaggeredScrollListener(private val manager: IStaggeredGridLayoutManager) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Recomputes span assignments on every scroll state change, so staggered items can
            // re-balance between columns.
            manager.invalidateSpanAssignments() // layoutManager为StaggeredGridLayoutManager型
        }
    }
}
