/*
 * Shows installed extensions stored as KuoZhanSql rows in LitePal, with one paged tab per
 * extension type, a group list in recyclerView and two name-search lists. Each tab is a
 * RefreshLayout around a ListView built by addPageList. Selecting a tab (onPageChanged) or pulling
 * to refresh runs loadNext. loadNext reads 30 rows at a time off the main thread in sortStr order,
 * turns each row into a ListItem through fillItem, and posts the items to the list on the UI
 * thread. Taps and long presses go to onItemClick and onLongClick, which build an EdListView menu
 * chosen by the item's type and sign. writeLock is shared by loadNext, refreshAll and reloadGroups
 * so that clearing and refilling lists do not interleave.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListItemAdapter
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListItemFactory
import cn.nr19.u.view.list.list_ed.EdListView
import org.litepal.LitePal
import cn.obsavan.page.ivue.viewpager.PageEntry as PageItem
import refresh.ContainerLayout as RefreshLayout
import java.util.concurrent.locks.ReentrantReadWriteLock

class FvExtend(context: Context) : ExtendManageView(context) {

    /**
     * Index 0..3 into both sortNames and the cases of sortStr. It starts at 0 (time ascending),
     * and setSortMode is the only shown code that changes it.
     */
    private var sortMode = 0

    /**
     * Built on the first change to the searchView text and inserted into the same parent as
     * listSearch. It stays null until then and is reused after close.
     */
    private  var searchList: ListView? = null

    lateinit var listSearch: ListView

    lateinit var btnSearch : View

    lateinit var tdSearch: TextView

    lateinit var btnSearchClose: View

    lateinit var btnMore: View

    private lateinit var sortText: TextView

    private lateinit var searchView: FvChildPageSearch

    /**
     * Only this write half of the read/write lock is used, so it serialises loadNext (on worker
     * threads) with refreshAll and reloadGroups.
     */
    private val writeLock = ReentrantReadWriteLock().writeLock()

    /**
     * Group list that reloadGroups fills; reloadGroups does nothing while this is null, and
     * onHomeGroupLongClick requires it to be set.
     */
    var recyclerView: ExtendRecyclerView? = null

    /**
     * Order must match sortStr cases 0..3; its size also bounds the cycle of the sort button.
     */
    private val sortNames = listOf(App.getStringRes(R.string.时间升序),
            App.getStringRes(R.string.时间倒序),
             App.getStringRes(R.string.名称升序),
             App.getStringRes(R.string.名称倒序))

    init {
        listSearch=findViewById(R.id.listSearch)
        btnSearch=findViewById(R.id.btnSearch)
        tdSearch=findViewById(R.id.tdSearch)
        btnSearchClose=findViewById(R.id.btnSearchClose)
        btnMore=findViewById(R.id.btnMore)
        sortText=findViewById(R.id.ttSort)
        searchView = findViewById(R.id.searchView)

        searchView.listener = object: FvChildPageSearch.Listener {
            override fun onTextChanged2(key: String) {
                // The list is built with a fixed 2 columns. Its click handlers pass searchList
                // itself so that onItemClick reads the item from this list and not from a tab.
                if(searchList == null){
                    searchList= ListView(context, null)
                    (listSearch.parent as ViewGroup).addView(searchList)
                    searchList!!.setupAdapter(R.layout.fv_extend_manger_item,2)
                    searchList!!.nAdapter?.setOnItemClickListener { _, view, position ->
                        onItemClick(view.x, ViewUtils.getScreenY(view), searchList!!, position)
                    }
                    searchList!!.nAdapter?.setOnItemLongClickListener { _, view, position ->
                        onLongClick(view.x, ViewUtils.getScreenY(view), searchList!!, position)
                        true
                    }
                }
                searchList!!.clear()
                // Matches the key anywhere in the name, with no ordering, unlike the tdSearch path
                // which applies sortStr. Any % or _ typed by the user act as SQL wildcards.
                val uz = LitePal.where("name like ?","%$key%").find(KuoZhanSql::class.java)
                for(u in uz){
                    val item = ListItem()
                    fillItem(item,u)
                    searchList!!.add(item)
                }
                searchList?.visibility = View.VISIBLE
            }

            // Hides and empties the list but keeps the view, so the next search reuses it instead
            // of adding another one.
            override fun close() {
                searchList?.visibility = View.GONE
                searchList?.clear()
            }

        }

        setName(App.getStringRes(R.string.扩展管理))

        btnMore.setOnClickListener { showMoreMenu(context, this, it) }
        btnSearch.setOnClickListener { setSearchMode(true) }

        // Enter on key-up makes the same toggleKeyboard call that setSearchMode(false) uses to
        // close the keyboard, and consumes the event; every other key returns false so normal
        // handling goes on.
        tdSearch.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                DimenUtils.toggleKeyboard(tdSearch.context, tdSearch, true)
                true
            } else false
        }
        tdSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            // Re-queries on every edit in the current sort order. An empty text gives the pattern
            // "%%", which matches every row with a non-null name.
            override fun afterTextChanged(editable: Editable?) {
                listSearch.clear()

                val uz = LitePal.where("name like ?","%$editable%").order(sortStr).find(KuoZhanSql::class.java)
                for(u in uz){
                    val item = ListItem()
                    fillItem(item,u)
                    listSearch.add(item)
                }

            }
        })

        btnSearchClose.setOnClickListener { setSearchMode(false) }

        // 依次切换排序方式
        findViewById<View>(R.id.btnSort).setOnClickListener {
            // Cycles through the modes, so from 3 (name descending) the next press goes back to 0.
            setSortMode(if (sortMode < sortNames.size - 1) sortMode + 1 else 0)
        }


        App.runWithActivity(ExtendInitCallback(this))

        // Column count is the screen width divided by 139dp in pixels, using integer division and
        // at least 1. For example, 1080px at 3x density gives 1080/417 = 2 columns.
        var lm = AppData.screenWidth / cn.obsavan.toolutils.ViewUtils.dpToPx(139)
        if(lm<1){
            lm=1
        }

        listSearch.setupAdapter(R.layout.fv_extend_manger_item,lm)
        listSearch.nAdapter?.setOnItemClickListener { _, view, position ->
            onItemClick(view.x, ViewUtils.getScreenY(view), listSearch, position)
        }

        listSearch.nAdapter?.setOnItemLongClickListener { _, view, position ->
            onLongClick(view.x, ViewUtils.getScreenY(view), listSearch, position)
            true
        }

        // Clicks on child views inside a row go to the same handler as clicks on the row.
        listSearch.nAdapter?.setOnItemChildClickListener { _, view, position ->
            onItemClick(view.x, ViewUtils.getScreenY(view), listSearch, position)
        }
    }

    val sortStr:String
    get(){
        // Used as the LitePal order clause. Values 0..3 map to install time or name, ascending or
        // descending.
        return when(sortMode){
            0->"azTime asc"
            1->"azTime desc"

            2->"name asc"
            3->"name desc"

            else->""
        }
    }

    /**
     * s must be 0..3. A larger value is still stored and persisted, but sortNames[s] then throws
     * before refreshAll runs.
     */
    fun setSortMode(s: Int) {
        sortMode = s
        SetupPrefs.putInt("extend-sort-mode", s)
        sortText.text = sortNames[s]
        refreshAll()
    }

    /**
     * Two plugin signs have their enable flag overwritten with the live global setting, so the
     * item shows the current state. This changes the passed KuoZhanSql object, which is not saved
     * here. t, t2 and t3 carry sign, type and enable for onItemClick, onLongClick and
     * GroupItemAdapter.
     */
    fun fillItem(item: ListItem, sql: KuoZhanSql):ListItem{
        if(sql.sign == "WEBJAVASCRIPTSCRIPT"){
            sql.enable = PluginUtils.webScriptEnabled
        }else if(sql.sign == "ADBLOCKZZIIOOADBLOCK"){
            sql.enable = AppConfigUtils.adBlockEnabled
        }

        // The database id is narrowed from Long to Int.
        item.id = sql.id.toInt()
        item.img = sql.img
        item.name = sql.name
        item.t = sql.sign
        item.t2=sql.type
        item.t3=sql.enable

        // msg is HTML font markup chosen by type. Types 1, 2, 4 and 5 have their own labels, and
        // every other type shows the "no entry" label.
        val rMsg = when(sql.type){
            1-> { // qm

                item.button = "aa"

                "<font color='#2196F3'>${App.getStringRes(R.string.轻站)}</font>"
            }
            2-> {
                var ss =
                    "<font color='#159859'>${App.getStringRes(R.string.主题)}</font>"
                // The current theme is matched by item id. The built-in theme that loadNext
                // inserts uses id -1, so a theme setting of -1 marks it current.
                if (AppConfigUtils.theme == item.id) {
                    ss += "  <font color='#EDA200'>${App.getStringRes(R.string.当前主题)}</font>"
                }
                ss
            }
            4-> {
                var ss = "<font color='#B46EAC'>${App.getStringRes(R.string.插件)}</font>"
                if(!sql.enable){
                    ss += " " + App.getStringRes(R.string.未启用)
                }
                ss
            }
            5-> {
                App.getStringRes(R.string.搜索引擎)
            }
            else->{
                "<font color='#F78282'>${App.getStringRes(R.string.未设定扩展入口)}</font>"
            }
        }
        item.msg = rMsg
        return item
    }

    /**
     * Resetting the text fires afterTextChanged. Opening search therefore fills listSearch with
     * every named extension at once.
     */
    fun setSearchMode(show: Boolean){
        tdSearch.text = ""
        // 顯示
        if(show){
            btnMore.visibility = View.GONE
            btnSearch.visibility = View.GONE

            btnSearchClose.visibility = View.VISIBLE
            tdSearch.visibility = View.VISIBLE
            listSearch.visibility = View.VISIBLE

            // Here false opens the keyboard; the closing branch passes true to hide it.
            DimenUtils.toggleKeyboard(tdSearch.context, tdSearch, false)
        }else{
            btnMore.visibility = View.VISIBLE
            btnSearch.visibility = View.VISIBLE

            btnSearchClose.visibility = View.GONE
            tdSearch.visibility = View.GONE
            listSearch.visibility = View.GONE

            DimenUtils.toggleKeyboard(tdSearch.context, tdSearch, true)
        }

    }

    /**
     * Rebuilds the group list in this order: pseudo-group -1, then pseudo-group -2 (each shown
     * unless turned off in extendConfig, default on), then ExtendGroupSql rows by position. The
     * list is changed on the calling thread, and only the expand flag and notify are posted to the
     * UI thread.
     */
    fun reloadGroups() {
        val mHomeList = recyclerView ?: return
        try {
            writeLock.lock()
            mHomeList.list.clear()

            if(AppData.extendConfig.getBoolean3("展示最近使用",true))
                mHomeList.list.add(GroupItem(-1L, "最近使用"))

            if(AppData.extendConfig.getBoolean3("展示最近安装",true))
            mHomeList.list.add(GroupItem(-2L, "最近安装"))




            val group = LitePal.order("position asc").find(ExtendGroupSql::class.java)
            for (s in group) {
                val item = GroupItem()
                item.selected = false
                item.name = s.name
                item.id = s.id
                mHomeList.list.add(item)

            }

            // Index of the group to expand. It is 0 normally and 1 when no type-1 extension
            // exists. For example, with both pseudo-groups shown and no type-1 rows, group -2 is
            // expanded.
            var openId = 0

            if(LitePal.where("type=1").count(KuoZhanSql::class.java) == 0){ // 沒有轻站

                openId = 1

            }

            App.runOnUi {
                mHomeList.list.getOrNull(openId)?.expanded = true
                mHomeList.adapter?.notifyDataSetChanged()
            }
        } catch (e: Exception) {

        } finally {
            writeLock.unlock()
        }
    }

    /**
     * Clears every tab's list under the lock, then releases it before onPageChanged. The current
     * tab, now empty, reloads from page 1; other tabs reload when they are next selected.
     */
    fun refreshAll() {
        try {
            writeLock.lock()
            for(u in nPageAdapter.list){
                val o = u.view
                if(o is RefreshLayout){
                    val v = o.findViewById<View>(R.id.listView)
                    if(v is ListView){
                        v.clear()
                    }
                }
            }

        } finally {
            writeLock.unlock()
        }
        onPageChanged(curPageIndex)
        reloadGroups()
    }

    /**
     * Loads only when the tab's list is empty and its RefreshLayout holds exactly two children, so
     * a tab that already has rows keeps them and its page count.
     */
    override fun onPageChanged(i: Int) {
        curPageIndex = i
        val v = nPageAdapter.getPage(i)

        val o = v.view
        if(o is RefreshLayout){
            if(o.childCount == 2){

                val l = o.findViewById<View>(R.id.listView)
                if(l!=null && l is ListView){

                    if(l.size() == 0){
                        v.page = 1

                        o.isRefreshing = true
                        // The load runs on a worker thread after a 100ms pause, and the refresh
                        // spinner is turned off on the UI thread once loadNext returns.
                        App.runOnFixedThread {
                            Thread.sleep(100)
                            loadNext(this,v)
                            App.runOnUi { o.isRefreshing = false }
                        }
                    }

                }

            }
        }


    }

    /**
     * Type-1 items call onOpenPageListener and then open the "qm:<id>" address. Every other type
     * opens the same menu as a long press.
     */
    fun onItemClick(x: Float, y: Float, listView: ListView, index: Int){
        val item = listView.getItem(index) ?: return

        when(item.t2){
            1 -> {
                onOpenPageListener?.invoke()
                openUrl("qm:${item.id}")
            }
            else -> onLongClick(x,y,listView,index)
        }

    }

    /**
     * Menu content is chosen in order: ad-block plugin, web-script plugin, database rows (id >=
     * 0), then type-2 items with a negative id. Any other item returns without a menu. Entries of
     * type 17 carry their current boolean as the string "true" or "false" in value.
     */
    fun onLongClick(x: Float, y: Float, listView: ListView, index: Int){
        val item = listView.getItem(index) ?: return

        val ed = EdListView(context)
        ed.setBackgroundResource(R.drawable.bg_r6)
        if(item.t2 == 4 && item.t == "ADBLOCKZZIIOOADBLOCK"){

            ed.addItem(EdListItem().apply {
                img = "img:shezhi"
                name = App.getStringRes(R.string.设置)
                type = 16
            })
            ed.addItem(EdListItem(15,""))

            ed.addItem(EdListItem().apply {
                img = ""
                name = App.getStringRes(R.string.启用)
                type = 17

                value = AppConfigUtils.adBlockEnabled.toString()

            })
            ed.addItem(EdListItem(15,""))
            ed.addItem(EdListItem().apply {
                img = ""
                name = App.getStringRes(R.string.删除)
                type = 16
            })
        }else if(item.t2 == 4 && item.t == "WEBJAVASCRIPTSCRIPT"){
            ed.addItem(EdListItem().apply {
                img = "img:shezhi"
                name = App.getStringRes(R.string.管理)
                type = 16
            })
            ed.addItem(EdListItem(15,""))
            ed.addItem(EdListItem().apply {
                img = ""
                name = App.getStringRes(R.string.启用)
                type = 17
                value = PluginUtils.webScriptEnabled.toString()
            })
            ed.addItem(EdListItem(15,""))
            ed.addItem(EdListItem().apply {
                img = ""
                name = App.getStringRes(R.string.删除)
                type = 16
            })
        }else if(item.id >= 0){
            ed.addItem(EdListItemFactory.createItem("img:bianji",App.getStringRes(R.string.编辑) ,16))
            ed.addItem(EdListItemFactory.createItem("img:shuqian",App.getStringRes(R.string.分组) ,16))
            ed.addItem(EdListItemFactory.createItem("",App.getStringRes(R.string.克隆) ,16))
            ed.addItem(EdListItem(15,""))

            when(item.t2){
                1 -> {
                    ed.addItem(EdListItemFactory.createItem("img:play",App.getStringRes(R.string.运行) ,16))
                }
                2 -> {
                    ed.addItem(EdListItemFactory.createItem("img:zhuti",App.getStringRes(R.string.设为默认主题) ,16))
                }
                4 -> {
                    // The toggle starts from t3, which fillItem copied from the row's enable flag.
                    ed.addItem(EdListItemFactory.createItem("",App.getStringRes(R.string.启用) ,17)
                        .apply {
                            value = item.t3.toString()
                        })
                }
            }
            ed.addItem(EdListItem(15,""))

            ed.addItem(EdListItemFactory.createItem("img:fenxiang",App.getStringRes(R.string.分享) ,16))
            ed.addItem(EdListItem(15,""))
            ed.addItem(EdListItemFactory.createItem("img:yuanma",App.getStringRes(R.string.生成口令) ,16))
            ed.addItem(EdListItemFactory.createItem("",App.getStringRes(R.string.生成EON) ,16))
            ed.addItem(EdListItemFactory.createItem("img:wenjian",App.getStringRes(R.string.导出文件) ,16))
            ed.addItem(EdListItem(15,""))
            ed.addItem(EdListItemFactory.createItem("",App.getStringRes(R.string.删除) ,16))

        }else if(item.t2 == 2){

            ed.addItem(EdListItem().apply {
                img = "img:bianji"
                name = App.getStringRes(R.string.编辑)
                type = 16
            })

            ed.addItem(EdListItem().apply {
                img = ""
                name = App.getStringRes(R.string.克隆)
                type = 16
            })

            ed.addItem(EdListItem().apply {
                img = "img:zhuti"
                name = App.getStringRes(R.string.设为默认主题)
                type = 16
            })

            ed.addItem(EdListItem().apply {
                img = ""
                name = "主题说明"
                type = 16
            })

            ed.addItem(EdListItem().apply {
                img = ""
                name = App.getStringRes(R.string.删除)
                type = 16
            })

        }else return


        // The list and index are passed along with the item so the chosen action can find the row
        // that was pressed.
        App.runWithActivity(LongClickMenuAction(ed,x,y,item,this,listView,index))

    }

    /**
     * Thin entry points to the companion functions for callers holding this page.
     */
    fun loadPage(pageItem: PageItem) = loadNext(this, pageItem)

    fun addTab(s: String, type: Int) = addPageList(this, s, type)

    /**
     * Clears every tab and reloads the current tab and groups, the same as a sort change.
     */
    override fun onDestroy() {
        refreshAll()
    }

    override fun onPause() {

    }

    override fun getLayout(): Int {
        return R.layout.fv_extend_manage
    }

    /**
     * Group rows: btnDel2's visibility follows t3, and both delete buttons report clicks through
     * the adapter's child-click listener.
     */
    class GroupItemAdapter(data: List<ListItem>): ListItemAdapter(R.layout.fv_extend_dia_group_item,data){
        override fun convert(helper: MyItemBaseViewHolder?, item: ListItem?) {
            super.convert(helper, item)
            helper ?: return
            item ?: return

            helper.setGone(R.id.btnDel2,item.t3)
            helper.addOnClickListener(R.id.btnDel1,R.id.btnDel2)
        }


    }

    // ---------- static ---------

    companion object{
        /**
         * The anchor's screen Y and the anchor itself are passed to ExtendMenuCallback for placing
         * the menu.
         */
        fun showMoreMenu(context: Context,page: FvExtend,down: View){
            val ed = EdListView(context)
            ed.setBackgroundResource(R.drawable.bg_r6)

            ed.addItem(EdListItemFactory.createItem("img:qm",App.getStringRes(R.string.创建扩展) ,16))
            ed.addItem(EdListItemFactory.createItem("",App.getStringRes(R.string.安装扩展) ,16))
            ed.addItem(EdListItem(15,""))
            ed.addItem(EdListItemFactory.createItem("img:bianji",App.getStringRes(R.string.批量操作) ,16))
            ed.addItem(EdListItemFactory.createItem("img:shezhi",App.getStringRes(R.string.扩展设置) ,16))
            ed.addItem(EdListItemFactory.createItem("",App.getStringRes(R.string.分组管理) ,16))
            ed.addItem(EdListItem(15,""))
            ed.addItem(EdListItemFactory.createItem("img:xiazai",App.getStringRes(R.string.扩展市场) ,16))
            ed.addItem(EdListItemFactory.createItem("img:bangzhu",App.getStringRes(R.string.享用说明) ,16))

            val pos = ViewUtils.getScreenY(down)
            App.runWithActivity(ExtendMenuCallback(ed, down, page, pos))

        }

        /**
         * Requires recyclerView to be set. It uses recyclerView's downX as the horizontal position
         * and returns true to consume the long press.
         */
        fun onHomeGroupLongClick(page: FvExtend, adapter: Any?, view: View, position: Int): Boolean {
            val group = page.recyclerView!!.list[position]
            DiaUtils.showRadioStrings(page.recyclerView!!.downX, ViewUtils.getScreenY(view), HomeViewItemCallback(page, view, group), App.getStringRes(R.string.创建扩展),
                App.getStringRes(R.string.分组管理),
                App.getStringRes(R.string.批量操作))
            return true
        }

        /**
         * Builds one tab for an extension type. The order matters: the list gets R.id.listView
         * before the page is added, and the page is added to the adapter and the tab layout before
         * load-more and refresh are wired.
         */
        fun addPageList(page: FvExtend, s: String, type: Int) {
            //创建
                val el = RefreshLayout(page.context, null)
                val lView = ListView(page.context, null)

                var lm = AppData.screenWidth / cn.obsavan.toolutils.ViewUtils.dpToPx(139)
                if (lm < 1) lm = 1

                lView.setupAdapter(R.layout.fv_extend_manger_item,lm)
                lView.nAdapter?.setOnItemClickListener { _, view, position ->
                    page.onItemClick(view.x, ViewUtils.getScreenY(view), lView, position)
                }

                lView.nAdapter?.setOnItemLongClickListener { _, view, position ->
                    page.onLongClick(view.x, ViewUtils.getScreenY(view), lView, position)
                    true
                }

                lView.nAdapter?.setOnItemChildClickListener { _, view, position ->
                    page.onItemClick(view.x, ViewUtils.getScreenY(view), lView, position)
                }

                // The empty view appears whenever the tab's list has no items, for example a type
                // with no installed extensions.
                lView.nAdapter?.let { adapter ->
                    val errView = View.inflate(page.context, R.layout.f_err_img, null)
                    val text = errView.findViewById<TextView>(R.id.text)
                    val img = errView.findViewById<ImageView>(R.id.img)
                    text.visibility = View.VISIBLE
                    text.text = "没有扩展O"
                    img.setImageResource(R.mipmap.qm)
                    adapter.setEmptyView(errView)
                }


                // loadNext, onPageChanged and refreshAll find the list inside its RefreshLayout by
                // this id; without it the tab would never load.
                lView.id = R.id.listView

                el.addView(lView)

                val d = PageItem(el,s)
                d.type = type
                // Page 1 makes the first load start at offset 0 and clear the list first.
                d.page = 1

                page.nPageAdapter.list.add(d)
                page.nPageAdapter.update()
                page.mTabLayout.addTab(s)


                lView.nAdapter?.loadMoreListener = AddPageLoadMore(d, page)


                if (lView.itemAnimator is SimpleItemAnimator) {
                    (lView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = true
                }


                // Pull-to-refresh resets the page to 1, so loadNext clears the list and reloads
                // from the start.
                el.setOnRefreshListener {
                    d.page = 1
                    App.runOnFixedThread {
                        loadNext(page, d)
                        App.runOnUi { el.isRefreshing = false }
                    }
                }
        }

        /**
         * Re-dispatches itself to a worker thread when called on the main thread, so the database
         * read never runs there. It returns without loading if pageItem's view is not a ListView
         * or a RefreshLayout that holds one.
         */
        fun loadNext(page: FvExtend, pageItem: PageItem) {
            if(DimenUtils.isMainThread()){
                // 多线程加载，防止界面卡顿
                App.runOnFixedThread { loadNext(page, pageItem) }
                return
            }

            var r: View = pageItem.view
            if(r is RefreshLayout){
                val l = r.findViewById<View>(R.id.listView)
                if(l is ListView){
                    r = l
                }
            }
            if(r !is ListView){
                return
            }
            val l = r
            val rows = ArrayList<ListItem>()

            try {
                page.writeLock.lock()

                // These UI posts are issued in this order: clear on page 1, then the placeholder
                // check, then the new rows.
                if(pageItem.page == 1){
                    App.runOnUi {
                        if(l.size() > 0){
                            l.clear()
                        }
                    }
                }

                App.runOnUi {
                if(l.size() == 0)
                    // A type-2 tab gets the built-in theme entry with id -1 at its head whenever
                    // the list is empty.
                    if(pageItem.type == 2){
                        val item = ListItem()
                        item.name = "单栏(内置备用)"
                        item.img = "img:zhuti"
                        item.id = -1
                        item.t2 = 2
                        item.msg = "<font color='#159859'>主题</font>"
                        if (AppConfigUtils.theme == item.id) {
                            item.msg += "  <font color='#EDA200'>${App.getStringRes(R.string.当前主题)}</font>"
                        }
                        l.add(item)
                    }
                }


                val max = 30 //每次读取长度

                // Offset is (page - 1) * 30. For example, page 3 reads rows 61..90 (offset 60),
                // and any page of 1 or below starts at 0.
                var offset: Int
                if(pageItem.page > 1){
                    offset = (pageItem.page-1)*max
                }else{
                    offset = 0
                }

                val hb = page.sortStr
                // The page's type number is placed directly in the where clause, and the current
                // sortStr sets the order.
                val uz = LitePal.order(hb).where("type=${pageItem.type}").limit(max).offset(offset).find(KuoZhanSql::class.java)
                for(u in uz){
                    val item = ListItem()
                    page.fillItem(item,u)
                    // Rows are gathered here and moved into l.list on the main thread, where the
                    // adapter is told about them once, after the lock is released.
                    rows.add(item)
                }

            } finally {
                page.writeLock.unlock()
            }

            // Rows are appended once after the lock is released, and one full notify follows. An
            // empty result adds nothing, so the adapter's empty view shows.
            App.runOnUi {
                l.list.addAll(rows)
                l.nAdapter?.notifyDataSetChanged()
            }


        }
    }

}
