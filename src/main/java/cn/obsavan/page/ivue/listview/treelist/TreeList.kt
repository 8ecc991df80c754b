/*
 * Shows a tree of TreeListItem nodes as a flat RecyclerView list, in which each node's visible
 * descendants sit directly after it with a greater level. A tap first goes to clickListener, which
 * can consume it. Otherwise the tap may move the single selection through setSel and then toggles
 * the node. expand splices the node's child list in after it, and collapse removes the deeper rows
 * that follow. List edits hold one write lock, and adapter notifications are posted through
 * App.runOnUi under the same lock.
 */
package cn.obsavan.page.ivue.listview.treelist

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import java.util.concurrent.locks.ReentrantReadWriteLock

@SuppressLint("NotifyDataSetChanged")
class TreeList(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    companion object {
        const val DEFAULT = 0
    }
    /**
     * Called with (isLongPress, item, position). Returning true on a tap skips the selection
     * change and the toggle.
     */
    var clickListener: ((Boolean, TreeListItem, Int) -> Boolean)? = null

    var downX = 0F
    var downY = 0f

    var list = ArrayList<TreeListItem>()
    var adapter = TreeListAdapter(R.layout.widget_filelist_item2, list)
    val lock = ReentrantReadWriteLock().writeLock()

    init {
        setAdapter(adapter)
        layoutManager = ILinearLayoutManager(context)

        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit

            // Records the raw X of each event but never intercepts, so rows still receive their
            // touches.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                return false
            }
        })
        // Row changes, inserts and removals are shown without animation.
        itemAnimator?.changeDuration = 0
        itemAnimator?.addDuration = 0
        itemAnimator?.removeDuration = 0
        adapter.setOnItemClickListener { _, _, pos: Int ->
            val item = list[pos]
            clickListener?.let {
                if (it(false, item, pos)) return@setOnItemClickListener
            }
            // Selection moves unless only files are selectable, that is selectFile true and
            // selectDir false.
            if (!selectFile || selectDir) {
                setSel(pos)
            }
            if (item.isOpen) collapse(pos)
            else expand(pos)
        }
        // With no listener, null == true is false, so the long press is not consumed.
        adapter.setOnItemLongClickListener { _, _, pos: Int ->
            clickListener?.let {
                it(true, list[pos], pos)
            } == true
        }
    }

    var selectFile = false
        set(value) {
            field = value
            // Selected rows get the selectBack colour only in selectFile mode, otherwise colour 0.
            adapter.selectedColor = if(value) App.getColor(R.color.selectBack) else 0
        }
    var selectDir = false
    var hideFile = false
    var curSelPos = 0

    var curSelItem: TreeListItem? = null

    /**
     * Collapsing first removes the node's visible descendants, so only the node's own row is then
     * taken out.
     */
    fun removeAt(pos: Int) {
        App.runOnUi {
            collapse(pos)
            lock.lock()
            try {
                list.removeAt(pos)
                // Rows after pos shift up, so all of them are rebound; if the last row was
                // removed, only its old position is notified.
                if (pos < list.size) adapter.notifyItemRangeChanged(pos, list.size - pos)
                else adapter.notifyItemChanged(pos)
            } finally {
                lock.unlock()
            }
        }
    }

    fun add(pos: Int, item: TreeListItem) {
        App.runOnUi {
            lock.lock()
            try {
                list.add(pos, item)
                // The new row and every row after it change position, so the range runs to the
                // end.
                adapter.notifyItemRangeChanged(pos, list.size - pos)
            } finally {
                lock.unlock()
            }
        }
    }

    fun refresh(){
        App.runOnUi {
            lock.lock()
            try {
                adapter.notifyDataSetChanged()
            } finally {
                lock.unlock()
            }
        }
    }

    /**
     * An open node is collapsed first so its children are not inserted twice. A null child list
     * leaves it closed. Children keep their own level, which must exceed the node's for a later
     * collapse to remove them.
     */
    fun expand(pos: Int) {
        val item = list[pos]
        if (item.isOpen) collapse(pos)

        lock.lock()
        try {
            item.child?.let {
                item.isOpen = true
                var k = pos + 1
                for (ik in it) {
                    list.add(k, ik)
                    k += 1
                }
            }
        } finally {
            lock.unlock()
            notifyRangeChanged(pos, list.size - pos)
        }
    }

    /**
     * Removes the unbroken run of following rows with a greater level, which covers open
     * descendants at any depth. For example, levels 0,1,2,1,0 collapsed at row 0 lose rows 1 to 3
     * and stop at the next 0.
     */
    fun collapse(pos: Int) {
        lock.lock()
        try {
            val item = list[pos]
            item.isOpen = false
            var k = pos + 1
            while (list.size > k) {
                val kItem = list[k]
                if (kItem.level > item.level) {
                    list.removeAt(k)
                    continue
                }
                break
            }
        } finally {
            lock.unlock()
            notifyRangeChanged(pos, list.size - pos)
        }
    }

    /**
     * curSelPos can be stale after rows shift, so if it no longer holds the flag, the whole list
     * is scanned to clear any other selection.
     */
    fun setSel(pos: Int){
        if(list.size > curSelPos && list[curSelPos].sel){
            list[curSelPos].sel = false
            re(curSelPos)
        }else {
            for(i in list.indices){
                if(list[i].sel) {
                    list[i].sel = false
                    re(i)
                }
            }
        }
        curSelPos = pos
        curSelItem = list[pos]
        list[pos].sel = true
        re(pos)
    }

    fun notifyRangeChanged(startPos: Int, count: Int){
        cn.obsavan.apps.App.runOnUi {
            lock.lock()
            try {
                adapter.notifyItemRangeChanged(startPos, count)
            } finally {
                lock.unlock()
            }
        }
    }

    fun re(pos: Int) {
        cn.obsavan.apps.App.runOnUi {
            lock.lock()
            try {
                // Checked when the posted block runs, so a -1 or outdated position is ignored.
                if (pos > -1 && pos < list.size)
                adapter.notifyItemChanged(pos)
            } finally {
                lock.unlock()
            }
        }
    }
}
