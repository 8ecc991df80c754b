/*
 * Builds a tabbed container module from its source definition. onInit copies the definition's "属性"
 * and "视图" into the "界面" variable and runs the "界面操作" steps. Through App.post, it then puts a
 * vertical or horizontal tab host in as child 0 and turns each "视图" entry into tabs via add and
 * add2. onLoad later runs load and, depending on a flag read in onInit, initializes deferred child
 * modules and starts the selected page, so onInit must come first. Most remaining overrides only
 * forward to the MKV implementation.
 */
package cn.obsavan.apps.extend.mk._manban.TabMainBan

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.View
import annotations.FrameworkTag
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.E3Call
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Function
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MkSourceData
import cn.obsavan.apps.extend.mk.QmDataItem
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.item.NetItem
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.substringAfterFirst
import cn.obsavan.toolutils.substringBeforeFirst
import app.tasks.HostContext
import java.lang.reflect.InvocationTargetException
import okhttp3.Headers
@SuppressLint("ViewConstructor")
class QvTabLayout(context: Context, override val mkv : MkSourceData) : FrameLayout(context),MKV {
    override var ev = EVState()

    /**
     * Set from "加载完数据再加载子视图" in onInit. When false, add2 calls onInit on each child module as it
     * is created. When true, that call waits until onLoad's callback.
     */
    var isLoadCompleteData2LoadView = false
    /**
     * Kept from onInit and handed unchanged to every child module's onInit.
     */
    var pageIsScroll = false

    /**
     * Incremented once per add2 call, even when the tab holds the error view or no host was found.
     * Nothing in this class lowers it.
     */
    var tabCount = 0
    /**
     * Stored by onLoad; the horizontal branch there passes view.mkv.pageProgressCallback to the
     * page it loads.
     */
    var pageProgressCallback : ((Int) -> Unit)? = null
    /**
     * Example: varname "type" and name "A=1\nB=2" give two tabs on the same mk, titled "A" and
     * "B", with {type: "1"} and {type: "2"}. A line without "=" becomes a tab titled by the whole
     * line with no variable. Lines are not trimmed, so spaces around "=" stay in title and value.
     */
    fun add(varname : String, name : String, mk : String){
        if(name.trim().isNotEmpty()) {
            for(it in name.trim('\n').split("\n")){
                if(it.trim().isNotEmpty()){
                    if(!it.contains("=")){
                        add2(it,mk)
                    }else{
                        val lv = it.substringBeforeFirst("=") ?: continue
                        val rv = it.substringAfterFirst("=") ?: continue
                        // Lines such as "=x" with an empty left side are dropped rather than
                        // becoming untitled tabs.
                        if(lv.trim().isEmpty()) continue
                        add2(lv,mk, varname,rv)
                    }
                }
            }
        }else{
            val lvName = try {
                var lurl = mk
                if(lurl.contains("?"))
                    lurl = lurl.substring(0,lurl.indexOf("?"))
                if(lurl.lastIndexOf("/") != -1)
                    lurl = lurl.substring(lurl.lastIndexOf("/")+1)
                lurl
            }catch (e : Exception){
                null
            }
            add2(lvName.substringBeforeFirst(".")?:"未命名",mk)
        }
    }

    /**
     * The module is loaded with mkv.data plus a one-entry EONObj only when a key is given; a
     * failed load yields an error TextView titled like any other tab.
     */
    fun add2(title : String,mk : String, key : String? = null, value : String? = null){
        val view = QvUtils.loadModuleSafely(context, mk, mkv.data, if(key!=null){EONObj().apply { put(key,value) } }else{null}) ?:
            (View.inflate(context,R.layout.f_error,null) as TextView).apply { text = "创建视图失败" }

        // Child 0 is the host added in onInit's callback. If it is anything else, the view is
        // created but attached nowhere.
        val vw = getChildAt(0)

        // The vertical host keeps pages and mTabList as parallel lists, so both are appended
        // together to keep indices matched.
        if(vw is QvTabLayoutV) {
            vw.pages.add(cn.obsavan.page.ivue.viewpager.PageEntry(view as View, title))
            vw.mTabList.add(ListItem(title))
        }else if(vw is QvTabLayoutH){
            vw.add(view as View,title)
        }
        tabCount++
        if(!isLoadCompleteData2LoadView) {
            if (view is MKV)
                view.onInit(pageIsScroll)
        }
    }

    override fun dismissDialog() {
        super.dismissDialog()
    }

    override fun onAddView(view: View) {
    }

    override fun onInit(pageIsScroll: Boolean) {
        this.pageIsScroll = pageIsScroll
        // "属性" entries are merged flat into data while "视图" is stored whole under its own key. The
        // result is set as "界面" before startParser2 runs.
        val data = EONObj()
        this.mkv.obj.getEONObj("属性")?.datas?.let {
            data.datas.putAll(it)
        }
        this.mkv.obj.getArrayObj("视图")?.let {
            data.put("视图",it)
        }

        mkv.data.setVarValue("界面",data)
        // A definition without "界面操作" runs the parser on an empty array, and the callback still
        // fires as usual.
        startParser2(mkv.data, mkv.obj.getArrayObj("界面操作") ?: EONArray(), object : MKV.LoadCallback{
            override fun onLoaded(result: EONObj, response: Headers?, item: NetItem?) {
                App.post{
                    result.getEONObj("界面")?.let {
                        // Read before any tab is added so that add2 sees the right value for
                        // deferring child init.
                        isLoadCompleteData2LoadView = it.boolear("加载完数据再加载子视图",false)
                        // 创建页面容器
                        val direction = it.getStr("方向")
                        // Only a non-null direction other than "水平" picks the vertical host; a
                        // missing "方向" or "水平" picks the horizontal one. Only the horizontal host
                        // gets -1,-1 (MATCH_PARENT) layout params.
                        if(direction != null && direction != "水平") addView(QvTabLayoutV(context,this@QvTabLayout))
                        else addView(QvTabLayoutH(context,this@QvTabLayout),-1,-1)

                        val viewLt = it.getArrayObj("视图")
                        // 逐个加载
                        if(viewLt != null && viewLt.datas.isNotEmpty()){
                            viewLt.datas.forEach { it2 ->
                                if(it2 is EONObj){
                                    // upValue is applied to title and variable name but not to
                                    // "引用". An entry is skipped only when both 引用 and 标题 are
                                    // empty, and resolvePath turns 引用 into the mk passed to add.
                                    val title = upValue(it2.getStr("标题")) ?: ""
                                    val lv = upValue(it2.getStr("变量名")) ?: ""
                                    val data = it2.getStr("引用") ?: ""
                                    if(!(data.isNotEmpty() || title.isNotEmpty())) return@forEach

                                    add(lv, title,mkv.data.resolvePath(data))
                                }
                            }
                            // Selects the first tab once every entry is added.
                            when(val vw = getChildAt(0)){
                                is QvTabLayoutV -> vw.setPos(0)
                                is QvTabLayoutH -> vw.setPos(0)
                            }
                        }else{
                            // Removes the host added above, so onLoad later matches neither host
                            // type and does nothing.
                            removeAllViews()
                            addView((View.inflate(context,R.layout.f_error,null) as TextView).apply {
                                text = "未定义视图，即子界面"
                            })
                        }
                    }
                    // Runs even when the result has no "界面" object.
                    postInvalidate()
                }
            }
        })
    }

    override fun onKill() {
        super.onKill()
    }
    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun repar() {
        super.repar()
    }

    override fun setEditer2Sel(v: Boolean) {
        super.setEditer2Sel(v)
    }

    override fun setItemInfo(id: Long, parserFilePath: String) {
    }

    override fun upViewData(z: Boolean) {
        super.upViewData(z)
    }

    /**
     * The module's own view is this FrameLayout itself.
     */
    override fun v(): View {return this}
    @FrameworkTag
    override fun 对齐(p0: String) {
        super.对齐(p0)
    }

    override fun 重力(p0: String) {
        super.重力(p0)
    }

    @FrameworkTag
    override fun 刷新视图() {
        super.刷新视图()
    }

    override fun addEventListener(d: TaskData, event: E3Function) {
        super.addEventListener(d,event)
    }

    override fun bindDialog(dialog: Dialog) {
        super.bindDialog(dialog)
    }

    override fun eonPaserStopListener(): () -> Boolean {
        return super.eonPaserStopListener()
    }

    @Throws(E3Exception::class)
    override fun gFun(d: TaskData, fn: E3Call): Any? {
        return super.gFun(d,fn)
    }

    override fun getChildView(vg: ViewGroup, key: String): View? {
        return super.getChildView(vg,key)
    }

    override fun getChildView(key: String): View? {
        return super.getChildView(key)
    }

    override val typeName get() = "TAB面板模块"

    override fun getLoadErrorView(msg: String?): View {
        return super.getLoadErrorView(msg)
    }

    override fun getPar(key: String): Any? {
        return super.getPar(key)
    }

    /**
     * No record is kept: record is always null and ininRecord ignores its argument.
     */
    override val record: EONObj? get() = null

    override fun ininRecord(obj: EONObj?) {
    }

    override fun kill2(vg: ViewGroup) {
        super.kill2(vg)
    }

    override fun load(spiderInner: MKV.LoadCallback) {
        super.load(spiderInner)
    }

    override fun longItem(x: Float, y: Float, item: LinkedHashMap<String, String>, data: EONObj?) {
        super.longItem(x,y,item,data)
    }

    /**
     * Always returns false, so this module never reports the back press as handled.
     */
    override fun onBack(): Boolean {
        return false
    }

    override fun onInitView(v: EONObj?) {
    }

    /**
     * Depends on onInit's host being child 0; the callback only acts on QvTabLayoutV or
     * QvTabLayoutH.
     */
    override fun onLoad(inCallback: ((Int) -> Unit)?) {
        this.pageProgressCallback = inCallback
        load(object : MKV.LoadCallback {
            override fun onLoaded(result: EONObj, response: Headers?, item: NetItem?) {
                App.post {
                    val view = getChildAt(0)
                    when (view) {
                        is QvTabLayoutV -> {
                            // Performs the child onInit calls that add2 skipped when the flag was
                            // true.
                            if(isLoadCompleteData2LoadView){
                                view.pages.forEach {
                                    val page = it.view
                                    if(page is MKV)
                                        page.onInit(pageIsScroll)
                                }
                            }
                            // Re-applies the tab already shown, now that data is loaded.
                            view.setPos(view.currentPos)
                        }
                        is QvTabLayoutH -> {
                            if(isLoadCompleteData2LoadView){
                                view.mPagerAdapter.list.forEach {
                                    val page = it.view
                                    if(page is MKV)
                                        page.onInit(pageIsScroll)
                                }
                            }
                            // Sets loadOnSelect, then starts only the currently shown page. A page
                            // that is an EV gets loadState 1 before its onLoad call; other pages
                            // are left as they are.
                            view.loadOnSelect = true
                            view.mPagerAdapter.getPage(view.mPager.currentItem).let {
                                val vx = it.view
                                if (vx is EV) {
                                    it.loadState = 1
                                    vx.onLoad(view.mkv.pageProgressCallback)
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    override fun pause2(vg: ViewGroup) {
        super.pause2(vg)
    }

    override fun resume2(vg: ViewGroup) {
        super.resume2(vg)
    }

    override fun runChildEvent(d: TaskData, fn: E3Function, vararg arg: Any?) {
        super.runChildEvent(d,fn, *arg)
    }

    override fun runChildEvent(
        d: TaskData,
        x: Float,
        y: Float,
        event: E3Function,
        vararg arg: Any?
    ) {
        super.runChildEvent(d, x,y,event, *arg)
    }

    override fun runEvent(value: Any?, x: Float, y: Float, item: LinkedHashMap<String, String>) {
        super.runEvent(value ,x,y,item)
    }

    override fun runListItemEvent(
        status: Int,
        listItem: QmDataItem,
        x: Float,
        y: Float,
        d: TaskData,
        itemEvent: E3Function
    ) {
        super.runListItemEvent(status, listItem,x,y,d,itemEvent)
    }

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun runSuperFun(fn: E3Call): Any? {
        return super.runSuperFun(fn)

    }

    override fun runTask(line: Any, d: TaskData): Any? {
        return super.runTask(line,d)
    }

    override fun runTask(s: Any, item: LinkedHashMap<String, String>?, x: Float, y: Float) {
        super.runTask(s,item,x,y)
    }

    override fun set2(key: String, value: Any?) {
        super.set2(key,value)
    }

    override fun setPar(key: String, value: Any): Any? {
        return super.setPar(key,value)
    }

    override fun startParser(par: TaskData, obj: EONArray, callBack: MKV.LoadCallback) {
        super.startParser(par,obj,callBack)
    }

    /**
     * onInit runs the "界面操作" steps through this override rather than startParser.
     */
    override fun startParser2(par: TaskData, obj: EONArray, callBack: MKV.LoadCallback) {
        super.startParser2(par,obj,callBack)
    }

    override fun toBoolean(v: Any): Boolean {
        return super.toBoolean(v)
    }

    override fun toColor(value: Any): Int {
        return super.toColor(value)
    }

    override fun toDataList(
        dataList: ArrayList<QmDataItem>,
        isArray: Boolean,
        array: EONArray,
        eon: Int
    ) {
        super.toDataList(dataList,isArray, array, eon)
    }

    override fun toFloat(value: Any): Float {
        return super.toFloat(value)
    }

    override fun toGravity(v: Any): Int {
        return super.toGravity(v)
    }

    override fun toInt(value: Any): Int {
        return super.toInt(value)
    }

    override fun toStr(value: Any): String {
        return super.toStr(value)
    }

    override fun ul(run: () -> Unit) {
        super.ul(run)
    }

    override fun un(run: (HostContext) -> Unit) {
        super.un(run)
    }

    /**
     * onInit applies this to each view entry's "标题" and "变量名" before they reach add.
     */
    override fun upValue(data: String?): String? {
        return super.upValue(data)
    }

}
