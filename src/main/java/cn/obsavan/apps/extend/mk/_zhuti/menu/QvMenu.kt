/*
 * Builds a grid menu module from the source data in mkv. onInit reads the 属性 object into sizes, an
 * item layout and ev's width and height. It then places the 数据 items in one QvListView or, when
 * they need more than lineCount rows, in pages of a MViewPager above a row of indicator bars.
 * Every list comes from getListView, which sends item taps to runTask and then to closeListener.
 * onLoad has to run after onInit, because it copies the ev size set there into the layout params,
 * and onResume re-evaluates each item's 选中 expression.
 */
package cn.obsavan.apps.extend.mk._zhuti.menu

import adapter.ListAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MkSourceData
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.viewpager.MViewPager
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.page.ivue.viewpager.PageAdapter
import cn.obsavan.page.ivue.viewpager.PageEntry
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max

@SuppressLint("ViewConstructor")
class QvMenu(context: Context, mkv: MkSourceData) : LinearLayout(context), MKV {

    override val mkv = mkv

    override val record: EONObj?
        get() = null

    override var ev: EVState = EVState()

    override val typeName: String
        get() = "菜单模块"

    /**
     * Holds each QvListView made by onInit, whether there is one list or one per page; onResume
     * walks all of them to refresh selection.
     */
    var listViews = CopyOnWriteArrayList<QvListView>()

    var imgSize = 0
    var textSize = 0
    var lineCount = 0
    var columnCount = 0
    var cardRadius = 0

    var styleLayout = 0
    var isBottomDia = false
    var viewPager: MViewPager? = null
    var indicatorFrame: LinearLayout? = null //indicator
    var indicatorList: MutableList<View>? = null
    var viewAdapter: PageAdapter? = null

    override fun ininRecord(obj: EONObj?) {

    }

    override fun onInitView(obj: EONObj?) {

    }

    override fun onAddView(view: View) {

    }

    override fun setItemInfo(id: Long, parserFilePath: String) {

    }

    override fun onBack(): Boolean {
        return false
    }

    override fun v(): View {
        return this
    }

    override fun onLoad(callback: ((Int) -> Unit)?) {
        // ev values are pixels when positive; otherwise they pass through raw, so a width of -1
        // acts as MATCH_PARENT.
        layoutParams?.height = ev.height
        layoutParams?.width = ev.width
        callback?.invoke(100)
    }

    override fun onInit(converted: Boolean) {
        orientation = VERTICAL

        val attr = mkv.obj.getEONObj("属性")
        // Without 属性 only an error view is added and ev keeps its defaults, so onLoad applies
        // those instead.
        if (attr == null){
            addView(getLoadErrorView(null))
            return
        }

        isBottomDia = attr.getBoolear("底部滑起" )?:false
        ev.height = attr.getInt("高度")?:0
        // Only positive sizes are converted from dp. A height of 0 is filled in by the estimate at
        // the end of onInit, and negative values are kept as they are.
        if (ev.height > 0) ev.height = ViewUtils.dpToPx(ev.height)
        ev.width = attr.getInt("宽度")?:-1
        if (ev.width > 0) ev.width = ViewUtils.dpToPx(ev.width)

        imgSize = attr.getInt("图标大小")?:0
        textSize = attr.getInt("字体大小")?:0
        if (textSize <= 0){
            textSize = 14
        }
        lineCount = attr.getInt("行数")?:0
        columnCount = attr.getInt("列数")?:1

        // The style picks the item layout and a default icon size in dp. An unknown or missing
        // style uses the 上图下文 layout with no icon default, so imgSize can stay 0.
        styleLayout = when(attr.getStr("项目样式")){
            "上图下文"->{
                if (imgSize <= 0){
                    imgSize = 38
                }
                R.layout.mk_theme_menu_v_item_stxw
            }
            "左图右文"->{
                if (imgSize <= 0){
                    imgSize = 20
                }
                R.layout.mk_theme_menu_v_o_ztyw
            }else->{
                R.layout.mk_theme_menu_v_item_stxw
            }
        }

        attr.getInt("圆角")?.let {
            cardRadius = ViewUtils.dpToPx(it.toInt())
        }

        val mainShow = attr.getBoolear("主菜单")?:true
        val subShow = attr.getBoolear("子菜单")?:true

        val datasArr = mkv.obj.getArrayObj("数据")
        if (datasArr == null) {
            val t = View.inflate(context,R.layout.f_error,null) as TextView
            t.text = "错误：未定义数据"
            addView(t)
            return
        }
        // Clamped here because the paging checks below divide by columnCount.
        if (columnCount < 1) columnCount = 1
        // Example: 10 items in 4 columns with lineCount 3 gives 2.5 <= 3, so there is one list; 13
        // items gives 3.25 and switches to pages.
        if (lineCount == 0 || datasArr.getDatas().size.toFloat() / columnCount <= lineCount){
            val listView = getListView()
            listViews.add(listView)
            addView(listView)
            listView.set(datasArr)
        }else{
            // More items than fit on one page: split them over pages with an indicator below
            viewPager = MViewPager(context)
            // The height starts at 1 px, and the weight of 1 set below lets the pager take the
            // vertical space left above the indicator row.
            addView(viewPager,LayoutParams.MATCH_PARENT,1)

            indicatorFrame = LinearLayout(context)
            addView(indicatorFrame,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
            indicatorFrame!!.orientation = HORIZONTAL
            indicatorList = mutableListOf()

            (indicatorFrame!!.layoutParams as LayoutParams).let { lp->
                lp.gravity = Gravity.CENTER_HORIZONTAL
                // The indicator row is 1 dp tall, and each indicator added later is 6 dp wide, so
                // they show as short bars.
                lp.height = ViewUtils.dpToPx(1)
                lp.topMargin = ViewUtils.dpToPx(5*2)
                lp.bottomMargin = ViewUtils.dpToPx(5)
            }

            viewAdapter = PageAdapter()
            viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // Repaints every bar in the normal colour and then marks the bar at the pager
                // position; all bars start in R.color.msg.
                override fun onPageSelected(position: Int) {
                    indicatorList!!.forEach {
                        it.setBackgroundColor(App.getColor(R.color.msg))
                    }
                    indicatorList!![position].setBackgroundColor(App.getColor(R.color.select))
                }
            })

            viewPager!!.adapter = viewAdapter
            viewPager!!.overScrollMode = OVER_SCROLL_NEVER
            (viewPager!!.layoutParams as LayoutParams).weight = 1f

            // Example: 4 columns and 3 rows give 12 items per page, and 13 items give 13 / 12 = 1
            // plus 1 for the remainder, so 2 pages.
            var counter = columnCount * lineCount
            var completeCount = datasArr.getDatas().size / counter
            if ((datasArr.getDatas().size % counter) > 0) completeCount++
            for (cy in 0 until completeCount){
                val listView = getListView()
                listViews.add(listView)
                viewAdapter!!.list.add(PageEntry(listView))
                viewAdapter!!.notifyDataSetChanged()

                val iView = View(context)
                iView.setBackgroundColor(App.getColor(R.color.msg))
                indicatorFrame!!.addView(iView)
                (iView.layoutParams as? LayoutParams)?.let { lp->
                    lp.leftMargin = ViewUtils.dpToPx(1)
                    lp.rightMargin = ViewUtils.dpToPx(1)
                    lp.width = ViewUtils.dpToPx(5+1)
                    iView.layoutParams = lp
                }

                indicatorList!!.add(iView)

                // Starts at this page's first index and stops once the list holds counter items.
                // Entries that are not EONObj are not added.
                for (i in cy * counter until datasArr.getDatas().size){
                    datasArr[i]?.let {
                        if (it is EONObj)
                        listView.add2(it)
                    }
                    if (listView.nList.size >= counter){
                        break
                    }
                }
                // Refreshes the list only after all of its items are added.
                listView.re()
            }
        }

        // No height given: estimate it from the row count, icon and text size
        if (ev.height <= 0){
            // Rows shown are the smaller of lineCount and the rows the items need (all of them when lineCount is 0).
            val rowsNeeded = (datasArr.size() + columnCount - 1) / columnCount
            // Example: 10 items in 4 columns need (10 + 3) / 4 = 3 rows; with lineCount 2, showRow
            // is 2.
            val showRow = if (lineCount == 0 || lineCount >= rowsNeeded){
                rowsNeeded
            } else { lineCount }

            // Per-row height in dp. With 上图下文, text 14 and icon 38, a row is 45 + 38 = 83. With
            // 左图右文, icon 20 and text 14, a row is 16 + max(30, 19) = 46.
            val padding =  if (styleLayout == R.layout.mk_theme_menu_v_item_stxw) { 31 + textSize }
                            else { 16 }

            val img = if (styleLayout == R.layout.mk_theme_menu_v_item_stxw) {
                imgSize
            }else{
                max(imgSize + 10,(textSize+5))
            }
            var rh = (padding + img) * showRow
            // The paged layout adds 26 dp for the indicator and its margins, along with a 10 dp
            // top padding. A single list adds 10 dp, padded 5 dp above and below.
            if (indicatorFrame != null){
                rh = rh + 16 + 10
                setPadding(0,ViewUtils.dpToPx(5*2),0,0)
            } else{
                rh = rh + 10
                setPadding(0,ViewUtils.dpToPx(5),0,ViewUtils.dpToPx(5))
            }
            // The sum is in dp, so it is converted once here. Two 83 dp rows without an indicator
            // give 176 dp.
            ev.height = ViewUtils.dpToPx(rh)
        }
    }

    fun getListView(): QvListView{
        val listView = QvListView(context, null)
        // getListView runs before the height estimate, so ev.height equals WRAP_CONTENT only when
        // 高度 was given as -2.
        listView.isNestedScrollingEnabled = ev.height != LayoutParams.WRAP_CONTENT
        listView.setupGrid(styleLayout, columnCount)

        listView.nAdapter?.appId = mkv.data.taskId
        listView.nAdapter?.baseDir = mkv.data.getFilePath()

        // A zero size is passed to the adapter unconverted; any other value is treated as dp.
        if (imgSize != 0) {
            listView.nAdapter?.imageHeight = ViewUtils.dpToPx(imgSize)
            listView.nAdapter?.imageWidth = ViewUtils.dpToPx(imgSize)
        }else{
            listView.nAdapter?.imageHeight = imgSize
            listView.nAdapter?.imageWidth = imgSize
        }
        listView.nAdapter?.titleTextSize = textSize

        // Runs the item's 点击 task at the touch x and the view's screen y, then calls
        // closeListener. Items without 点击 do neither.
        listView.nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener { _, view, position ->
            listView.nList[position].get("点击")?.let { s ->
                runTask(s, null, listView.downX, ViewUtils.getScreenY(view).toFloat())
                closeListener?.invoke()
            }
        }

        listView.nAdapter?.onItemLongClickListener = ListAdapter.OnItemLongClickListener { _, view, position ->
            listView.nList[position].get("长按")?.let { s ->
                runTask(s, null, listView.downX, ViewUtils.getScreenY(view).toFloat())
            }
            // Long presses are always reported as consumed, even when the item has no 长按 task.
            true
        }

        listView.nAdapter?.selectedColor = App.getColor(R.color.select)
        listView.nAdapter?.normalColor = App.getColor(R.color.name)

        return listView
    }

    override fun onResume() {
        super.onResume()
        // Posted so that the lists are updated later rather than during the onResume call.
        App.post {
            listViews.forEach {
                it.setSelected(false)
                it.nList.forEach { item ->
                    val isSelect = item.get("选中")
                    if (isSelect != null) {
                        var val_ = runTask(isSelect)
                        // A Boolean result is kept as is. A String becomes true only for 真 or a
                        // case-insensitive "true". Any other type skips just this item, and 选中 is
                        // left unchanged.
                        if (val_ !is Boolean){
                            if (val_ is String) {
                                val_ = val_ == "真" || val_.equals("true",true)
                            } else {
                                return@forEach
                            }
                        }
                        item["选中"] = val_
                    }
                }
                it.re()
            }
        }
    }

    /**
     * Holds one listener only; each addCloseListener call replaces the previous one.
     */
    var closeListener: (() -> Unit)? = null
    fun addCloseListener(event: () -> Unit){
        closeListener = event
    }
}
