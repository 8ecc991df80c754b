/*
 * Shows a looping image banner inside a FrameLayout and fills it with data items loaded for the
 * module. onInitView builds the BannerViewPager from a config object (style, height, no-scroll,
 * corner radius, elevation), or shows an error text view when there is no config. onLoad fetches
 * data, turns its "表项" array into dataList and refreshes the pager on the UI thread. Page clicks
 * go through onPageClickLietner: onInit sets it to open a "q:" address, and addEventListener may
 * replace it. The inner adapter binds each item's image and optional title, and the pager is added
 * as an activity lifecycle observer that onKill removes.
 */
package cn.obsavan.apps.extend.mk._shuju.HuanDeng

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.E3Function
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MkSourceData
import cn.obsavan.apps.extend.mk.QmDataItem
import cn.obsavan.apps.item.NetItem
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.utils.UrlHelper
import cn.obsavan.toolutils.dp
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import okhttp3.Headers
import com.zhpan.bannerview.BaseViewHolder
import annotations.ClickMarker
import annotations.FrameworkTag
import annotations.ParamName
@SuppressLint("ViewConstructor")
class MkvHuanDeng(context: Context, override val mkv: MkSourceData) :
    FrameLayout(context), MKV {

    override var ev = EVState()
    /**
     * Items the pager shows. Click handlers index this list by page position, so it must hold the
     * same items the pager was last refreshed with.
     */
    val dataList = ArrayList<QmDataItem>()

    /**
     * Stays null until onInitView gets a non-null config, so in the error case every ?. call on it
     * does nothing.
     */
    var dataView: BannerViewPager<QmDataItem>? = null

    /**
     * Pixel values applied in bindData. A value of 0 leaves the item view's own radius or
     * elevation unchanged.
     */
    var imageRadius = 0f
    var imageElevation = 0f


    override fun onAddView(view: View) {

    }

    override fun setItemInfo(id: Long, parserFilePath: String) {

    }

    override fun onInit(isCreatRoot: Boolean) {
        // Default click action. It reads "地址" and falls back to "url". It only acts on addresses
        // that start with "q:" and contain no double quote, because the address is placed inside a
        // quoted script string.
        onPageClickLietner = { t, i ->
            val item = dataList[i]
            var url = item.gStr("地址") ?: item.gStr("url") ?: ""
            if (url.isNotEmpty() && url.startsWith("q:") && !url.contains('"')) {
                // Appends ".mk" unless the address already ends in ".mk" or ".e3v", so "q:home"
                // becomes 打开("q:home.mk").
                if (!url.endsWith(".mk") && !url.endsWith(".e3v")){
                    url = "$url.mk"
                }
                runEvent(EonE3("打开(\"$url\")"), ViewUtils.getScreenX(t), ViewUtils.getScreenY(t), item.stringMap)
            }
        }
        super.onInit(isCreatRoot)
    }

    override fun longItem(x: Float, y: Float, attr: LinkedHashMap<String, String>, it: EONObj?) {
        super.longItem(x, y, attr, it)
    }

    override fun onKill() {
        // Removes the observer added in onInitView. If the pager was never created, nothing
        // happens.
        dataView?.let { pager -> App.getAc()?.lifecycle?.removeObserver(pager) }
        super.onKill()
    }

    override fun onBack(): Boolean = false

    override fun onLoad(callback: ((Int) -> Unit)?) {
        // Clears the list before loading so that toDataList refills it from scratch.
        dataList.clear()
        // Reports progress 50 before the request and 100 once it returns.
        callback?.invoke(50)
        load(object : MKV.LoadCallback {
            override fun onLoaded(result: EONObj, call: Headers?, item: NetItem?) {
                // Pager updates run on the UI thread. If "表项" is missing, the list stays empty and
                // the pager is not refreshed.
                App.runOnUi {
                    val obj = result.getArrayObj("表项")
                    if (obj != null) {
                        toDataList(dataList, false, obj, 0)
                        dataView?.refreshData(dataList)
                        // With no-scroll set, looping and autoplay are switched off again after
                        // every refresh.
                        if (notScroll){
                            dataView?.stopLoop()
                            dataView?.setAutoPlay(false)
                        }
                    }
                }
                // Called right after posting the UI block, so it can fire before the pager has
                // been refreshed.
                callback?.invoke(100)
            }
        })
    }



    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun pause2(view: ViewGroup) {
        super.pause2(view)
    }

    override fun resume2(view: ViewGroup) {
        super.resume2(view)
    }

    override fun setEditer2Sel(b: Boolean) {
        super.setEditer2Sel(b)
    }

    override fun kill2(parent: ViewGroup) {
        super.kill2(parent)
    }


    override fun upViewData(isUp: Boolean) {
        super.upViewData(isUp)
    }

    @FrameworkTag
    override fun 刷新视图() {
        super.刷新视图()
    }

    override fun upValue(value: String?): String? {
        return super.upValue(value)
    }

    override fun runEvent(data: Any?, x: Float, y: Float, attr: LinkedHashMap<String, String>) {
        super.runEvent(data, x, y, attr)
    }

    override fun runTask(data: Any, obj: LinkedHashMap<String, String>?, x: Float, y: Float) {
        super.runTask(data, obj, x, y)
    }

    override fun repar() {
        super.repar()
    }

    override fun v(): View {
        return this
    }

    @FrameworkTag
    override fun 对齐(align: String) {
        super.对齐(align)
    }

    override fun 重力(name: String) {
        super.重力(name)
    }

    override fun eonPaserStopListener(): () -> Boolean {
        return super.eonPaserStopListener()
    }

    override val typeName get(): String {
        return "幻灯片模块"
    }

    override fun addEventListener(runData: TaskData, fn: E3Function) {
        super.addEventListener(runData, fn)
        when (fn.name) {
            "项目被点击", "点击表项" -> {
                // For these event names, the default address-opening click is replaced. A click
                // then runs the registered function with the page index and its item.
                onPageClickLietner = { view, i ->
                    val item = dataList[i]
                    runListItemEvent(i, item, ViewUtils.getScreenX(view), ViewUtils.getScreenY(view), runData, fn)
                }
            }
        }
    }

    /**
     * This module keeps no record: this method ignores its input and record always returns null.
     */
    override fun ininRecord(it: EONObj?) {

    }

    override val record get(): EONObj? {
        return null
    }

    override fun toDataList(list: ArrayList<QmDataItem>, pull: Boolean, arr: EONArray, loadTime: Int) {
        // Uses the MKV interface's own implementation of toDataList.
        super<MKV>.toDataList(list, pull, arr, loadTime)

    }

    override fun onInitView(it: EONObj?) {
        if (it != null) {

            // Auto-plays pages every 3000 ms unless "不滚动" later turns this off.
            dataView = BannerViewPager<QmDataItem>(context)
            dataView!!.bannerManager.bannerOptions.interval = 3000
            dataView!!.setAutoPlay(true)
            dataView!!.adapter = BannerImageAdapter()
            dataView!!.bannerManager.bannerOptions.indicatorOptions.indicatorStyle = 4
            dataView!!.bannerManager.bannerOptions.indicatorOptions.slideMode = 3
            val activeColor = App.getColor(R.color.back2)
            val unActiveColor = App.getColor(android.R.color.holo_red_dark)
            dataView!!.bannerManager.bannerOptions.indicatorOptions.checkedSliderColor = activeColor
            dataView!!.bannerManager.bannerOptions.indicatorOptions.normalSliderColor = unActiveColor
            // The listener field is read at click time, so a handler installed later by
            // addEventListener takes effect without rebinding.
            dataView!!.setOnPageClickListener { clickedView, position ->
                onPageClickLietner?.invoke(clickedView, position)
            }

            // an unknown style falls back to the first one
            var styleIndex = MkrHuanDeng.styleOptions.indexOf(it.getStr("样式")?:"")
            if (styleIndex == -1) styleIndex = 0
            // Styles 0 and 2 use page style 0, and styles 1 and 3 use page style 4. Styles 2 and 3
            // hide the indicator, so style 3 gives page style 4 with no indicator.
            when (styleIndex) {
                0 -> {
                    dataView?.setPageStyle(0)
                    dataView?.setIndicatorVisibility(View.VISIBLE)
                }
                1 -> {
                    dataView?.setPageStyle(4)
                    dataView?.setIndicatorVisibility(View.VISIBLE)
                }
                2 -> {
                    dataView?.setPageStyle(0)
                    dataView?.setIndicatorVisibility(View.GONE)
                }
                3 -> {
                    dataView?.setPageStyle(4)
                    dataView?.setIndicatorVisibility(View.GONE)

                }
            }

            // create() runs after all options are set. The lifecycle registration uses !!, so it
            // throws if there is no current activity.
            dataView?.create()
            dataView?.let { pager ->
                App.getAc()!!.lifecycle.addObserver(pager)
            }
            addView(dataView)

            // The height is applied only when it is positive, so 180 becomes 180.dp. Otherwise the
            // layout height from addView stays.
            val h = it.getInt("高度")
            if (h != null && h > 0) {
                dataView?.layoutParams?.height = h.dp
            }

            // True only when "不滚动" is explicitly true. In the error branch the field keeps its
            // default of true.
            notScroll = it.getBoolear("不滚动") == true

            // Radius and elevation are converted from dp to px here, but they only take effect
            // when pages are bound.
            val radius = it.getInt("圆角")
            if (radius != null) {
                imageRadius = ViewUtils.dpToPx(radius).toFloat()
            }
            val elevation = it.getInt("阴影")
            if (elevation != null) {
                imageElevation = ViewUtils.dpToPx(elevation).toFloat()
            }
        } else {
            // A null config shows an error message instead of the banner.
            val text = App.getStringRes(R.string.无效的页面配置)
            val view = View.inflate(context, R.layout.f_error, null) as TextView
            view.text = text
            addView(view)
        }
    }

    var onPageClickLietner : ((View, Int) -> Unit)? = null

    /**
     * Both overloads have empty bodies. They only carry the ClickMarker annotation and, on the
     * second overload, the named parameters.
     */
    @ClickMarker
    fun 项目被点击() {
    }

    @ClickMarker
    fun 项目被点击(
        @ParamName(name = "索引") i: Int,
        @ParamName(name = "表项数据") itemdata: EONObj,
    ) {
    }
    var notScroll = true

    /**
     * Every page inflates qv_huandeng_item, whatever its view type.
     */
    inner class BannerImageAdapter() : BaseBannerAdapter<QmDataItem>() {

        override fun bindData(viewHolder: BaseViewHolder<QmDataItem>, data: QmDataItem?, position: Int, pageSize: Int) {
            if (data == null) return
            // Radius and elevation are applied only when the value is nonzero and the item's root
            // view is a CardView.
            if (imageRadius != 0f) {
                viewHolder.itemView.apply {
                    if (this is CardView) {
                        this.radius = imageRadius
                    }
                }
            }
            if (imageElevation != 0f) {
                viewHolder.itemView.apply {
                    if (this is CardView) {
                        this.elevation = imageElevation
                    }
                }
            }

            val img = viewHolder.findViewById<ImageView>(R.id.img)
            // A missing "图片" yields an empty URL, which is still resolved and passed to the
            // loader.
            var url = data.gStr("图片") ?: ""

            url = UrlHelper.resolveUrl(url, mkv.data.getTaskDataItem().text)

            if (url.startsWith("res://")){
                url = "file://${AppData.getExtensionDir(mkv.data.getTaskId())}res/${
                    url.substring("res://".length)
                }"
            }else if (url.startsWith("data://")){
                url = "file://${AppData.getExtensionDir(mkv.data.getTaskId())}data/${
                    url.substring("data://".length)
                }"
            }else if (url.startsWith("cache://")){
                url = "file://${AppData.cacheDir}qm_${mkv.data.getTaskId()}/${
                    url.substring("cache://".length)
                }"
            }

            Widget.loadImage(img.context, img, url, false)

            // The title view is optional in the layout. It is hidden when "标题" is empty or
            // missing.
            val name = viewHolder.findViewById<TextView?>(R.id.name)
            if (name != null) {

                val t = data.gStr("标题") ?: ""
                name.text = t
                if (t.isEmpty()){
                    name.visibility = View.GONE
                }else{
                    name.visibility = View.VISIBLE
                }
            }
        }

        override fun getLayoutId(i: Int): Int {
            return R.layout.qv_huandeng_item
        }
    }
}
