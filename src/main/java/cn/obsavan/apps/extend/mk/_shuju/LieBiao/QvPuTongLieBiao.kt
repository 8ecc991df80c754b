/*
 * Shows a paged list module: it loads pages through the MKV load callback, turns the response's
 * "表项" array into QmDataItem rows in dataList, and displays them through QmListAdapter. onInitView
 * reads the config object to choose the row layout, column count, image sizing, header views, and
 * whether paging uses an auto load-more footer or a prev/next/jump button bar. onLoad then calls
 * reLoad, which clears state and calls loadNext. The page number lives in curPageSize and is
 * mirrored into the "PN" variable of mkv.data. Filter choices and page addresses go into that same
 * variable store before each load, and isNext and isLoading are shared between the load callback,
 * the load-more listener and the button handlers to decide whether another page may be requested.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.E3Function
import cn.obsavan.apps.extend.e3.app.ERunManager
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MkSourceData
import cn.obsavan.apps.extend.mk.QmDataItem
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.item.NetItem
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.IStaggeredGridLayoutManager
import cn.obsavan.toolutils.ViewUtils.dpToPx as dp
import java.util.ArrayList
import annotations.ClickMarker
import annotations.ParamName

class QvPuTongLieBiao(context: Context, override val mkv: MkSourceData) : RecyclerView(context), MKV {
    /**
     * Set from onInit. When true outside button mode, the load callback clears isNext after a page
     * arrives, so no further pages are requested.
     */
    private var superIsScroll = false

    override var ev = EVState()

    var mScreenView: TouchListLayout? = null

    /**
     * Index into layouNames and layoutIds. onInitView sets it by a case-insensitive name match and
     * falls back to 0 when nothing matches.
     */
    var 样式: Int = 0 // 0单文 1单图 2左图右文

    var dataList = ArrayList<QmDataItem>()

    /**
     * The adapter is built over dataList, and changes to the list are made visible by calling
     * re().
     */
    var dataAdapter = QmListAdapter(dataList)

    /**
     * Raw screen coordinates of the latest touch, recorded by the item touch listener and passed
     * as the position of item click and long-press events.
     */
    var downX = 0f
    var downY = 0f

    private lateinit var emptyView: TextView

    /**
     * Whether another page may be loaded. It is recomputed after each response and checked first
     * by loadNext.
     */
    internal var isNext = false

    init {

        overScrollMode = OVER_SCROLL_NEVER
        setAdapter(dataAdapter)
        val it = (itemAnimator)
        // With change animations off, change notifications rebind rows without the item animator's
        // change animation.
        if (it is SimpleItemAnimator) it.supportsChangeAnimations = false

        addOnItemTouchListener(object : OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                downY = e.rawY
                // Returning false means the listener never takes the gesture. It only records
                // where the touch started.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        // Shows the loading text until data arrives. The load callback switches it to the no-data
        // text when a load leaves the list empty.
        emptyView = TextView(context).apply {
            minHeight = dp(50)
            gravity = Gravity.CENTER
            textSize = 16f
            setTextColor(App.getColor(R.color.text))
            this.text = App.getStringRes(R.string.加载中)
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, dp(80)
            )
        }
        dataAdapter.setEmptyView(emptyView)
        isNext = true
    }



    /**
     * Pushes the current filter selections into mkv.data, records an explicit page address if one
     * is given, starts the load, and merges the result into dataList inside the callback.
     */
    private fun loadData(nextPath: String? = null) {

        mScreenView?.let {
            val data = mkv.data
            it.listViews.forEach { view ->
                if (view.curSelect == -1) view.curSelect = 0
                view.getItem(view.curSelect)?.let { sit ->
                    data.setVarValue(view.TAG, sit.msg)
                }
            }
        }

        // Auto load-more stays off in button mode, and also while no further page is known.
        dataAdapter.setEnableLoadMore((!btnMode) and isNext)

        // onLoad reports 50 and this step reports 60. Completion reports 100 and then drops the
        // callback, so later page loads report no progress.
        pageProgressCallback?.invoke(60)
        isLoading = true
        if (!nextPath.isNullOrEmpty()) {
            mkv.data.setVarValue("MMM目标加载地址", nextPath)
        }
        load(object : MKV.LoadCallback {
            override fun onLoaded(e: EONObj, u: okhttp3.Headers?, item: NetItem?) {
                val newas = ArrayList<QmDataItem>()
                val arr = e.getArrayObj("表项")
                if (arr == null) {
                    isNext = false
                } else {
                    toDataList(newas, dataDaoxu, arr, 样式)
                }

                // A further page is assumed only when the request URL, or else its POST body,
                // contains "#PN#". This overrides the value set just above.
                isNext = item?.url?.contains("#PN#") == true
                if(!isNext) isNext = item?.post?.contains("#PN#") == true
                if (isNext) {
                    // This reads as (superIsScroll && !btnMode) || newas.size == 0. For example,
                    // an empty page ends paging even in button mode.
                    if ((superIsScroll) && (!btnMode) || newas.size == 0) {
                        isNext = false
                    } else {
                        // 末尾最多两项与新数据相同时视为没有下一页
                        if (dataList.size >= newas.size) {
                            var isSame = true
                            // Example: dataList has 20 rows and newas has 20. The loop compares
                            // dataList[19] with newas[19], then dataList[18] with newas[18]. If
                            // both pairs have equal sizes and equal values for every key of the
                            // old row, the page counts as a repeat, nothing is appended, and
                            // isNext becomes false.
                            val ll = if (newas.size < 2) newas.size else 2
                            var i = 1
                            while (i <= ll) {
                                val q1 = dataList[dataList.size - i]
                                val q2 = newas[newas.size - i]
                                if (q1.datas.size != q2.datas.size) {
                                    isSame = false
                                    break
                                }
                                for (v in q1.datas) {
                                    if (q1.datas[v.key] != q2.datas[v.key]) {
                                        isSame = false
                                        break
                                    }
                                }
                                if (!isSame) break
                                if (i == ll) break
                                i++
                            }
                            isNext = !isSame
                            if (isSame) {
                            } else {
                                dataList.addAll(newas)
                            }
                        } else {
                            isNext = true
                            dataList.addAll(newas)
                        }
                    }
                } else {
                    dataList.addAll(newas)
                }
                // Only posts a notify, so the rows appear on a later main-thread pass.
                this@QvPuTongLieBiao.re()
                App.post {
                    if(!isNext) {
                        // Runs on the posted pass. When the address checks found no next page, a
                        // non-blank "下页" string in the response still enables one.
                        isNext = e.getStr("下页")?.trim()?.isNotEmpty() == true
                    }
                    // 加载下页按钮加载下一页时
                    if (!btnMode) {
                        dataAdapter.setEnableLoadMore(true)
                        if (isNext) {
                            // The listener is installed again after every load. It refuses to
                            // start a page while isLoading is set, and loadNext returning false
                            // ends load-more.
                            dataAdapter.setOnLoadMoreListener({
                                if (!btnMode) {
                                    if (!isLoading) {
                                        if (!loadNext()) {
                                            // Passes true only while on the first page or before
                                            // any page has been counted.
                                            dataAdapter.loadMoreEnd(curPageSize <= 1)
                                        }
                                    }
                                } else {
                                    dataAdapter.loadMoreEnd(true)
                                }

                            }, this@QvPuTongLieBiao)
                            // Lets the adapter switch load-more off when the rows do not fill the
                            // screen.
                            dataAdapter.disableLoadMoreIfNotFullPage()
                        } else {
                            dataAdapter.loadMoreEnd(curPageSize <= 1)
                        }
                    } else {
                        dataAdapter.setEnableLoadMore(false)
                    }

                    // 空
                    if (dataList.size == 0) {
                        dataAdapter.setEmptyView(emptyView)
                        setStateTips(App.getStringRes(R.string.无数据), R.color.text)
                    }

                }


                pageProgressCallback?.invoke(100)
                pageProgressCallback = null

                // Cleared right away, before the posted block above has run.
                isLoading = false
            }

            // On failure the load-more footer is marked failed and the empty view is replaced by
            // an error text carrying the message.
            override fun error(msg: String) {
                isLoading = false
                App.post {
                    dataAdapter.loadMoreFail()
                    dataAdapter.setEmptyView(
                        (View.inflate(context, R.layout.f_error, null) as TextView).apply {
                            text = "加载失败：$msg"
                        }
                    )
                }
            }
        })

        // Set just after the request starts, from the task text of the data's scope.
        dataAdapter.baseUrl = ERunManager.getTaskText(mkv.data.scopeId)

    }

    // 加载更多
    // 返回 true 有下一页并已准备加载
    // 返回 false 没有下一页
    internal fun loadNext(): Boolean {
        // The page counter is advanced before loading, so the first call after reLoad moves from 0
        // to 1 and writes PN=1. A non-blank "下页" variable is used as the address; otherwise the
        // default address is loaded again with the new PN.
        if (!isNext) return false
        setCurPageSize(curPageSize + 1)
        val url = mkv.data.vars["下页"]
        if (url is String) {
            if (url.trim().isNotEmpty()) {
                loadData(url)
                return true
            }
        }

        loadData()
        return true
    }

    //加载上一页
    private fun loadPrev(): Boolean {
        // Button mode shows one page at a time, so going back clears the list and reloads from the
        // "上页" address, or from the default address with PN lowered by one.
        if (curPageSize <= 1) {
            App.echo("已经是第一页了")
            return false
        }

        //清空数据
        dataList.clear()
        re()
        setCurPageSize(curPageSize - 1)

        val url = mkv.data.vars["上页"]
        if (url is String) {
            if (url.trim().isNotEmpty()) {
                loadData(url)
                return true
            }
        }

        loadData()
        return true
    }

    var curPageSize = 0
        private set

    /**
     * Jumps straight to page pn. Zero or negative values are rejected with a message. PN is
     * written both by setCurPageSize and directly here.
     */
    internal fun loadTo(pn: Int): Boolean {
        if (pn <= 0) {
            App.echo("无效页索引")
            return false
        }
        setCurPageSize(pn)

        //清空数据
        dataList.clear()

        mkv.data.setVarValue("PN", pn)
        re()
        loadData()
        return true
    }

    /**
     * Binds item click or long-press to the script function fn. The reported y is 10 pixels above
     * the touch.
     */
    override fun addEventListener(runData: TaskData, fn: E3Function) {
        when (fn.name) {
            "项目被点击",
            "点击表项" -> {
                dataAdapter.setOnItemClickListener { _, _, position ->
                    runListItemEvent(
                        position,
                        dataList[position],
                        downX,
                        downY - 10,
                        runData,
                        fn
                    )
                }
            }
            "项目被长按",
            "长按表项" -> {
                dataAdapter.setOnItemLongClickListener { _, _, position ->
                    runListItemEvent(
                        position,
                        dataList[position],
                        downX,
                        downY - 10,
                        runData,
                        fn
                    )
                    true
                }
            }
        }
    }

    override fun onAddView(view: View) {

    }

    override fun onInit(isScroll: Boolean) {
        // Default click handling opens the row's "地址" value, or failing that its "url" value. Rows
        // with neither do nothing.
        dataAdapter.setOnItemClickListener { _, _, position ->
            val item = dataList[position] ?: return@setOnItemClickListener
            val url = item.gStr("地址") ?: item.gStr("url") ?: ""
            if (url.isNotEmpty()) {
                // Example: "q:abc" becomes "q:abc.mk", while "q:abc.e3v" is left as is. Double
                // quotes become %22 because the path is embedded inside a quoted 打开("...") script
                // call.
                val path = (if (url.startsWith("q:") && !url.endsWith(".mk") && !url.endsWith(".e3v")) "$url.mk" else url)
                    .replace("\"", "%22")
                runEvent(EonE3("打开(\"$path\")"), downX, downY, item.stringMap)
            }
        }
        dataAdapter.setOnItemLongClickListener { _, _, position ->
            val item = dataList[position]
            val obj = EONObj()
            // The long-press handler from this module's "属性" config is passed along with the row's
            // string map.
            obj.put("项目被长按", mkv.obj.getEONObj("属性")?.get("项目被长按"))
            longItem(downX, downY, item.stringMap, obj)
            true
        }

        superIsScroll = isScroll
        super.onInit(isScroll)
        // When the parent scrolls, the list turns nested scrolling on; otherwise it turns it off.
        setNestedScrollingEnabled(!isScroll)
    }

    override fun onInitView(obj: EONObj?) {
        // Without a config, the list falls back to one column and shows the invalid-config text in
        // place of rows.
        if (obj == null) {
            layoutManager = IGridLayoutManager(context, 1)
            dataAdapter.setEmptyView(
                (View.inflate(context, R.layout.f_error, null) as TextView).apply {
                    text = App.getStringRes(R.string.无效的页面配置)
                }
            )
            return
        }

        // Example: "左图右文b" matches "左图右文B" case-insensitively and gives 3.
        样式 = (obj.getStr("样式") ?: "").let { sstr ->
            layouNames.forEachIndexed { i, s ->
                if (sstr.equals(s, true)) return@let i
            }
            0
        }

        dataAdapter.width = dp(obj.getInt("图片宽度") ?: 0)
        dataAdapter.height = dp(obj.getInt("图片高度") ?: 0)
        dataAdapter.cornerRadius = obj.getInt("图片圆角") ?: 0
        // Values of 0 and 360 are kept as given. Any other radius is converted from dp to pixels.
        if (dataAdapter.cornerRadius != 0 && dataAdapter.cornerRadius != 360) {
            dataAdapter.cornerRadius = dp(dataAdapter.cornerRadius)
        }
        // Padding is added before the clamp, so only counts above 1 get 5dp side padding. Counts
        // of 0 or below become 1. maxWidth is the screen width split per column, for example 1080
        // / 2 = 540.
        var colCount = obj.getInt("列数") ?: 1
        if (colCount > 1) {
            val p5 = dp(5)
            setPadding(p5, 0, p5, 0)
        }
        if (colCount < 1) colCount = 1
        dataAdapter.maxWidth = AppData.screenWidth / colCount

        dataDaoxu = obj.getBoolear("数据倒序") ?: false

        dataAdapter.autoHeight = obj.getBoolear("瀑布流") ?: (false)


        // The waterfall option uses a staggered grid with gap handling off, and instead recomputes
        // spans on scroll state changes through StaggeredScrollListener.
        if (dataAdapter.autoHeight) {
            val layoutManager = IStaggeredGridLayoutManager(colCount, StaggeredGridLayoutManager.VERTICAL)
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE)
            setLayoutManager(layoutManager)
            addOnScrollListener(StaggeredScrollListener(layoutManager))
        } else {
            layoutManager = IGridLayoutManager(context, colCount)
        }

        obj.getStr("图片协议头")?.let {
            dataAdapter.headers = NetUtils.parseHeaders(it)
        }

        // The "筛选" string is passed through upValue to build the filter header. A change of
        // selection reloads from page one.
        obj.getStr("筛选")?.let {
            mScreenView = TouchListLayout(context)
            mScreenView?.let { head ->
                TouchListLayout.resetList(
                    head,
                    upValue(it) ?: "",
                ) { reLoad() }
                dataAdapter.addHeaderView(head)
            }
        }

        // The header module shares mkv.data. If it is itself an MKV, it is initialised as
        // scrolling, and its load is posted with the current progress callback.
        obj.getStr("头部视图")?.let { headPath ->
            if (headPath.isNotEmpty()) {
                val v = QvUtils.loadModule(context, headPath, mkv.data)
                if (v is View) {
                    dataAdapter.addHeaderView(v)
                    if (v is MKV) {
                        v.onInit(true)
                        App.post {
                            v.onLoad(pageProgressCallback)
                        }
                    }
                } else {
                    dataAdapter.addHeaderView(
                        (View.inflate(context, R.layout.f_error, null) as TextView).apply {
                            text = "找不到头部视图：$headPath"
                        }
                    )
                }
            }
        }

        dataAdapter.setHeaderFooterEmpty(true, true)


        btnMode = obj.getBoolear("分页按钮模式") ?: false

        dataAdapter.qmId = mkv.data.taskId
        // Button mode replaces auto load-more with a footer bar holding prev, next and a
        // page-number button that opens a jump dialog.
        if (btnMode) {
            dataAdapter.setEnableLoadMore(false)
            // 分页按钮栏
            mNextPageBtView = View.inflate(context, R.layout.qv_data_list_nextbtn, null)
            mNextPageViewCount = mNextPageBtView?.findViewById(R.id.btJump)
            mNextPageViewPrev = mNextPageBtView?.findViewById(R.id.btPrev)
            mNextPageViewNext = mNextPageBtView?.findViewById(R.id.btNext)

            mNextPageViewNext?.setOnClickListener {
                // loadNext returns false only when isNext is false, so the no-more-data message
                // appears exactly then.
                if (!loadNext() && !isNext) {
                    App.echo(App.getStringRes(R.string.没有更多数据了))
                }
            }
            mNextPageViewPrev?.setOnClickListener {
                loadPrev()
            }

            mNextPageViewCount?.setOnClickListener {
                DiaUtils.showInputSimple("跳转", curPageSize.toString()) { text ->
                    if (!cn.obsavan.toolutils.StringUtils.isEmpty(text)) {
                        loadTo(cn.obsavan.toolutils.StringUtils.toInt(text))
                    }
                }
            }

            dataAdapter.addFooterView(mNextPageBtView)

        }

        // Assigned again after headers, footers and the layout manager have been set.
        adapter = dataAdapter
    }

    fun reLoad() {
        // Starts again from page one. Clearing "上页" and "下页" makes loadNext use the default
        // address with PN set to 1.
        dataList.clear()
        re()
        isNext = true
        setCurPageSize(0)

        val b = mkv.data
        if (b.vars.containsKey("上页")) {
            b.vars.remove("上页")
        }
        if (b.vars.containsKey("下页")) {
            b.vars.remove("下页")
        }
        loadNext()
    }

    //        设置当前页数
    fun setCurPageSize(value: Int) {
        curPageSize = value
        mkv.data.setVarValue("PN", value)
        if (mNextPageViewCount != null) {
            App.post {
                mNextPageViewCount?.text = value.toString()
            }
        }
    }

    override fun setItemInfo(id: Long, parserFilePath: String) {

    }

    override val record get(): EONObj? {
        return null
    }

    override fun ininRecord(obj: EONObj?) {

    }

    override val typeName get(): String {
        return "列表模块"
    }

    override fun onBack(): Boolean {
        return false
    }

    /**
     * Entry point for loading. It stores the progress callback that loadData reports through and
     * then clears.
     */
    override fun onLoad(pageProgressCallback: ((Int) -> Unit)?) {
        this.pageProgressCallback = pageProgressCallback
        pageProgressCallback?.invoke(50)
        reLoad()
    }

    override fun v(): View {
        return this
    }

    var btnMode = false
    private var mNextPageBtView: View? = null
    private var mNextPageViewCount: TextView? = null
    private var mNextPageViewPrev: View? = null
    private var mNextPageViewNext: View? = null

    var dataDaoxu = false


    /**
     * These marked members have empty bodies here. The long-press variants just return true.
     */
    @ClickMarker
    fun 项目被点击() {

    }

    @ClickMarker
    fun 项目被长按(): Boolean {
        return true
    }

    @ClickMarker
    fun 项目被点击(@ParamName(name = "索引") i: Int, @ParamName(name = "表项数据") itemdata: EONObj) {

    }

    @ClickMarker
    fun 项目被长按(@ParamName(name = "索引") 索引: Int, @ParamName(name = "表项数据") itemdata: EONObj): Boolean {
        return true;
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun re() {
        App.post {
            try {
                dataAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                Handler().post { dataAdapter.notifyDataSetChanged() }
            }
        }
    }

    /**
     * Only changes the shared empty view's text and colour. Whether it shows depends on the
     * adapter's empty-view state.
     */
    internal fun setStateTips(msg: String, color: Int = R.color.msg) {
        emptyView.text = msg
        emptyView.setTextColor(App.getColor(color))
    }


    /**
     * Set while a request is in flight, so the load-more listener will not start a second one.
     */
    internal var isLoading = false

    var pageProgressCallback: ((Int) -> Unit)? = null

    companion object {

        /**
         * layouNames and layoutIds are parallel lists of 10 entries each. The 样式 index picks the
         * row layout from layoutIds by position.
         */
        private val layouNames = listOf(
            "单文", "单图",
            "左图右文", "左图右文B", "左图右文H", "左文右图",
            "上文下图", "上图下文", "上图下文2", "上图下文3",
        )

        internal val layoutIds = listOf(
            R.layout.mk_evlist_bq, R.layout.mk_evlist_dtp,
            R.layout.mk_evlist_ztyw, R.layout.mk_evlist_ztyw_b, R.layout.mk_evlist_ztyw_h, R.layout.mk_evlist_zwyt,
            R.layout.mk_evlist_swxt, R.layout.mk_evlist_stxw, R.layout.mk_evlist_stxw2, R.layout.mk_evlist_stxw3
        )
    }

    /**
     * Calls invalidateSpanAssignments on every scroll state change, as needed with
     * GAP_HANDLING_NONE.
     */
    private class StaggeredScrollListener(
        private val manager: IStaggeredGridLayoutManager
    ) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            manager.invalidateSpanAssignments()
        }
    }


}
