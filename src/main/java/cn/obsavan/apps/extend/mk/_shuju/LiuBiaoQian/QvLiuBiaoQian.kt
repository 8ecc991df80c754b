/*
 * Displays loaded items as a tag-style list inside a padded FrameLayout and turns taps on them
 * into E3 script actions. onInitView creates the TagListView and stores it in dataView. onInit
 * then installs the default tap and long-press handlers, and onLoad fills dataList and the view's
 * rows. Rows are added in dataList order, so a listener's position indexes dataList directly.
 * addEventListener sets listeners that run a script function instead, and does nothing while
 * dataView is still null.
 */
package cn.obsavan.apps.extend.mk._shuju.LiuBiaoQian

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.E3Function
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MkSourceData
import cn.obsavan.apps.extend.mk.QmDataItem
import cn.obsavan.apps.item.NetItem
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.TagListView
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.utils.DimenUtils
import okhttp3.Headers
import annotations.ClickMarker
import annotations.ParamName
@SuppressLint("ViewConstructor")
class QvLiuBiaoQian(context: Context, override val mkv: MkSourceData) : FrameLayout(context),MKV{

    /**
     * Holds the items from the latest load, keeping only those with a "标题"; it must stay aligned
     * with the rows added to dataView.
     */
    val dataList = ArrayList<QmDataItem>()
    /**
     * Stays null until onInitView runs, so listener setup before that is skipped.
     */
    var dataView: TagListView? = null

    override var ev: EVState = EVState()

    @ClickMarker
    fun 项目被点击(){}
    @ClickMarker
    fun 项目被点击(@ParamName(name="索引") index:Int, @ParamName(name="表项数据") itemdata:EONObj){}

    @ClickMarker
    fun 项目被长按()=true
    @ClickMarker
    fun 项目被长按(@ParamName(name="索引") 索引:Int, @ParamName(name="表项数据") itemdata:EONObj)=true



    override fun addEventListener(runData: TaskData, fn: E3Function) {
        // Each event is matched under two names, and any other fn.name is ignored.
        when(fn.name){

            "点击表项","项目被点击"->{
                val v=dataView ?: return
                v.setOnItemClickListener { view, pos, item ->
                    val qm = dataList[pos]
                    // The tapped row's screen coordinates are passed along with the position and
                    // item to the script function.
                    runListItemEvent(pos,qm,ViewUtils.getScreenX(view!!),ViewUtils.getScreenY(view),runData,fn)
                }
            }
            "长按表项","项目被长按"->{
                val v=dataView ?: return
                v.setOnItemLongClickListener { view, pos, item ->
                    val qm = dataList[pos]
                    runListItemEvent(pos,qm,ViewUtils.getScreenX(view!!),ViewUtils.getScreenY(view),runData,fn)
                }
            }

        }
    }

    override fun onAddView(view: View) {
    }

    override fun setItemInfo(id: Long, parserFilePath: String) {
    }

    override fun onInitView(obj: EONObj?) {
        // Converts 5dp to pixels and uses it as padding on all four sides.
        val padding = ViewUtils.dpToPx(5)
        setPadding(padding, padding, padding, padding)
        val OListView = TagListView(context)
        dataView = OListView
        OListView.loadStyle(R.layout.o_tag)
        addView(OListView)
    }

    override fun onInit(z: Boolean) {
        dataView?.setOnItemClickListener { view, pos, item ->
            val qm = dataList[pos] ?: return@setOnItemClickListener
            // "地址" is preferred over "url"; if neither is present the empty string makes the tap
            // do nothing.
            val url = qm.gStr("地址") ?: qm.gStr("url") ?: ""
            if (url.isNotEmpty()) {
                // "q:" addresses without an extension are treated as module files
                val target = if (url.startsWith("q:") && !url.endsWith(".mk") && !url.endsWith(".e3v")) url + ".mk" else url
                // The target is escaped and quoted into an E3 call, so "q:home" runs
                // 打开("q:home.mk"); the item's stringMap travels with it.
                runEvent(EonE3("打开(\"" + quoteE3(target) + "\")"), ViewUtils.getScreenX(view), ViewUtils.getScreenY(view), qm.stringMap)
            }
        }
        dataView?.setOnItemLongClickListener { view, pos, item ->
            val qm = dataList[pos]
            // longItem gets a fresh object carrying only this module's configured "项目被点击" value
            // from "属性", which is null when absent.
            val obj = EONObj()
            obj.put("项目被点击", mkv.obj.getEONObj("属性")?.get("项目被点击"))
            longItem(ViewUtils.getScreenX(view), ViewUtils.getScreenY(view), qm.stringMap, obj)
        }
        super.onInit(z)
    }

    /**
     * Backslashes are escaped first so the backslashes added for quotes and line breaks are not
     * doubled; a"b becomes a\"b.
     */
    private fun quoteE3(s: String): String {
        return s.replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
    }

    /**
     * Nothing is recorded for this module, and ininRecord ignores what it is given.
     */
    override val record get(): EONObj? {
        return null
    }

    override fun ininRecord(obj: EONObj?) {
    }

    override val typeName get(): String {
        return "流标签模块"
    }

    override fun onLoad(progressCallback: ((Int) -> Unit)?) {
        // The load runs on a background thread, while clearing the old rows is posted to the UI
        // thread.
        App.runOnFixedThread {
            App.runOnUi {
                dataView?.clearItems()
                dataList.clear()
            }
            // Progress reports 60 before the request and 100 once a result arrives.
            progressCallback?.invoke(60)
            load(object : MKV.LoadCallback{
                override fun onLoaded(result: EONObj, response: Headers?, item: NetItem?) {
                    progressCallback?.invoke(100)
                    App.runOnUi {
                        val array = result.getArrayObj("表项")
                        if (array != null) {
                            // Item building runs on the UI thread; entries without a "标题" are
                            // removed from dataList and get no list row.
                            toDataList(dataList,false,array,0)
                            dataList.removeAll { it.gStr("标题") == null }
                            dataList.forEach {
                                val listItem = ListItem()
                                listItem.name = it.gStr("标题") ?: return@forEach
                                // A missing "地址" gives the row an empty url.
                                listItem.url = it.gStr("地址") ?: ""
                                dataView?.addItem(listItem)
                            }
                        }
                    }
                }
            })
        }
    }

    override fun onBack(): Boolean {
        return false
    }

    /**
     * The layout itself serves as the module's view.
     */
    override fun v(): View {
        return this
    }
}
