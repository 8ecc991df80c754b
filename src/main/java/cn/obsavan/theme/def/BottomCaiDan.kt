/*
 * Builds a bottom sheet menu whose cells are spread over the pages of a view pager, with a row of
 * small dot views marking the current page. onCreateView inflates the layout, attaches an empty
 * PageAdapter and makes a page change recolour the dots. onStart, once per created view, reads the
 * ordered id list inside App.runOnFixedThread, turns each id into a ListItem carrying its on or
 * off state, and cuts the items into pages of 15. Each page is then built inside
 * App.runWithActivity as a ListView with click and long-click handlers, added as a PageEntry
 * together with a matching dot, so a page's adapter position equals its dot's index in
 * mIndicatorList.
 */
package cn.obsavan.theme.def

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.kr.evlayout.EvLayoutClickDispatcher
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.apps.utils.IntegerListToken
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.viewpager.MViewPager
import cn.obsavan.utils.DimenUtils
import com.google.gson.Gson
import com.gyf.immersionbar.BarHide
import app.insets.SheetDialogFragment
import androidx.viewpager.widget.ViewPager
import cn.obsavan.page.ivue.viewpager.PageAdapter
import cn.obsavan.page.ivue.viewpager.PageEntry
import cn.obsavan.toolutils.ViewUtils

/**
 * All pages and dots live in the lateinit fields below and are rebuilt for each new view, because
 * onCreateView clears started and starts a fresh dot list.
 */
class BottomCaiDan : SheetDialogFragment() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Set by the first onStart after onCreateView and cleared again in onCreateView, so pages are
     * built once per view; without it every later onStart would append a second set of pages and
     * dots.
     */
    private var started = false

    /**
     * Last touch point from a click or long click: x comes from the ListView's own downX and y
     * from the tapped cell's y; the UA dialog is placed at this point.
     */
    private var downX = 0f
    private var downY = 0f

    lateinit var mRoot: FrameLayout

    lateinit var mViewPager: MViewPager
    lateinit var nAdapter: PageAdapter
    /**
     * Holds one dot per page in page order; onPageSelected indexes it by pager position, so a dot
     * must exist for every page that can be selected.
     */
    lateinit var mIndicatorFrame: LinearLayout
    lateinit var mIndicatorList: MutableList<View>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        started = false
        // Inflated with a null parent, which means the root's own layout_ attributes are not
        // turned into LayoutParams here.
        mRoot = inflater.inflate(R.layout.def_bottom_menu, null) as FrameLayout

        mViewPager = mRoot.findViewById(R.id.viewPager)
        nAdapter = PageAdapter()
        mViewPager.apply {
            setAdapter(nAdapter)
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageScrollStateChanged(state: Int) {}
                // Resets every dot to the msg colour, then marks only the dot at the new position
                // with the select colour.
                override fun onPageSelected(position: Int) {
                    mIndicatorList.forEach {
                        it.setBackgroundColor(App.getColor(R.color.msg))
                    }
                    mIndicatorList[position].setBackgroundColor(App.getColor(R.color.select))
                }
            })
        }

        mIndicatorFrame = mRoot.findViewById(R.id.indicatorFrame)
        // A fresh list per created view, so dots from an earlier view are not indexed by the new
        // pager.
        mIndicatorList = arrayListOf()

        mRoot.findViewById<View>(R.id.exit).setOnClickListener(EvLayoutClickDispatcher(this, 4))
        val def = if(AppConfigUtils.enableFullMode) BarHide.FLAG_HIDE_STATUS_BAR else BarHide.FLAG_SHOW_BAR


        // Runs while the adapter list is still empty; pages arrive later from onStart and each one
        // calls update() again.
        nAdapter.update()

        return mRoot
    }

    /**
     * Builds the pages once per created view; when started is already true it returns at once and
     * the existing pages stay.
     */
    override fun onStart() {
        super.onStart()
        if(started)
            return

        started = true

        // The item lists are built inside App.runOnFixedThread, while every change to views and
        // adapters is placed in App.runWithActivity blocks, which supply ctx.
        App.runOnFixedThread {
            // A var because it is replaced by a new list each time a full page is handed off.
            var dd: ArrayList<ListItem> = arrayListOf()
            // items per page
            val spl = 15
            // The saved order is a JSON int array under the key "caidan", e.g. "[7,23]" gives two
            // cells in that order; an empty string or a parse exception, which is printed, falls
            // through to the built-in list of 28 ids.
            val ids: List<Int> = run {
                try {
                    val json = SetupPrefs.getString2("caidan", "")
                    if (json != "") {
                        val list: List<Int> = Gson().fromJson(json, IntegerListToken().type)
                        return@run list
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // default menu item ids
                listOf(36, 41, 37, 42, 7, 23, 47, 14, 39, 16, 38, 19, 27, 17, 18, 34, 35, 24, 40, 25, 21, 28, 43, 44, 45, 50, 48, 49)
            }
            ids.forEach { id ->
                val it = ListItem().apply {
                    // An id with no match in FunUtils.items still gets a cell, copied from
                    // ListItem("NULL").
                    val sell = FunUtils.items.find { it.id == id } ?: ListItem("NULL")
                    name = sell.name
                    this.id = sell.id
                    img = sell.img
                    imgId = sell.imgId

                    // For the ids listed here isSelected copies the current AppConfigUtils value,
                    // so the adapter draws those cells in selectedTextColor when on; id 41 counts
                    // as selected only when nightMode is exactly 1.
                    when(id){
                        41-> isSelected = AppConfigUtils.nightMode == 1
                        36-> isSelected = AppConfigUtils.noRecordMode
                        42-> isSelected = AppConfigUtils.enableFullMode
                        37-> isSelected = AppConfigUtils.enablePcMode
                        40-> isSelected = AppConfigUtils.noPicMode
                        34-> isSelected = AppConfigUtils.enShipPingXuanFu
                        35-> isSelected = AppConfigUtils.adBlockEnabled
                        // When the current tab's page already has a bookmark, the cell is renamed
                        // to R.string.已添加 and selected; the click handler recognises that name and
                        // offers edit or delete instead of opening the item.
                        23-> {
                            App.withBrowserTab {
                                it.currentPage?.let { page ->
                                    if(FunUtils.findBookmark(page) !=null){
                                        name =  App.getStringRes(R.string.已添加)
                                        isSelected = true
                                    }
                                }
                            }
                        }
                    }
                }

                // The check runs before the current item is added, so a page of 15 is handed off
                // only when a 16th item arrives. With the 28 default ids the first page gets items
                // 1 to 15 here and the trailing block gets the other 13; with exactly 15 ids
                // nothing is handed off here.
                if(dd.size == spl){
                    // The page keeps its own list and dd is replaced before the App.runWithActivity block
                    // runs. Later items therefore never leak into a page already handed off.
                    val cls = dd
                    dd = arrayListOf()
                    App.runWithActivity {
                        val view = ListView(ctx, null)
                        view.setupAdapter(R.layout.o_it_z_duolie, 5)
                        view.nAdapter?.apply {
                            selectedTextColor = App.getColor(R.color.select)
                            normalTextColor = App.getColor(R.color.name2)
                            useImageTint = true
                            // Click handling is chosen by the cell's name, compared with resource
                            // strings: the bookmarked state, the UA switch, or the default of
                            // opening the item by id.
                            setOnItemClickListener { adapter, itemView, index ->
                                downX = view.downX
                                downY = itemView.y
                                view.getItem(index)!!.apply {
                                    if(name == App.getStringRes(R.string.已添加)){
                                        App.withBrowserTab {
                                            val page = it.currentPage?:return@withBrowserTab
                                            val ed = FunUtils.findBookmark(page)?:return@withBrowserTab
                                            // Choices appear at the tapped cell: choice 0 opens
                                            // the bookmark editor and closes the sheet once the
                                            // editor's callback runs, choice 1 asks for
                                            // confirmation and, on answer 0, deletes the bookmark
                                            // and closes the sheet.
                                            DiaUtils.showRadioStrings(
                                                itemView.x,itemView.y,
                                                {
                                                    when(it){
                                                        0->{
                                                            DataUtils.showBookmarkEdit(ed.id.toInt()){
                                                                dismiss()
                                                            }
                                                        }
                                                        1->{
                                                            DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)){
                                                                if(it == 0){
                                                                    App.runWithActivity {
                                                                        DataUtils.deleteBookmark(ed)
                                                                        dismiss()
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                },
                                                App.getStringRes(R.string.编辑),App.getStringRes(R.string.删除)
                                            )
                                        }
                                    }
                                    else if(name == App.getStringRes(R.string.切换UA)){
                                        // The chosen UA is stored in AppData.webviewUa and the
                                        // current tab reloads so the page loads with it; the sheet
                                        // stays open in this branch.
                                        Widget.showUaSetupDialog(downX,downY){
                                            AppData.webviewUa = it
                                            App.withBrowserTab {
                                                it.onReload()
                                            }
                                        }
                                    }else{
                                        // Every other cell runs its action by id and then closes
                                        // the sheet.
                                        FunUtils.open(this.id)
                                        dismiss()
                                    }
                                }
                            }
                            // Every long press closes the sheet first; only R.string.夜间模式 and
                            // R.string.过滤广告 map to a route that Mg.loadAsync opens, while
                            // R.string.悬浮视频 and all other names do nothing more.
                            setOnItemLongClickListener { adapter, itemView, index ->
                                downX = view.downX
                                downY = itemView.y
                                view.getItem(index)!!.apply {
                                    dismiss()
                                    val rt = when(name){
                                        App.getStringRes(R.string.夜间模式)->":setup/ui"
                                        App.getStringRes(R.string.悬浮视频)->null
                                        App.getStringRes(R.string.过滤广告)->":set-ad"
                                        else-> null
                                    }
                                    if(rt!= null)
                                        Mg.loadAsync(rt)
                                }
                                false
                            }
                        }
                        // cls is the list detached from dd above, so later items built on the
                        // other thread cannot appear in this page.
                        view.list.addAll(cls)
                        view.re()

                        view.re()

                        // Page and dot are appended in the same block, which keeps each pager
                        // position equal to its dot's index for onPageSelected.
                        nAdapter.list.add(PageEntry(view))
                        nAdapter.update()

                        val indicator = View(ctx)
                        indicator.setBackgroundColor( App.getColor(R.color.msg))
                        mIndicatorFrame.addView(indicator)

                        // addView gives the dot LayoutParams from its parent; only LinearLayout
                        // params are changed, to 6dp wide with 1dp on each side, and assigning
                        // them back applies the new size.
                        indicator.layoutParams?.apply {
                            if(this is LinearLayout.LayoutParams){
                                leftMargin = ViewUtils.dpToPx(1)
                                rightMargin = ViewUtils.dpToPx(1)
                                width = ViewUtils.dpToPx(6)
                                indicator.layoutParams = this
                            }
                        }
                        mIndicatorList.add(indicator)

                        // Each new dot starts in the msg colour, so the first dot is marked again
                        // after every page is added, matching the pager's first page.
                        mIndicatorList[0].setBackgroundColor(App.getColor(R.color.select))
                    }
                }
                dd.add(it)
            }
            // Builds the last page from whatever remains after the loop; dd is not replaced after
            // this point. The check skips empty ids, and because each item is added after the page
            // check, dd holds between 1 and 15 items whenever ids has any.
            if(dd.size>0) {
                val cls = dd
                App.runWithActivity {
                    val view = ListView(ctx, null)
                    view.setupAdapter(R.layout.o_it_z_duolie, 5)
                    view.nAdapter?.apply {
                        selectedTextColor = App.getColor(R.color.select)
                        normalTextColor = App.getColor(R.color.name2)
                        useImageTint = true
                        // Same routing by name as on full pages: bookmarked cell, UA switch, or
                        // open by id and close.
                        setOnItemClickListener { adapter, itemView, index ->
                            downX = view.downX
                            downY = itemView.y
                            view.getItem(index)!!.apply {
                                if(name == App.getStringRes(R.string.已添加)){
                                    App.withBrowserTab {
                                        val page = it.currentPage?:return@withBrowserTab
                                        val ed = FunUtils.findBookmark(page)?:return@withBrowserTab
                                        // Choice 0 edits and choice 1 confirms before deleting;
                                        // both close the sheet when their step completes.
                                        DiaUtils.showRadioStrings(
                                            itemView.x,itemView.y,
                                            {
                                                when(it){
                                                    0->{
                                                        DataUtils.showBookmarkEdit(ed.id.toInt()){
                                                            dismiss()
                                                        }
                                                    }
                                                    1->{
                                                        DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)){
                                                            if(it == 0){
                                                                App.runWithActivity {
                                                                    DataUtils.deleteBookmark(ed)
                                                                    dismiss()
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            },
                                            App.getStringRes(R.string.编辑),App.getStringRes(R.string.删除)
                                        )
                                    }
                                }
                                else if(name == App.getStringRes(R.string.切换UA)){
                                    Widget.showUaSetupDialog(downX,downY){
                                        AppData.webviewUa = it
                                        App.withBrowserTab {
                                            it.onReload()
                                        }
                                    }
                                }else{
                                    FunUtils.open(this.id)
                                    dismiss()
                                }
                            }
                        }
                        // Same long-press rule as on full pages: close first, then open a route
                        // only for the two names that map to one.
                        setOnItemLongClickListener { adapter, itemView, index ->
                            downX = view.downX
                            downY = itemView.y
                            view.getItem(index)!!.apply {
                                dismiss()
                                val rt = when(name){
                                    App.getStringRes(R.string.夜间模式)->":setup/ui"
                                    App.getStringRes(R.string.悬浮视频)->null
                                    App.getStringRes(R.string.过滤广告)->":set-ad"
                                    else-> null
                                }
                                if(rt!= null)
                                    Mg.loadAsync(rt)
                            }
                            false
                        }
                    }

                    view.list.addAll(cls)
                    view.re()

                        view.re()

                    // Appended after any full pages handed off earlier, so this page's dot is
                    // added after theirs.
                    nAdapter.list.add(PageEntry(view))
                    nAdapter.update()

                    val indicator = View(ctx)
                    indicator.setBackgroundColor( App.getColor(R.color.msg))
                    mIndicatorFrame.addView(indicator)

                    indicator.layoutParams?.apply {
                        if(this is LinearLayout.LayoutParams){
                            leftMargin = ViewUtils.dpToPx(1)
                            rightMargin = ViewUtils.dpToPx(1)
                            width = ViewUtils.dpToPx(6)
                            indicator.layoutParams = this
                        }
                    }
                    mIndicatorList.add(indicator)
                    // Keeps the first dot marked even when this is the only page, as in the
                    // single-page case of 15 or fewer ids.
                    mIndicatorList[0].setBackgroundColor(App.getColor(R.color.select))
                }
            }
        }
    }
}
