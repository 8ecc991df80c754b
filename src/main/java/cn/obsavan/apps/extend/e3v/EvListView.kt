/*
 * Shows a list of EONObj records in a RecyclerView through an EvListViewAdapter, and exposes
 * script-facing calls to define the item layout, edit the records and wire item events. The
 * records live in nList, which is handed to the adapter at construction. Each editing method
 * changes nList and then notifies the adapter inside App.runWithActivity. The item layout comes
 * either from a file path (定义, 加载, 项目布局) or from layout text (定义布局), each paired with a choice of
 * grid or horizontal linear layout manager. An item touch listener keeps the latest touch
 * coordinates, and the item click and long-press events carry them in their TaskData.
 */
package cn.obsavan.apps.extend.e3v

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.E3Call
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Function
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import adapter.ListAdapter
import adapter.BaseViewHolder
import app.tasks.HostContext
import annotations.ClickMarker
import annotations.FrameworkTag
import annotations.ParamName
class EvListView(context: Context): RecyclerView(context), E3V {
    override var ev: EVState = EVState()

    /**
     * Passed to nAdapter at construction; mutate it only through the methods below so that an
     * adapter notification follows each change.
     */
    val nList = ArrayList<EONObj>()
    val nAdapter = EvListViewAdapter(nList)

    // 记录触摸点坐标，供事件携带坐标使用
    var downX = 0f
    var downY = 0f

    init {
        adapter = nAdapter
        overScrollMode = OVER_SCROLL_NEVER
        // Default is a single-span grid; the 定义 and 定义布局 variants that take an orientation or row
        // count replace it.
        layoutManager = IGridLayoutManager(context, 1)
        addOnItemTouchListener(object : OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
            // Stores screen-relative coordinates for every touch seen and returns false, so the
            // RecyclerView still scrolls and its items still receive their clicks; the click
            // listeners later read these values.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                downY = e.rawY
                return false
            }
        })
    }

    override fun v(): View = this

    /**
     * These members only forward to the E3V interface defaults, naming E3V explicitly as the super
     * type.
     */
    override fun runChildEvent(data: TaskData, fn: E3Function, vararg args: Any?) {
        super<E3V>.runChildEvent(data, fn, *args)
    }

    override fun runChildEvent(
        data: TaskData,
        x: Float,
        y: Float,
        fn: E3Function,
        vararg args: Any?
    ) {
        super<E3V>.runChildEvent(data, x, y, fn, *args)
    }

    override fun runSuperFun(e: E3Call): Any? {
        return super<E3V>.runSuperFun(e)
    }

    /**
     * Handles a few call names before falling back to the E3V default; unmatched names go straight
     * to the default.
     */
    override fun gFun(runData: TaskData, fn: E3Call): Any? {
        when (fn.name) {
            "加载","定义","项目视图","项目布局" -> {
                // No return here: the adapter receives the run context, and control then continues
                // to the E3V default below.
                nAdapter.runData = runData
            }
            "设置项目视图可点击" -> {
                // The id set is created lazily on first use; as a LinkedHashSet it keeps insertion
                // order and drops repeats, so the args ("a", "a") store one entry.
                if (nAdapter.clickableViewIds == null) {
                    nAdapter.clickableViewIds = LinkedHashSet()
                }
                for (em in fn.args) {
                    nAdapter.clickableViewIds !!.add(em.toString())
                }
                // Returns 1 without reaching the E3V default.
                return 1
            }
            "设置项目视图可长按" -> {
                if (nAdapter.clickableViewIds == null) {
                    nAdapter.clickableViewIds = LinkedHashSet()
                }
                for (em in fn.args) {
                    nAdapter.clickableViewIds !!.add(em.toString())
                }
                return 1
            }
        }
        return super<E3V>.gFun(runData, fn)
    }

    override fun repar() {
        super.repar()
    }

    override fun setPar(tag: String, value: Any): Any? {
        return super<E3V>.setPar(tag, value)
    }

    override fun getPar(tag: String): Any? {
        // 项目数 and 成员数 both report the current record count, for example 0 after 清空; other tags go
        // to the default.
        when(tag){
            "项目数","成员数"->{
                return nList.size
            }
        }
        return super<E3V>.getPar(tag)
    }

    override fun dismissDialog() {
        super.dismissDialog()
    }

    override fun setItemInfo(itemId: Long, parserFilePath: String) {

    }

    override fun bindDialog(dialog: Dialog) {
        super<E3V>.bindDialog(dialog)
    }

    override fun kill2(group: ViewGroup) {
        super<E3V>.kill2(group)
    }

    override fun pause2(group: ViewGroup) {
        super<E3V>.pause2(group)
    }

    override fun resume2(group: ViewGroup) {
        super<E3V>.resume2(group)
    }

    override fun upViewData(force: Boolean) {
        super.upViewData(force)
    }

    override fun set2(key: String, value: Any?) {
        super<E3V>.set2(key, value)
    }

    override fun setEditer2Sel(sel: Boolean){
        super.setEditer2Sel(sel)
    }

    override fun getChildView(group: ViewGroup, ev2: String): View? {
        return super<E3V>.getChildView(group, ev2)
    }

    override fun getChildView(id: String): View? {
        return super<E3V>.getChildView(id)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onKill() {
        super.onKill()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun toFloat(value: Any): Float {
        return super<E3V>.toFloat(value)
    }

    override fun toInt(value: Any): Int {
        return super<E3V>.toInt(value)
    }

    override fun toColor(value: Any): Int {
        return super<E3V>.toColor(value)
    }

    override fun toBoolean(value: Any): Boolean {
        return super<E3V>.toBoolean(value)
    }

    override fun toStr(value: Any): String {
        return super<E3V>.toStr(value)
    }

    override fun toGravity(value: Any): Int {
        return super<E3V>.toGravity(value)
    }

    /**
     * Each event name installs one adapter listener by assignment, so registering the same event
     * again replaces the earlier handler. Item events build a fresh TaskData from runData plus the
     * latest downX/downY and pass the position, and child-view events also pass the view.
     */
    override fun addEventListener(runData: TaskData, fn: E3Function) {
        when (fn.name) {
            "项目被点击" -> nAdapter.onItemClickListener = ListAdapter.OnItemClickListener { _, _, pos ->
                runChildEvent(TaskData(runData, downX, downY), fn, pos)
            }
            "项目被长按" -> nAdapter.onItemLongClickListener = ListAdapter.OnItemLongClickListener { _, _, pos ->
                runChildEvent(TaskData(runData, downX, downY), fn, pos)
                // Returning true reports the long press as handled.
                true
            }
            "项目视图被点击" -> nAdapter.onItemChildClickListener = ListAdapter.OnItemChildClickListener { _, view, pos ->
                if (view is EV) {
                    runChildEvent(TaskData(runData, downX, downY), fn, pos, view)
                }
            }
            "项目视图被长按" -> nAdapter.onItemChildLongClickListener = ListAdapter.OnItemChildLongClickListener { _, view, pos ->
                if (view is EV) runChildEvent(TaskData(runData, downX, downY), fn, pos, view)
                // Returns true even when the view is not EV and no event ran.
                true
            }
            "开始加载更多" -> {
                // Load-more events carry no touch coordinates, since nothing here ties them to a
                // touch.
                nAdapter.loadMoreListener = ListAdapter.RequestLoadMoreListener {
                    runChildEvent(TaskData(runData), fn)
                }
                // Registering this event turns load-more on by itself; 设置启用加载更多(false) can turn it
                // off again.
                nAdapter.setEnableLoadMore(true)
            }
            else -> {
                super<E3V>.addEventListener(runData, fn)
            }
        }
    }

    /**
     * 取项目成员（索引）
     * @param pos [int]
     */
    fun getItem(pos: Int): EONObj {
        // Valid positions are 0 through size-1; with 3 records, pos 3 throws an E3Exception whose
        // message names 3 as both the request and the limit.
        if (pos >= nList.size || pos < 0) throw E3Exception(-1,"索引超出上限 欲取 $pos ，上限${nList.size}")

        return nList[pos]
    }

    override fun onLoad(callback: ((Int) -> Unit)?) {
        super<E3V>.onLoad(callback)
    }

    override fun onBack(): Boolean {
        return false
    }

    override fun un(callback: (HostContext) -> Unit) {
        super<E3V>.un(callback)
    }

    override fun ul(action: () -> Unit) {
        super<E3V>.ul(action)
    }

    override val typeName get(): String {
        return "列表框"
    }

    /**
     * 取项目视图（索引）
     * @param pos [int]
     * @return [View]
     */
    @FrameworkTag
    fun 取视图(@ParamName(name = "位置") pos: Int): View {
        // The range check uses the record list; with 5 records, pos 5 fails and reports limit 4.
        if (pos >= nList.size || pos < 0) throw E3Exception(-1,"索引超出列表上限  上限 ${nList.size - 1} ，欲取 $pos")

        // Yields null when no holder is laid out at that position, for example an item scrolled
        // off screen, or when the holder is not a BaseViewHolder; both cases become the exception
        // below.
        val view = (findViewHolderForLayoutPosition(pos) as? BaseViewHolder)?.itemView
        if (view == null) {
            throw E3Exception(-1,"取项目视图失败，项目未定义")
        } else {
            return view
        }
    }

    @FrameworkTag
    fun 取视图(@ParamName(name = "位置") pos: Int, @ParamName(name = "标识") id: String): View {
        // Same range check and holder lookup as the single-argument overload.
        if (pos >= nList.size || pos < 0) throw E3Exception(-1,"索引超出列表上限  上限 ${nList.size - 1} ，欲取 $pos")

        val pView = (findViewHolderForLayoutPosition(pos) as? BaseViewHolder)?.itemView
        if (pView == null) {
            throw E3Exception(-1,"取项目视图失败，项目未定义")
        } else {
            // The child is looked up by id only when the item view is an EV; a non-EV item view,
            // or an id that is not found, ends in the exception below.
            if (pView is EV) {
                pView.getChildView(id)?.let {
                    return it
                }
            }
            throw E3Exception(-1,"取项目失败，未找到项目视图 $id")
        }
    }

    /**************************** 方法 ****************************/

    /**
     * 设置启用加载更多
     * @param enable [Boolean] 启用
     */
    @FrameworkTag
    fun 设置启用加载更多(@ParamName(name = "启用") enable: Boolean) {
        nAdapter.setEnableLoadMore(enable)
    }

    /**
     * 加载更多完毕
     */
    @FrameworkTag
    fun 加载更多完毕(@ParamName(name = "是否显示加载完毕视图") showEndView: Boolean) {
        nAdapter.loadMoreEnd(showEndView)
    }

    /**
     * 添加底部视图
     * @param 视图 [EV] 视图
     */
    @FrameworkTag
    fun 添加底部视图(@ParamName(name = "视图") 视图: EV) {
        // EV is checked as a View before it is added; an EV that is not a View is ignored.
        if (视图 is View) {
            nAdapter.addFooterView(视图)
        }
    }

    /**
     * 添加头部视图
     * @param 视图 [EV] 视图
     */
    @FrameworkTag
    fun 添加头部视图(@ParamName(name = "视图") 视图: EV) {
        if (视图 is View) {
            nAdapter.addHeaderView(视图)
        }
    }

    /**
     * 设置项目视图可点击
     * @param viewTag [String] 项目视图标识
     */
    @FrameworkTag
    fun 设置项目视图可点击(@ParamName(name = "项目标识") viewTag: String) {

    }

    /**
     * 设置项目视图可长按
     * @param viewTag [String] 项目视图标识
     */
    @FrameworkTag
    fun 设置项目视图可长按(@ParamName(name = "项目标识") viewTag: String) {

    }

    /**
     * 置为空
     */
    @FrameworkTag
    fun 清空(): Boolean {
        // Always returns true, then rebinds everything so that no stale item stays on screen.
        nList.clear()
        re()
        return true
    }

    /**
     * 刷新列表
     */
    @SuppressLint("NotifyDataSetChanged")
    fun re() {
        // Rebinds every item; the structural edits use it because the positions after the change
        // all shift.
        App.runWithActivity {
            nAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 刷新
     * @param pos [int]
     */
    @FrameworkTag
    fun 刷新(@ParamName(name = "位置") pos: Int) {
        // Rebinds only the item at pos, leaving the other items as they are.
        re(pos)
    }

    /**
     * 刷新所有
     */
    @FrameworkTag
    fun 刷新所有() {
        re()
    }

    /**
     * 项目刷新
     * @param pos [int]
     */
    fun re(pos: Int) {
        App.runWithActivity {
            nAdapter.notifyItemChanged(pos)
        }
    }

    /**
     * 删除
     * @param [index] 索引
     */
    @FrameworkTag
    fun 删除(@ParamName(name = "位置") 索引: Int): Boolean {
        // removeAt throws IndexOutOfBoundsException for a position outside 0..size-1 before any
        // refresh happens; on success the result is true.
        nList.removeAt(索引)
        re()
        return true
    }

    /**
     * 设置
     * @param [index] 索引
     * @param value [EONObj]
     */
    @FrameworkTag
    fun 设置(@ParamName(name = "位置") i: Int, @ParamName(name = "值") o: EONObj) {
        // Replaces the record at i and then rebinds every item.
        nList[i] = o
        re()
    }

    /**
     * 设置
     * @param index [Int] index
     * @param key [String]
     * @param value [String]
     */
    @FrameworkTag
    fun 设置(@ParamName(name = "位置") i: Int, @ParamName(name = "键名") key: String, @ParamName(name = "键值") value: String) {
        // getItem range-checks with an E3Exception; put then changes the record in place, so only
        // position i is rebound.
        getItem(i).put(key, value)
        re(i)
    }

    /**
     * 取
     * @param pos [int]
     * @return [EONObj]
     */
    @FrameworkTag
    fun 取(@ParamName(name = "位置") pos: Int): EONObj {
        // Reads nList directly, so a bad position raises the list's IndexOutOfBoundsException
        // instead of an E3Exception.
        return nList[pos]
    }

    /**
     * 插入
     * @param [index] 索引
     * @param value [EONObj]
     */
    @FrameworkTag
    fun 插入(@ParamName(name = "位置") i: Int, @ParamName(name = "值") 值: EONObj) {
        // add(i, …) accepts 0 through size, so with 3 records i = 3 appends at the end.
        nList.add(i, 值)
        re()
    }

    /**
     * 添加
     * @param value [EONObj]
     */
    @FrameworkTag
    fun 添加(@ParamName(name = "值") 值: EONObj) {
        // Same as 加入.
        加入(值)
    }

    /**
     * 添加项目
     * @param value [EONObj]
     */
    @FrameworkTag
    fun 添加项目(@ParamName(name = "值") 值: EONObj) {
        // Same as 加入.
        加入(值)
    }

    /**
     * 加入
     * @param value [EONObj]
     */
    @FrameworkTag
    fun 加入(@ParamName(name = "值") value: EONObj) {
        // Appends at the end and reports only an insertion, so the existing item views are kept
        // rather than rebound.
        nList.add(value)
        // Only the new last position is reported as inserted. For example, adding to a list of 3
        // inserts index 3.
        val pos = nList.size - 1
        // pos is computed outside the block, so the index reported is the one from this call even
        // if the block runs later.
        App.runWithActivity {
            nAdapter.notifyItemInserted(pos)
        }
    }

    /**
     * 定义布局
     * @param itemText [String] 项目视图布局文本
     * @param horizontal [Boolean] 水平排序
     * @param rows [Int] 行数
     */
    @FrameworkTag
    fun 定义布局(@ParamName(name = "项目视图布局文本") itemText: String, @ParamName(name = "水平排序") horizontal: Boolean, @ParamName(name = "行数") rows: Int) {
        // Horizontal ordering uses a linear layout and ignores rows; otherwise rows is the grid
        // span, with 1 or less, including 0 or negatives, clamped to 1 (rows 3 gives span 3, rows
        // 0 gives span 1).
        this.layoutManager = if (horizontal) {
            val characterLineLayoutManager = ILinearLayoutManager(this.context)
            characterLineLayoutManager.orientation = RecyclerView.HORIZONTAL
            characterLineLayoutManager
        } else {
            IGridLayoutManager(this.context, if (rows <= 1) 1 else rows)
        }
        // The layout text is stored on the adapter as its script, while the file-path variants set
        // parserFilePath instead.
        nAdapter.script = itemText
    }

    /**
     * 定义
     * @param path [String] 项目视图文件路径
     * @param rows [Int] 行数
     */
    @FrameworkTag
    fun 定义(@ParamName(name = "项目视图文件路径") path: String, @ParamName(name = "行数") rows: Int) {
        // Same clamp: any rows value of 1 or less gives a single span.
        this.layoutManager = IGridLayoutManager(this.context, if (rows <= 1) 1 else rows)
        nAdapter.parserFilePath = path
    }

    /**
     * 定义
     * @param path [String] 项目视图文件路径
     * @param z [Boolean]
     */
    @FrameworkTag
    fun 定义(@ParamName(name = "项目视图文件路径") path: String, @ParamName(name = "水平排序") z: Boolean) {
        // z selects a horizontal linear layout; otherwise a single-span grid is used.
        this.layoutManager = if (z) {
            val characterLineLayoutManager = ILinearLayoutManager(this.context)
            characterLineLayoutManager.orientation = RecyclerView.HORIZONTAL
            characterLineLayoutManager
        } else {
            IGridLayoutManager(this.context, 1)
        }
        nAdapter.parserFilePath = path
    }

    /**
     * 定义
     * @param path [String] 项目视图文件路径
     */
    @FrameworkTag
    fun 定义(@ParamName(name = "项目视图文件路径") path: String) {
        // Keeps the current layout manager and changes only the item layout file.
        nAdapter.parserFilePath = path
    }

    /**
     * 刷新视图
     */
    @FrameworkTag
    override fun 刷新视图() {
        super.刷新视图()
    }

    /**
     * Same as 定义(path), leaving the layout manager unchanged.
     */
    fun 加载(@ParamName(name = "项目视图文件路径") path: String) {
        定义(path)
    }

    /**
     * Same as 定义(path).
     */
    fun 项目布局(@ParamName(name = "项目视图文件路径") 项目视图文件路径: String) {
        定义(项目视图文件路径)
    }

    /**
     * These annotated methods do nothing themselves; the events with these names reach scripts
     * through the listeners that addEventListener installs.
     */
    @ClickMarker
    override fun 点击() {

    }

    @ClickMarker
    override fun 长按() {

    }

    @ClickMarker
    fun 开始加载更多() {

    }

    /**
     * 项目被点击
     * @param [index] 索引
     */
    @ClickMarker
    fun 项目被点击(@ParamName(name = "位置") pos: Int) {

    }

    /**
     * 项目被长按
     * @param [index] 索引
     * @return [Boolean]
     */
    @ClickMarker
    fun 项目被长按(@ParamName(name = "位置") 索引: Int): Boolean {
        // Returns true, matching the handled result that the installed long-press listeners
        // report.
        return true
    }

    @ClickMarker
    fun 项目视图被点击(@ParamName(name = "位置") i: Int, @ParamName(name = "视图") 视图: EV) {

    }

    @ClickMarker
    fun 项目视图被长按(@ParamName(name = "位置") 索引: Int, @ParamName(name = "视图") 视图: EV): Boolean {
        return true
    }

    /**
     * 重力
     * @param value [String]
     */
    override fun 重力(value: String) {
        super<E3V>.重力(value)
    }

    /**
     * 对齐
     * @param value [String]
     */
    @FrameworkTag
    override fun 对齐(value: String) {
        super<E3V>.对齐(value)
    }

    /**
     * Static entry points that run an item event on a given list view; each one delegates to a
     * private helper that does the work.
     */
    companion object {
        /** 项目被长按回调的桥接 */
        @JvmStatic
        fun itemClickBridge(
            view: EvListView,
            runData: TaskData,
            fn: E3Function,
            adapter: ListAdapter,
            baseView: View,
            position: Int
        ): Boolean {
            // Runs the event with the position and reports it as handled.
            return consumeItemClick(view, runData, fn, adapter, baseView, position)
        }

        /** 项目视图被长按回调的桥接 */
        @JvmStatic
        fun itemViewLongClickBridge(
            view: EvListView,
            runData: TaskData,
            fn: E3Function,
            adapter: ListAdapter,
            baseView: View,
            position: Int
        ): Boolean {
            // The result is whether an event ran, which depends on baseView being an EV.
            return consumeItemViewLongClick(view, runData, fn, adapter, baseView, position)
        }

        private fun consumeItemClick(
            listView: EvListView,
            runData: TaskData,
            fn: E3Function,
            adapter: ListAdapter,
            view: View,
            position: Int
        ): Boolean {
            // Uses the list view's latest recorded touch point, so the coordinates belong to
            // whatever touch the interceptor saw last.
            listView.runChildEvent(TaskData(runData, listView.downX, listView.downY), fn, position)
            return true
        }

        private fun consumeItemViewLongClick(
            listView: EvListView,
            runData: TaskData,
            fn: E3Function,
            adapter: ListAdapter,
            view: View,
            position: Int
        ): Boolean {
            // A non-EV view runs nothing and returns false, so the long press is reported as not
            // handled.
            return if (view is EV) {
                listView.runChildEvent(TaskData(runData, listView.downX, listView.downY), fn, position, view)
                true
            } else {
                false
            }
        }
    }
}
