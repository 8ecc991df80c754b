/*
 * Gives any EV view the default behaviour of a page built from an EON definition held in mkv.obj,
 * with mkv.data as the TaskData that every interpreter, parser and task here shares. onInit builds
 * the layout under "界面", evaluates the "功能" and "事件" definitions, runs "界面操作" through the parser,
 * then attaches the collected events on the UI thread. load and startParser/startParser2 parse the
 * "数据" or "变量" array away from the main thread and report through LoadCallback. runTask runs E3 or
 * JS snippets off the main thread. longItem, runListItemEvent and toDataList handle list items.
 * Most entry points stop early once ev.destroyed is set.
 */
package cn.obsavan.apps.extend.mk

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Interpreter
import cn.obsavan.apps.extend.e3.app.E3Function
import app.tasks.HostContext
import cn.obsavan.utils.UrlHelper
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.extend.eon.EonParser
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.extend.utils.TemplateExpander
import cn.obsavan.apps.item.NetItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.JsUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.jusou.R
import model.ItemInfo as FunDef
import okhttp3.Headers
import annotations.FrameworkTag
interface MKV : EV {

    /**
     * Supplies both the page definition (mkv.obj, read for keys such as "属性", "界面", "功能", "事件",
     * "界面操作", "数据" and "变量") and mkv.data, the variable and event store written by onInit and
     * load.
     */
    val mkv: MkSourceData
    val record: EONObj?

    override fun 重力(s: String) {
        super.重力(s)
    }

    @FrameworkTag
    override fun 对齐(s: String) {
        super.对齐(s)
    }

    @FrameworkTag
    override fun 刷新视图() {
        super.刷新视图()
    }

    /**
     * Its destroyed flag is checked by runTask, startParser, startParser2 and the stop lambda
     * handed to EonParser.
     */
    override var ev: EVState
    override fun setPar(key:String,value:Any):Any? {
        return super.setPar(key, value)
    }

    /**
     * 加载项目的回调
     */
    fun interface LoadCallback {
        /**
         * Within this interface headers is always null; netItem is non-null only on startParser2's
         * successful parse path, where it comes from the parser.
         */
        fun onLoaded(obj: EONObj, headers: Headers?, netItem: NetItem?)

        /** A failed parse; the message is the error's text. */
        fun error(msg: String) {}
    }


    override fun onKill() {
        super.onKill()
    }

    override fun getPar(key:String): Any? {
        return super.getPar(key)
    }

    override fun set2(tag: String, value: Any?) {
        super.set2(tag, value)
    }

    override fun kill2(v: ViewGroup) {
        super.kill2(v)
    }

    override fun pause2(v: ViewGroup) {
        super.pause2(v)
    }

    override fun resume2(v: ViewGroup) {
        super.resume2(v)
    }

    fun setItemInfo(id: Long,url:String)

    override fun un(l: (HostContext) -> Unit) {
        super.un(l)
    }

    override fun getChildView(v: ViewGroup,key:String): View? {
        return super.getChildView(v, key)
    }

    override fun getChildView(key:String): View? {
        return super.getChildView(key)
    }

    fun ininRecord(obj: EONObj?)

    override fun repar() {
        super.repar()
    }

    /**
     * Reports 100 to the progress callback at once, without doing any loading; a null callback is
     * skipped.
     */
    override fun onLoad(l: ((Int) -> Unit)?) {
        l?.invoke(100)
    }

    fun onInit(first: Boolean = false) {
        // The "属性" object is stored under "界面" first; onInitView later receives it only if "界面"
        // still holds an EONObj, because a successfully built EV view replaces it.
        val propertyMo = mkv.obj.getEONObj("属性")
        if (propertyMo != null) {
            mkv.data.putVar("界面", propertyMo)
        }
        val jmys = mkv.obj.getStr("界面")

        App.runWithActivity {
            // A definition without a "界面" string shows an error text view instead of throwing.
            if (jmys == null) {
                val v = View.inflate(it, R.layout.f_error, null) as TextView
                v.text = "未定义界面"
                onAddView(v)
            } else {
                try {
                    val e3 = E3Interpreter(mkv.data)
                    // The layout source is wrapped in <布局> tags and assigned to 界面 for loadView; a
                    // result that is not an EV is neither added nor stored.
                    val view = e3.loadView("界面=<布局>$jmys</布局>")
                    if (view is EV) {
                        onAddView(view as View)
                        view.upViewData(true)
                        mkv.data.putVar("界面", view)
                    }
                } catch (e: Exception) {
                    val v = View.inflate(it, R.layout.f_error, null) as TextView
                    v.text = "解析界面失败\n\n$e"
                    onAddView(v)
                }
            }
        }

        // A single interpreter evaluates every function and event definition against mkv.data;
        // array entries that are not EONObj are skipped.
        val e3: E3Interpreter = E3Interpreter(mkv.data)
        val arrayCs = mkv.obj.getArrayObj("功能")
        if (arrayCs != null) {
            for (co in arrayCs.datas) {
                if (co is EONObj) {
                    e3.eval(FunDef.fromObj(co, false).toCode("功能"))
                }
            }
        }

        val arrayEvent = mkv.obj.getArrayObj("事件")
        if (arrayEvent != null) {
            for (co in arrayEvent.datas) {
                if (co is EONObj) {
                    e3.eval(FunDef.fromObj(co, false).toCode("事件"))
                }
            }
        }

        val arrayView = mkv.obj.getArrayObj("界面操作")
        if (arrayView != null) {
            // Calls startParser2 directly, so the parse runs on the thread that called onInit; the
            // result is ignored, and failures reach only the listener and a toast, because error
            // is left at its no-op default.
            startParser2(mkv.data, arrayView, LoadCallback { _, _, _ -> })
        }

        // Events registered while the definitions above were evaluated sit in mkv.data.events;
        // each one is attached here and the map is then cleared, so a later pass does not attach
        // the same ones again.
        App.runOnUi {
            val mo = mkv.data.vars["界面"]
            onInitView(if(mo is EONObj) mo else null)
            val stringFnMap = mkv.data.events
            for ((key, value) in stringFnMap) {
                addEventListener(mkv.data,value)
            }
            stringFnMap.clear()
        }
    }

    /**
     * When called on the main thread, this re-posts itself to the fixed thread and returns null,
     * so main-thread callers never receive the snippet's result. Blank code also returns null.
     * Exceptions go to the data's listener, and any that are not E3Exception are wrapped with code
     * -1.
     */
    fun runTask(any: Any,ed: TaskData = mkv.data): Any? {
        try {
            if(ev.destroyed)return null
            if (DimenUtils.isMainThread()) {
                App.runOnFixedThread {
                    runTask(any,ed)
                }
            } else {
                if (any is EonE3) {
                    if (!any.value.trim().isEmpty()) {
                        val e3 = E3Interpreter(ed, false)
                        return e3.eval(any.value)

                    }
                } else if (any is EonJs) {
                    if (!any.value.trim().isEmpty()) {
                        // The JS runner receives the "源" string from the task data, or "" when it
                        // is absent.
                        val js = JsUtils(ed.getString("源")?:"",ed, this)
                        return js.run2(any.value)
                    }
                } else {
                    App.echo("不知道这是干啥的东东~~~ " + any)
                }
            }
        } catch (e: Exception) {
            if (e is E3Exception) {
                mkv.data.getListener().onError(e)
            } else {
                mkv.data.getListener().onError(E3Exception(-1, "未知错误 $e"))
            }
        }
        return null
    }

    /**
     * Builds a child TaskData carrying the touch coordinates, copies each item field into it as a
     * variable, and then delegates; the result is discarded.
     */
    fun runTask(any: Any, itemData: LinkedHashMap<String,String>? = null, x: Float = 0f, y: Float = 0f) {
        if(ev.destroyed)return
        val d = TaskData(mkv.data, x, y)
        itemData?.let {
            for (entry in it) {
                d.putVar(entry.key, entry.value)
            }
        }
        runTask(any, d)
    }

    override fun runChildEvent(data: TaskData,fn: E3Function, vararg parDatas: Any?) {
        super.runChildEvent(data, fn, *parDatas)
    }

    override fun runChildEvent(data: TaskData,x:Float,y:Float,fn: E3Function, vararg parDatas: Any?) {
        super.runChildEvent(data, x, y, fn, *parDatas)
    }

    override fun bindDialog(dialog: Dialog) {
        super.bindDialog(dialog)
    }

    override fun addEventListener(data: TaskData,fn: E3Function) {
        super.addEventListener(data, fn)
    }

    /**
     * The lambda re-reads ev.destroyed on every call, so a parse in progress can see that the page
     * was destroyed after it started.
     */
    fun eonPaserStopListener(): () -> Boolean {
        return { ev.destroyed }
    }


    /**
     * Always runs on the fixed thread. It first makes sure "源" exists, defaulting to "". "数据" is
     * preferred over "变量", and a missing or empty array still completes with an empty EONObj, so
     * the callback is called in every case except a failed parse.
     */
    fun load(callback: LoadCallback) {
        App.runOnFixedThread {
            mkv.data.putVar("源", mkv.data.get("源") ?: "")
            val eonObj = mkv.obj
            val arrayObj = eonObj.getArrayObj("数据") ?: eonObj.getArrayObj("变量")
            if (arrayObj != null && arrayObj.datas.size != 0) {
                startParser2(mkv.data, arrayObj, callback)
            } else {
                callback.onLoaded(EONObj(), null, null)
            }
        }
    }

    // 在主线程调用时转到后台再解析
    fun startParser(data: TaskData, vars: EONArray,callback: LoadCallback) {
        if(ev.destroyed) return
        if (DimenUtils.isMainThread()) {
            App.runOnFixedThread {
                startParser(data, vars, callback)
            }
            // Without this return the main thread would also run the parse after posting it.
            return
        }
        startParser2(data, vars, callback)
    }

    /**
     * Parses on the caller's thread. An empty array completes at once with an EONObj built from
     * data.vars, and a successful result is posted to the fixed thread and dropped if the page was
     * destroyed meanwhile.
     */
    fun startParser2(data: TaskData, vars: EONArray,callback: LoadCallback) {
        if(ev.destroyed) return
        if (vars.datas.size == 0) {
            callback.onLoaded(EONObj(data.vars), null, null)
            return
        }
        try {
            val b = EonParser(data, this, vars,eonPaserStopListener())
            var obj = b.parseAll()

            App.runOnFixedThread {
                if (!ev.destroyed) {
                    callback.onLoaded(obj, null, b.netItem)
                } else {
                    App.log("页面已经结束")
                }
            }
        } catch (e: Exception) {
            // On failure the user sees a toast, the error goes to the data's listener with code
            // -1, and only then is callback.error called.
            App.log("解析失败啦")
            App.echoResource(R.string.发生错误2)
            e.printStackTrace()
            E3Interpreter.ErrorHandler.sendError(data.getListener(), -1, e.toString())
            callback.error(e.toString())
        }
    }

    fun runEvent(any: Any?, x: Float, y: Float, itemData: LinkedHashMap<String, String>) {
        // A null action falls back to the E3 snippet "打开(地址)", which can read the item's 地址
        // because runTask copies itemData into the task variables.
        runTask(any ?: EonE3("打开(地址)"), itemData, x, y)
    }

    fun onAddView(v: View)

    fun onInitView(mo: EONObj?)

    fun getLoadErrorView(str: String?): View {
        // Assumes the implementing object is a View; a null str keeps the layout's own text.
        val v = View.inflate((this as View).context, R.layout.f_error, null) as TextView
        if (str != null) v.text = str
        return v
    }

    /**
     * 替换属性值中的变量
     *
     * @param value 要解析的属性值
     */
    fun upValue(value: String?): String? {
        // Null or empty input is returned unchanged. Inside the template, the keys url and name
        // fall back to 地址 and 标题 when mkv has no value for them.
        if (value == null || value.length == 0) return value
        return TemplateExpander.expandTemplate(value) { key: String ->
            when (key) {
                "url" -> mkv.getValue(key) ?: mkv.getValue("地址")
                "name" -> mkv.getValue(key) ?: mkv.getValue("标题")
                else -> mkv.getValue(key)
            }
        }
    }

    fun longItem(x: Float, y: Float, itemData: LinkedHashMap<String, String>, mo: EONObj?) {
        val url = itemData["地址"]?:""
        // The menu indices 0 to 4 match the five string resources passed after the lambda, in that
        // order.
        DiaUtils.showRadioResList(
            x, y, { i ->
                when (i) {
                    0 ->{
                        // Resolves the item's 地址 against the current task item's text before
                        // opening it; unlike option 1, an empty 地址 is not rejected here.
                        Mg.openUrl(UrlHelper.resolveUrl(url, mkv.data.getTaskDataItem().text), "", true)
                    }
                    1 -> {
                        if(url.length>0) {
                            Mg.loadAsync(UrlHelper.resolveUrl(url, mkv.data.getTaskDataItem().text))
                        }else App.echo("打开失败，链接为空")
                    }
                    2 -> {
                        // Lists the item fields separated by blank lines, followed by the fields
                        // of mo, if given, one per line.
                        val builder = StringBuilder()
                        for ((key, value) in itemData) {
                            builder.append(key).append("：").append(value)
                                .append("\n\n")
                        }

                        if (mo != null) {
                            val datas = mo.datas
                            if (datas != null) {
                                for ((key, value) in datas) {
                                    builder.append(key).append("：")
                                        .append(value.toString()).append("\n")
                                }
                            }
                        }
                        DiaUtils.showTextOk(
                            builder.toString(), {

                            }
                        )
                    }
                    3 -> {
                        if(url.length==0){
                            App.echo("URL为空")
                        }else{
                            DimenUtils.copyText(App.getContext(), url)
                            App.echo("已复制置剪辑版")
                        }
                    }
                    4 -> try {
                        val context = App.getContext()
                        // Only addresses of at least five characters start a VIEW intent, and
                        // shorter ones do nothing. A failure to start it, such as no app to handle
                        // it, is reported as a toast.
                        if (url.length >= 5) {
                            val intent = Intent()
                            intent.action = "android.intent.action.VIEW"
                            intent.data = Uri.parse(url)
                            context.startActivity(intent)
                        }
                    } catch (e: Exception) {
                        App.echo("没有可用软件")
                    }
                }
            }, R.string.新窗口打开, R.string.网页打开, R.string.项目数据, R.string.复制地址, R.string.其它App打开
                    )
    }

    fun runListItemEvent(index: Int, clickItem: QmDataItem, x: Float, y: Float, runData: TaskData, fn: E3Function) {
        val d = TaskData(runData, x, y)
        // A two-parameter function receives the index and the item as EON. A zero-parameter
        // function reads the item fields as variables instead. Any other parameter count runs
        // nothing.
        if (fn.params.size == 2) {
            runChildEvent(d,fn,index,clickItem.toEon())
        } else if (fn.params.size == 0) {
            for ((k, v) in clickItem.datas) {
                d.putVar(k, v)
            }
            runChildEvent(d,fn)
        }
    }

    /**
     * Entries that are not EONObj are skipped. With first set, each item is inserted at index 0,
     * so [a, b] ends up at the front as b, a.
     */
    fun toDataList(dataList: ArrayList<QmDataItem>, first: Boolean, obj: EONArray, type: Int) {
        for (o in obj.datas) {
            if (o is EONObj) {
                val item = QmDataItem(o)
                item.type = type
                if (first) {
                    dataList.add(0, item)
                    continue
                }
                dataList.add(item)
            }
        }
    }
}
