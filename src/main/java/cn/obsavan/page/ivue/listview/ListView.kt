/*
 * RecyclerView subclass that keeps its rows in its own list and redraws through re(), which
 * notifies nAdapter on the UI thread after each change. setupAdapter builds the adapter on that
 * same list, while bindAdapter installs a ready-made one. Both record columnCount, which later
 * decides the drag directions. Selection is kept twice, as the index curSelect and as each item's
 * isSelected flag. filter swaps list contents against a snapshot held in searchTmpList.
 * enableTouchButtonSort adds drag reordering that starts only through the adapter's touchListener.
 */
package cn.obsavan.page.ivue.listview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.obsavan.toolutils.manager.IStaggeredGridLayoutManager

import app.tasks.TaskRunnable

import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

open class ListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    companion object {
        const val DEFAULT_FLAG = 0
    }

    // attrs 与 defStyleAttr 均不传递
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, null)

    var TAG:String = ""
    
    var columnCount = 1
    var nAdapter: ListItemAdapter? = null
    /**
     * A CopyOnWriteArrayList, so loops such as the ones in filter and setSelectedById walk a
     * snapshot. Collections.swap still works here through set().
     */
    var list = CopyOnWriteArrayList<ListItem>()

    var downX = 0f
    var downY = 0f

    var enableTouchSort = false

    /**
     * Index into list; it starts at 0 even though no item is flagged selected yet.
     */
    var curSelect:Int = 0

    init {
        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // These are recorded for every intercepted event, not only presses. Returning
                // false means this listener never consumes a touch.
                downX = e.rawX
                downY = e.rawY
                return false
            }
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        // With change animations off, notifyItemChanged from re(position) rebinds the row in place
        // without a crossfade.
        if (itemAnimator is SimpleItemAnimator) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        overScrollMode = OVER_SCROLL_NEVER

        enableTouchSort = true
    }

    /**
     * If both linear and staggered are true, linear wins, and linear always means horizontal.
     * columns is stored unclamped here, unlike in setupAdapter.
     */
    fun bindAdapter(_adapter: ListItemAdapter, columns: Int = 1, linear: Boolean = false, staggered: Boolean = false) {
        this.columnCount = columns
        if (linear) {
            val linearLayoutManager = ILinearLayoutManager(context)
            linearLayoutManager.orientation = RecyclerView.HORIZONTAL
            layoutManager = linearLayoutManager
        } else if (staggered) {
            val staggeredGridLayoutManager = IStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL)
            staggeredGridLayoutManager.orientation = StaggeredGridLayoutManager.VERTICAL
            layoutManager = staggeredGridLayoutManager
            addOnScrollListener(StaggeredScrollListener(staggeredGridLayoutManager))
        } else {
            layoutManager = IGridLayoutManager(context, columns)
        }
        nAdapter = _adapter
        setAdapter(_adapter)
        overScrollMode = OVER_SCROLL_NEVER
        nAdapter!!.notifyDataSetChanged()
    }

    fun setupAdapter(layout:Int, columns:Int = 1, linear:Boolean = false) {
            this.columnCount = columns
            // Values below 1 are clamped, so 0 or -2 gives a one-span grid and vertical-only
            // dragging.
            if (columns < 1) columnCount = 1
            if (linear) {
                val linearLayoutManager = ILinearLayoutManager(context)
                linearLayoutManager.orientation = RecyclerView.HORIZONTAL
                layoutManager = linearLayoutManager
            } else {
                layoutManager = IGridLayoutManager(context, columnCount)
            }

            // The adapter is built on list itself, so later changes to list show up once re()
            // runs.
            nAdapter = ListItemAdapter(layout,list).also {
                adapter = it
            }
            this.nAdapter = nAdapter
            this.overScrollMode = OVER_SCROLL_NEVER
            nAdapter!!.notifyDataSetChanged()


    }

    /**
     * Needs nAdapter already set by setupAdapter or bindAdapter, or nAdapter!! throws. e runs from
     * clearView each time a dragged row is released.
     */
    fun enableTouchButtonSort(e: (() -> Unit)?) {
        val itemTouchHelperCallback: ItemTouchHelper.Callback = object : ItemTouchHelper.Callback() {
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                e?.invoke()
                super.clearView(recyclerView, viewHolder)
            }

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // With one column, rows drag only up or down; with more, in all four directions.
                // Swipe flags are 0, so swiping never triggers.
                val dragFlags = if(columnCount<=1) { ItemTouchHelper.UP or ItemTouchHelper.DOWN }else{ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN}
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags,  0)
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, i: Int) {}
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
            }

            override fun isLongPressDragEnabled(): Boolean {
                //关闭长按拖动功能
                return false
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // 拖动不同项时触发该方法
                // 获取拖动的 item 的下标
                var from = viewHolder.adapterPosition
                // 取得将被拖动到的 item 的下标
                var to = target.adapterPosition
                // 这里是在数据上设置对拖位移动，用于数据的绑定显示
                // 根据是否只是对拖一步操作，区分对拖交换事件，直接使用 swap
                if (Math.abs(from - to) == 1) {
                    Collections.swap(list, from, to)
                } else if (from > to) {
                    for (i in from downTo to + 1) {
                        Collections.swap(list, i, i - 1)
                        from = i
                    }
                } else if (from < to) {
                    for (i in from..to - 1) {
                        Collections.swap(list, i, i + 1)
                        from = i
                    }
                }
                if (nAdapter != null) {
                    nAdapter!!.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
                }

                return true
            }
        }
        val clickItemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        // 调用ItemTouchHelper
        clickItemTouchHelper.attachToRecyclerView(this)

        nAdapter!!.touchListener = { holder ->
            clickItemTouchHelper.startDrag(holder)
        }

        re()
    }

    fun insert(i: Int, item: ListItem) {
        list.add(i,item)
        re()
    }
    fun add(ListItem: ListItem) {
        list.add(ListItem)
        re()
    }
    fun clearSelection() {
        // Only the item at curSelect is unflagged; curSelect itself keeps its value.
        if (curSelect in 0 until list.size) {
            list[curSelect].isSelected = false
            re(curSelect)
        }
    }
    fun clear() {
        list.clear()
        // Notifies through a posted TaskRunnable instead of re(). set() relies on clear() and then
        // notifies again itself.
        post(TaskRunnable(this, 4))
    }
    fun removeAt(i: Int) {
        list.removeAt(i)
        re()
    }
    fun getItem(i: Int): ListItem? {
        return if (i < list.size && i >= 0) { list[i]
        } else null
    }

    fun getItemName(i: Int): String? {
        // Returns null when the list is empty or i is at or beyond its size.
        return if (list.size < 1) {
            null
        } else if(list.size > i){
            list[i].name
        }else null
    }

    fun scrollToItem(i: Int) {
        // Only LinearLayoutManager-based managers scroll; a staggered layout does nothing.
        // getChildAt(i - first) maps a position to a child index: first=10, i=13 reads child 3 and
        // scrolls by its top to bring it to the top edge.
        if (layoutManager is LinearLayoutManager) {
            val first = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            val last = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            if (i > first && i <= last) {
                this.scrollBy(0, this.getChildAt(i - first).top)
            } else {
                this.scrollToPosition(i)
            }
        }
    }

    var searchTmpList: MutableList<ListItem>? = null

    /**
     * The first call snapshots list into searchTmpList, and later calls filter from that snapshot.
     * Empty text restores it and drops the snapshot. Matching is case-sensitive: with "css" and
     * "json", "s" keeps both, while "S" keeps none.
     */
    open fun filter(text: String?) {
        if (searchTmpList == null) {
            searchTmpList = ArrayList()
            searchTmpList!!.addAll(list)
        }
        list.clear()
        if (StringUtils.isEmpty(text)) {
            list.addAll(searchTmpList!!)
            searchTmpList = null
            re()
            return
        }
        for (item in searchTmpList!!) {
            if (!StringUtils.isEmpty(item.name) && item.name.contains(text!!, false)) {
                list.add(item)
            }
        }
        re()
    }

    fun size(): Int {
        return list.size
    }

    fun re() {
        // Each call rebinds every row, posted through App.runOnUi.
        App.runOnUi {nAdapter?.notifyDataSetChanged()}
    }

    fun re(position: Int) {
        App.runOnUi {nAdapter?.notifyItemChanged(position)}
    }

    fun set(ls: List<ListItem>) {
        clear()
        list.addAll(ls)
        re()
    }

    fun getSel():ListItem?{
        return if (curSelect in 0 until list.size){
            list[curSelect]
        } else null
    }

    fun setSelected(i: Int) {
        clearSelection()
        // i is stored even when out of range; getSel then returns null until a valid index is
        // selected.
        curSelect = i
        if (curSelect in 0 until list.size){
            list[curSelect].isSelected = true
            re(curSelect)
        }
    }

    /**
     * Every item's flag is reset by id equality. With duplicate ids each match stays flagged, and
     * curSelect ends on the last one. With no match, curSelect keeps its old value while every
     * flag is false.
     */
    fun setSelectedById(id: Int) {
        try {
            clearSelection()
            for (i in list.indices) {
                list[i].isSelected = list[i].id == id
                if (list[i].isSelected) {
                    curSelect = i
                    re(curSelect)
                }
            }
        } catch (e: Exception) {
            // Any exception while walking the list is printed and reported through App.echo
            // instead of being thrown.
            e.printStackTrace()
            App.echo("操作太快啦")
        }
    }
}
