/*
 * Shows a tree of DomNode values as a flat list of TreeNode rows. Expanding a row inserts its
 * children after it and, when the node has a tail, a closing row after them. setData builds the
 * top-level rows and expands the first one that has children; expandItem and collapseItem then
 * edit the shared rows and refresh the adapter. A row finds its subtree by path: a child of path P
 * gets "P-j", and a closing row reuses P and the parent's DomNode. setListType must run before
 * setData, because setData uses nAdapter with !!.
 */
package cn.wellalix.widget.CodeFormat

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.frame.vue.videoplayer.ActionDispatcher
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.obsavan.utils.DimenUtils
import adapter.ListAdapter
import app.list.DomNode
import app.list.TouchDispatcher
import app.list.TreeAdapter
import app.list.TreeNode
import app.list.ViewRunnable
import android.text.TextUtils
import cn.obsavan.jusou.R as LitepalR
import cn.obsavan.toolutils.ViewUtils

class CodeFormatListView : RecyclerView {
    @JvmField
    var nAdapter: TreeAdapter? = null
    /**
     * Raw screen coordinates of the latest event seen by the item touch listener set up in
     * setListType, which records every event and not only ACTION_DOWN.
     */
    @JvmField
    var downPositionX = 0f
    @JvmField
    var downPositionY = 0f

    /**
     * Rows handed to the TreeAdapter in setListType; setData, expandItem and collapseItem edit
     * them in place and then call notifyDataSetChanged.
     */
    @JvmField
    val list: MutableList<TreeNode>
    @JvmField
    var curSelectPosition = -1

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    override fun getAdapter(): TreeAdapter? {
        return nAdapter
    }

    fun getCurSelectPosition(): Int {
        return curSelectPosition
    }

    fun setCurSelectPosition(curSelectPosition: Int) {
        this.curSelectPosition = curSelectPosition
    }

    fun getNDownPositionY(): Float {
        return downPositionY
    }

    fun setNDownPositionY(mDownPositionY: Float) {
        downPositionY = mDownPositionY
    }

    fun getNAdapter(): TreeAdapter? {
        return nAdapter
    }

    fun setNAdapter(mAdapter: TreeAdapter?) {
        nAdapter = mAdapter
    }

    init {
        list = ArrayList()
    }

    /**
     * Every listener, including null, is wrapped in a TouchDispatcher bound to this view before it
     * reaches the base class.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun setOnTouchListener(onTouchListener: View.OnTouchListener?) {
        super.setOnTouchListener(TouchDispatcher(this, onTouchListener, 0))
    }

    /**
     * Clears the flag on the previously selected row, then marks the new one, redrawing only those
     * rows. A position outside 0 until size only clears, and curSelectPosition keeps its old
     * index.
     */
    fun setSelectedPosition(position: Int) {
        if (curSelectPosition != -1 && curSelectPosition < list.size) {
            val d = list[curSelectPosition]
            d.selected = false
            nAdapter!!.notifyItemChanged(curSelectPosition)
        }
        if (position > -1 && position < list.size) {
            curSelectPosition = position
            val d = list[curSelectPosition]
            d.selected = true
            nAdapter!!.notifyItemChanged(curSelectPosition)
        }
    }

    /**
     * A null list clears the rows and returns before the adapter is notified.
     */
    fun setData(list: List<DomNode>?) {
        this.list.clear()
        if (list == null) return
        for (item in list) {
            val treeItem = TreeNode()
            treeItem.title = item.head?.let { SpannableString(it) }
            treeItem.extra = item
            treeItem.expanded = false
            // Only nodes with a non-null children list can be toggled and show an icon; an empty
            // list still counts.
            treeItem.enabled = item.children != null
            treeItem.hasIcon = item.children != null
            // A collapsed row with a tail reads head + "..." + tail, so "<div>" and "</div>" show
            // as "<div>...</div>".
            if (item.tail != null) {
                treeItem.title = SpannableString(TextUtils.concat(item.head, SpannableString("..."), item.tail))
            }
            // All top-level rows share path "1"; collapseItem still tells them apart because its
            // closing-row check also compares the DomNode.
            treeItem.path = "1"
            this.list.add(treeItem)
        }
        nAdapter!!.notifyDataSetChanged()
        // expand the first node that has children
        for (i in this.list.indices) {
            val item = this.list[i]
            if (item.hasIcon) {
                expandItem(i)
                break
            }
        }
    }

    fun getList(): List<TreeNode> {
        return list
    }

    fun getItem(position: Int): TreeNode? {
        return if (position < 0 || list.size <= position) null else list[position]
    }

    /**
     * Builds the text from the row's DomNode and not from its title, so the result is the same
     * whether the row is expanded or collapsed.
     */
    fun getItemText(position: Int): String {
        val item = getItem(position)
        val text = StringBuilder()
        if (item!!.extra == null) {
            return ""
        }
        val list: MutableList<DomNode> = ArrayList()
        list.add(item.extra!!)
        appendNodes(text, list, "")
        return text.toString()
    }

    /**
     * Writes each node as its head line, then its children indented four more spaces, then its
     * tail line. With z = "", head "<a>", one child "b" and tail "</a>", the text is "<a>\n
     * b\n</a>\n".
     */
    fun appendNodes(text: StringBuilder, list: List<DomNode>, z: String) {
        for (item in list) {
            text.append(z).append(item.head).append("\n")
            if (item.children != null) {
                appendNodes(text, item.children!!, z + "    ")
            }
            if (item.tail != null) {
                text.append(z).append(item.tail).append("\n")
            }
        }
    }

    /**
     * Types 1 and 2 differ only in row layout and indent per level, 10 dp versus 18 dp; any other
     * value keeps the current nAdapter.
     */
    fun setListType(listType: Int) {
        when (listType) {
            1 -> {
                nAdapter = TreeAdapter(R.layout.codeformat_list_item, list)
                nAdapter!!.indentPerLevel = ViewUtils.dpToPx(10)
            }

            2 -> {
                nAdapter = TreeAdapter(R.layout.codeformat_list_item_html, list)
                nAdapter!!.indentPerLevel = ViewUtils.dpToPx(18)
            }

            else -> {}
        }
        layoutManager = ILinearLayoutManager(context)
        setAdapter(nAdapter)
        nAdapter!!.onItemLongClickListener = ActionDispatcher(this, 1)
        // A tap on a row with children expands or collapses it.
        nAdapter!!.onItemClickListener = ListAdapter.OnItemClickListener { _, _, position ->
            val item = getItem(position) ?: return@OnItemClickListener
            if (item.enabled && item.hasIcon) { if (item.expanded) collapseItem(position) else expandItem(position) }
        }
        // Passing null still installs the TouchDispatcher through the overridden
        // setOnTouchListener.
        setOnTouchListener(null)
        addOnItemTouchListener(object : OnItemTouchListener {
            override fun onInterceptTouchEvent(
                recyclerView: RecyclerView,
                motionEvent: MotionEvent,
            ): Boolean {
                downPositionX = motionEvent.rawX
                setNDownPositionY(motionEvent.rawY)
                // Returning false means the list never takes over the gesture; the listener only
                // records the pointer position.
                return false
            }

            override fun onTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent) {
                //do nothing
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                //do nothing
            }
        })
    }

    /**
     * Puts "..." + tail back into the title and removes the node's visible subtree; a row that
     * isn't expanded is left unchanged.
     */
    fun collapseItem(mPosit: Int) {
        val item = list[mPosit] ?: return
        if (!item.expanded) {
            return
        }
        item.expanded = false
        if (item.extra!!.tail != null) {
            item.title =
                SpannableString(TextUtils.concat(item.title, SpannableString("..."), item.extra!!.tail))
        }
        // drop the rows below that belong to this node (deeper paths and its closing row)
        val i = mPosit + 1
        // i stays at mPosit + 1, because each removal shifts the next row into that slot. The loop
        // stops at the first row whose path does not lie under this row's path.
        while (i < list.size) {
            val item2 = list[i]
            // Collapsing "1-2" removes "1-2-0", "1-2-0-1" and so on, while "1-20" fails the "1-2-"
            // prefix test and stays.
            if (item2.path.startsWith(item.path + "-")) {
                list.removeAt(i)
            } else {
                // A closing row has the same path and DomNode and is enabled, so it is removed as well.
                if (item.path == item2.path && item2.enabled && item2.extra === item.extra) {
                    list.remove(item2)
                }
                break
            }
        }
        nAdapter!!.notifyDataSetChanged()
    }

    /**
     * Expanding row 4 with path "1" and three children inserts "1-0", "1-1" and "1-2" at rows 5, 6
     * and 7, then the closing row at 8. If the children list is null or empty, only the row itself
     * changes and the adapter is not notified.
     */
    fun expandItem(mPosit: Int) {
        val item = list[mPosit] ?: return
        if (item.expanded) return
        item.expanded = true
        // The title loses "..." + tail because the tail moves to its own closing row.
        item.title = item.extra!!.head?.let { SpannableString(it) }
        item.hasIcon = true
        item.enabled = true
        if (item.extra!!.children != null && item.extra!!.children!!.size != 0) {
            var j = 0
            while (j < item.extra!!.children!!.size) {
                val treeItem = TreeNode()
                treeItem.title = item.extra!!.children!![j].head?.let { SpannableString(it) }
                treeItem.extra = item.extra!!.children!![j]
                treeItem.expanded = false
                treeItem.enabled = item.extra!!.children!![j].children != null
                treeItem.hasIcon = item.extra!!.children!![j].children != null
                if (item.extra!!.children!![j].tail != null) {
                    treeItem.title = SpannableString(TextUtils.concat(
                        item.extra!!.children!![j].head,
                        SpannableString("..."),
                        item.extra!!.children!![j].tail
                    ))
                }
                treeItem.path = item.path + "-" + j
                list.add(mPosit + j + 1, treeItem)
                j++
            }
            var j2 = 0
            // A null or empty tail gets no closing row, so collapseItem stops at the first row
            // outside the subtree.
            if (item.extra!!.tail == null || item.extra!!.tail.toString().isEmpty()) j2 = 1
            // closing row after the children
            if (j2 == 0) {
                val treeItem = TreeNode()
                treeItem.title = item.extra!!.tail?.let { SpannableString(it) }
                treeItem.extra = item.extra!!
                treeItem.expanded = false
                treeItem.enabled = true
                treeItem.hasIcon = false
                // collapseItem recognizes this row by its path and DomNode matching the opening
                // row. enabled is true but hasIcon is false, so a click does not toggle it.
                treeItem.path = item.path
                list.add(mPosit + j + 1, treeItem)
            }
            nAdapter!!.notifyDataSetChanged()
        }
    }

    fun focusItemText(position: Int) {
        // Returns a view only for a row that currently has one bound, so nothing happens
        // otherwise. The view is cast to TextView, made selectable and focused, and a ViewRunnable
        // is posted to run 50 ms later.
        val view = nAdapter!!.getViewByPosition(this, position, LitepalR.id.text)
        if (view != null) {
            (view as TextView).setTextIsSelectable(true)
            view.requestFocus()
            view.requestFocusFromTouch()
            handler.postDelayed(ViewRunnable(this, view, 0), 50)
        }
    }

    companion object {
        const val DEFAULT_MODE = 0
    }
}
