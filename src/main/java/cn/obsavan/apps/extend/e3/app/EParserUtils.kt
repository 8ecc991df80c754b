/*
 * Implements the dispatcher that runs named calls for the E3 script interpreter, plus the dialog,
 * page, network and input helpers it uses. dispatch takes a TaskData and an E3Call and tries, in
 * order: folding named arguments into one EONObj, user functions with the same name and argument
 * count, zero-argument view creation, the built-in names, and finally imports, conversions, file
 * writes and ERunManager.runner. The helpers read the TaskData's width, height, vars and
 * taskDataItem. fetchNet blocks its caller on a CountDownLatch for up to 20 seconds until
 * LatchCallback reports the response.
 */
package cn.obsavan.apps.extend.e3.app

import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk._zhuti.menu.QvMenu
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.extend.utils.TimedNetCallback
import cn.obsavan.apps.item.NetItem
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.beforeLast
import cn.obsavan.toolutils.toDouble
import cn.obsavan.toolutils.toInt
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlHelper
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileIOUtils
import com.google.android.material.card.MaterialCardView
import eon.value.KeyValue
import okhttp3.Headers
import app.parse.E3Parser
import java.io.File
import java.math.BigInteger
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import cn.obsavan.toolutils.ViewUtils

object EParserUtils {

    /**
     * Applies operator s to target and v using the Number operators in scope; any other operator
     * string returns target unchanged, so calc(5, "^", 2) gives 5.
     */
    fun calc(target: Number, s: String, v: Number): Number {
        return when (s) {
            "+" -> target + v
            "-" -> target - v
            "*" -> target * v
            "/" -> target / v
            "%" -> target % v
            else -> target
        }
    }
    /**
     * 默认调度器
     */
    fun dispatch(data: TaskData, f: E3Call): Any {
        try {
            // Named arguments: when the first argument is a KeyValue, every KeyValue argument is
            // put into one EONObj and the call is dispatched again with that object as its only
            // argument. Non-KeyValue arguments mixed in are dropped, and the recursion stops
            // because the new first argument is an EONObj.
            if (f.args.size >= 1 && f.args[0] is KeyValue) {
                val eon = EONObj()
                f.args.forEach {
                    if (it is KeyValue) {
                        eon.put(it.key, it.value)
                    }
                }
                val efx = E3Call()
                efx.name = f.name
                efx.args.add(eon)
                return dispatch(data, efx)
            }
            // 检索用户自定义函数
            val itemFun = data.collectFunctions().find { it.name == f.name && it.params.size == f.args.size }
            if (itemFun != null) {
                val args = ArrayList<KeyValue>()
                for (i in itemFun.params.indices) {
                    // Parameters are bound by position, so the i-th argument becomes the value of
                    // the i-th parameter name.
                    args.add(KeyValue(itemFun.params[i], f.args[i]))
                }
                return runWithArgs(data, data.width, data.height, itemFun.node!!, *args.toTypedArray())
            }
            // A zero-argument call first asks ERunManager for a view of that name on the top
            // activity. Only when none is created do "键对值" and "数组" return an empty EONObj or
            // EONArray. Other names continue to the built-in table.
            if (f.args.size == 0) {
                val v = ERunManager.createView(ActivityUtils.getTopActivity(), f.name)
                if (v != null) {
                    return v
                }
                when (f.name) {
                    "键对值" -> return EONObj()
                    "数组" -> return EONArray()
                }
            }

            // 未被内置名称处理时：先查导入模块，再做单参数转换或写文件，最后交给运行管理器
            fun mapSection(): Any {
                val map = data.imports
                if (map.containsKey(f.name)) {
                    // A listed import whose module loads as null does not end the lookup. The call
                    // continues through the conversions and the runner.
                    val module = data.loadImport(map[f.name]!!)
                    if (module != null) {
                        return module
                    }
                }
                if (f.args.size == 1) {
                    when (f.name) {
                        "到十六进制" -> return BigInteger(f.singleArg?.toString() ?: "").toString(16)
                        "到小数" -> return f.singleArg!!.toDouble()
                        "到整数" -> return f.singleArg!!.toInt()
                        "到文本" -> {
                            val a = f.singleArg
                            return if (a is EONArray || a is EONObj) {
                                a.toString()
                            } else {
                                a?.toString() ?: ""
                            }
                        }
                        "到二进制" -> return BigInteger(f.singleArg?.toString() ?: "").toString(2)
                        "到十进制" -> return BigInteger(f.singleArg?.toString() ?: "", 10).toString()
                    }
                } else if (f.args.size == 2 && f.args[0] is String && f.name == "写文件") {
                    // Byte content is saved through QvUtils.saveFile under the task id. Every
                    // other value is written below as its string form.
                    if (f.args[1] is ByteArray) {
                        return QvUtils.saveFile(data.taskId, f.args[0] as String, f.args[1] as ByteArray)
                    }
                    val taskId = data.taskId
                    val key = f.args[0] as String
                    val value = f.args[1].toString()
                    var saved = false
                    // Text files are kept under the extension's data/file/ directory, and the key
                    // is a path relative to it.
                    val dir = AppData.getExtensionDir(taskId) + "data/file/"
                    // An empty key, or one that resolves outside the directory (for example
                    // "../x"), writes nothing and returns false.
                    if (key.isNotEmpty() && isInsideDir(dir, File(dir + key))) {
                        // The parent directories of the target are created before the write, so a
                        // key such as "a/b/c.txt" works on first use.
                        val file = File((dir + key).beforeLast("/"))
                        if (!file.exists()) {
                            file.mkdirs()
                        } else {
                            file.isDirectory
                        }
                        // saved reports the result of writeFileFromString, and that result becomes
                        // the script's return value.
                        saved = FileIOUtils.writeFileFromString(dir + key, value)
                    }
                    return saved
                }
                // Anything no earlier step handled is passed to the shared runner, which produces
                // the call's result.
                return ERunManager.runner.run(data, f)
            }

            // 对话框的简写参数：视图[, 宽度, 高度] 或键对值
            fun sizeSection(): Any? {
                if (f.args.size == 3) {
                    val view = f.args[0]
                    val width = f.args[1]
                    val height = f.args[2]
                    if (width is Number && height is Number) {
                        val eon = EONObj()
                        eon.put("视图", view)
                        eon.put("宽度", width)
                        eon.put("高度", height)
                        newDialog(data, f.name, eon)
                        return ""
                    }
                    return null
                }
                // A single non-EONObj argument is taken as the view itself. A single EONObj
                // argument is passed on below as the complete option set.
                if (f.args.size == 1 && f.args[0] !is EONObj) {
                    val eon = EONObj()
                    eon.put("视图", f.args[0])
                    newDialog(data, f.name, eon)
                    return ""
                }
                val single = f.singleArg
                if (single is EONObj) {
                    newDialog(data, f.name, single)
                    return ""
                }
                return null
            }

            return when (f.name) {
                "提示对话框", "提示框", "输出提示" -> {
                    // The arguments are shown joined with commas, and the branch returns "".
                    App.echo(f.args.joinToString(",")); ""
                }
                "thread", "子进程" -> {
                   // With an E3Function argument, its body runs on App.runOnFixedThread with a
                   // child TaskData. The call returns Unit at once without waiting for the body to
                   // finish.
                   if (f.args[0] is E3Function) {
                       App.runOnFixedThread {
                           val node = (f.args[0] as E3Function).node!!
                           E3Interpreter(TaskData(data, data.width, data.height), false)
                               .runContext(node)
                       }
                       Unit
                   } else {
                       mapSection()
                   }
                }
                "log" -> {
                    ""
                }
                "打开" -> {
                    // openPage dismisses the task's dialogs before opening the page, and the
                    // branch returns true.
                    openPage(data, f)
                        true
                }
                "监听" -> {
                    // Registers the function as a listener under the given event name by
                    // overwriting its name. Any other argument shape is ignored, and the branch
                    // still returns Unit.
                    if (f.args.size == 2 && f.args[0] is String && f.args[1] is E3Function) {
                        val i = f.args[1] as E3Function
                        i.name = f.args[0].toString()
                        data.register(i)
                    }
                    Unit
                }
                "对话框", "底部对话框" -> {
                    sizeSection() ?: mapSection()
                }
                "信息框" -> {
                    DiaUtils.showText(f.args.joinToString(","))
                    ""
                }
                "输出", "调试输出" -> {
                    // Each argument is prefixed with a comma and the first character is then
                    // removed, so arguments 1 and 2 give ",1,2" and then "1,2". No arguments give
                    // "".
                    var text = ""
                    for (arg in f.args) {
                        text = text + "," + arg
                    }
                    if (text.isNotEmpty()) {
                        text = text.substring(1)
                    }
                    App.log("调试输出", text)
                    E3Interpreter.printLog(data.listener, 1, text)
                    Unit
                }
                "选择对话框", "弹出选择框" -> {
                    // Needs an EONArray of choices and an E3Function callback. Any other shape
                    // goes to mapSection.
                    if (f.args.size == 2 && f.args[0] is EONArray && f.args[1] is E3Function) {
                        showListDialog(data, f.args[0] as EONArray, data.width, data.height) { args ->
                            if (f.args[1] is E3Function) {
                                val fun1 = f.args[1] as E3Function
                                val node = fun1.node!!
                                val newArgs = ArrayList<KeyValue>()

                                // Binding rule for callback values. When the count matches the
                                // parameters, the values are bound by name. A function with no
                                // parameters gets "it" for one value, or "it0", "it1" and so on
                                // for several. Any other mismatch throws.
                                when {
                                    args.size == fun1.params.size -> {
                                        for (i in args.indices) {
                                            newArgs.add(KeyValue(fun1.params[i], args[i]))
                                        }
                                    }
                                    fun1.params.isEmpty() -> {
                                        if (args.size == 1) {
                                            newArgs.add(KeyValue("it", args[0]))
                                        } else {
                                            for (i in args.indices) {
                                                newArgs.add(KeyValue("it${i}", args[i]))
                                            }
                                        }
                                    }
                                    else -> {
                                        throw E3Exception(-1, "事件回调变量数量与设定接受数量不匹配")
                                    }
                                }

                                // Each selection runs the callback in a new interpreter on a child
                                // TaskData. Null values are not put into its scope.
                                val eRet = E3Interpreter(TaskData(data, data.width, data.height), false)
                                newArgs.forEach {
                                    val value = it.value
                                    if (value != null) {
                                        eRet.scope.putVar(it.key, value)
                                    }
                                }
                                eRet.runContext(node)
                            }
                        }
                        Unit
                    } else {
                        mapSection()
                    }
                }
                "输入对话框", "弹出输入框" -> {
                    // When the first argument is itself an E3Call, it is dispatched after the
                    // dialog reports input. The branch returns showInputDialog's Unit.
                    showInputDialog(data, f) {
                        if (f.args[0] is E3Call) {
                            dispatch(data, f.args[0] as E3Call)
                        }
                    }
                }
                "关闭窗口", "关闭对话框", "dismiss" -> {
                    // Closes every dialog opened through this task's item.
                    data.taskDataItem.dismissDialogs()
                    Unit
                }
                "读源码" -> {
                    // Expects a single EONObj of request options and returns the fetched body as a
                    // String. Any other argument throws with the argument's class, count and
                    // values.
                    if (f.singleArg is EONObj) {
                        fetchNet(data, f.eonObj!!)
                    } else {
                        throw E3Exception(-1, "读源码错误" + f.singleArg?.javaClass + f.args.size + f.args)
                    }
                }
                "读取视图" -> {
                    try {
                        // A non-String path becomes "", and the readScript check below then
                        // rejects it.
                        val path = (if (f.args[0] is String) f.args[0] as String else "")
                        var mark = ""
                        if (f.args.size == 2) {
                            // The optional second argument is a mark attached to the loaded view.
                            // It must be a String.
                            mark = if (f.args[1] is String) f.args[1] as String else throw E3Exception(-1, "无效的功能引用 ${f.name}")
                        }
                                val task = TaskData(data)
                                // readScript resolves the path through a child TaskData, and an
                                // empty result means the script file does not exist.
                                val filePath = task.readScript(path)
                                if (filePath.isEmpty()) {
                                    throw E3Exception(-1, "文件不存在 $path")
                                }
                                // The interpreter in mode 2 loads the script as a view. A non-View
                                // result fails the cast and is reported below as a failed load.
                                val view = E3Interpreter(task, false, 2).loadView(filePath) as View

                        if (view is E3V) view.setPar("标识", mark)
                        // Returns the view from dispatch directly, skipping the outer when.
                        return view
                    } catch (e: E3Exception) {
                        throw e
                    } catch (e: Exception) {
                        e.printStackTrace()
                        throw E3Exception(-1, "读取视图 ${f.args} 失败")
                    }
                }
                "输出变量" -> {
                    // Shows the current variable map as text and returns "".
                    DiaUtils.showText(data.vars.toString()); ""
                }
                else -> {
                    mapSection()
                }
            }
        }catch (e:E3Exception){
            // E3Exception passes through unchanged, so messages from nested dispatches reach the
            // script as they were.
            throw e
        }catch (e:Exception){

            // Any other exception is printed, the user gets a notice, and it is rethrown as an
            // E3Exception naming the function.
            e.printStackTrace()
            App.echo("发生错误，请查看LOG")
            throw e as? E3Exception ?: E3Exception(-1, "找不到或未定义功能： ${f.name}")
        }
    }
    /**
     * Both paths are made canonical, so ".." segments cannot escape the directory. The appended
     * separator keeps a sibling such as ".../filex" from matching ".../file", and the directory
     * itself does not count as inside.
     */
    private fun isInsideDir(dir: String, target: File): Boolean {
        val base = File(dir).canonicalFile
        val path = target.canonicalFile
        return path.path.startsWith(base.path + File.separator)
    }
    /**
     * The first argument is the URL, and the later arguments fill the new page's child TaskData
     * vars. An EONObj is merged whole and a KeyValue is set when its value is non-null. An
     * EONArray must hold only KeyValues, whose values are parsed by EONObj.parseValue with null
     * read as "". Returns true whenever no exception is thrown.
     */
    fun openPage(d:TaskData,e:E3Call):Boolean{
        val t = System.currentTimeMillis()
        d.taskDataItem.dismissDialogs()
        val url=e.args[0].toString()
        val task = TaskData(d)
        if(e.args.size>1){
            for (i in 1 until e.args.size) {
                val arg = e.args[i]
                when (arg) {
                    is EONObj -> {
                        task.vars.putAll(arg.getDatas())
                    }
                    is KeyValue -> {
                        arg.value?.let { task.setVarValue(arg.key, it) }
                    }
                    is EONArray -> {
                        arg.datas.forEach { item ->
                            if (item !is KeyValue) {
                                throw E3Exception(-1, "地址无效")
                            }
                            task.setVarValue(item.key, EONObj.parseValue(item.value ?: ""))
                        }
                    }
                }
            }
        }
        QvUtils.openPage(task,url)
        return true
    }
    /**
     * Runs a script block in a new interpreter on a child TaskData sized w by h. Each KeyValue
     * with a non-null value becomes a scope variable, and the block's result is returned.
     */
    fun runWithArgs(d:TaskData,w:Float,h:Float,y: E3Parser.ScriptBlock,vararg c:KeyValue):Any{
        val eRet = E3Interpreter(
            TaskData(d,w,h),
            false
        )

        c.forEach {
            val v = it.value
            if (v != null) {
                eRet.scope.putVar(it.key, v)
            }
        }

        return eRet.runContext(y)
    }
    /**
     * Counts down on both failure and success, so fetchNet stops waiting as soon as either
     * arrives. Only a success stores the body in ref, and a failure leaves the value fetchNet set
     * beforehand.
     */
    class LatchCallback(
        private val ref:Ref.ObjectRef<String>,
        private val cd:CountDownLatch
        ):NetCallback{
        override fun onFailure(errmsg: String) {
            cd.countDown()
        }

        override fun onResponse(code: String, time: Long, u: Headers?) {
            ref.element = code
            cd.countDown()
        }
    }
    fun fetchNet(d:TaskData,eon:EONObj):String{
        // The raw options are stored as a task variable before they are expanded.
        d.putVar("m_var_netdata_eon",eon)
        val item= NetItem(eon)
        val cd= CountDownLatch(1)
        // With autoCompleteAddress on, the item's text becomes the unexpanded URL. That text is
        // then the base that resolveUrl uses below.
        if(item.url != null && d.taskDataItem.autoCompleteAddress)d.taskDataItem.text=item.url!!
        val ref = Ref.ObjectRef<String>()
        ref.element=""
        val callback= LatchCallback(ref,cd)

        var anIndex=-1
        val p=d.vars["PN"]
        if(p is Int){
            anIndex=p
            if (anIndex < 1) {
                anIndex = 1
            }
            d.setVarValue("PN",item.qishi + item.dizheng * (anIndex - 1))
        }
        val mm=d.vars["MMM目标加载地址"]
        // A one-shot target URL replaces the item's URL and is removed, so the next fetch uses its
        // own URL again.
        if(mm is String) {
            item.url=mm
            d.vars.remove("MMM目标加载地址")
        }
        // Variables are expanded in each request field, and the URL is then resolved against the
        // item's current text.
        val url = QvUtils.expandValue(item.url,d)
        item.url = UrlHelper.secondary.resolveUrl(url ?: "", d.taskDataItem.text)
        item.post = QvUtils.expandValue(item.post,d)
        item.code = QvUtils.expandValue(item.code,d)
        item.cookie = QvUtils.expandValue(item.cookie,d)
        item.header = QvUtils.expandValue(item.header,d)
        item.ua = QvUtils.expandValue(item.ua,d)

        if(anIndex!=-1){
            d.setVarValue("PN",anIndex)
        }
        val time = System.currentTimeMillis()
        val title="取网络资源 ："+item.url + " "
        val log = Ref.ObjectRef<String>()
        log.element = ""
        // The title goes to the listener at once. The detail lines, added only for non-empty
        // fields, are handed to TimedNetCallback with the start time.
        d.getListener().onLog(ExceptionLog(0, title))
        log.element += "地址:${item.url}\n"
        if(item.post.isNullOrEmpty()==false) log.element += "提交:${item.post}\n"
        if(item.code.isNullOrEmpty()==false) log.element += "POST:${item.code}\n"
        if(item.cookie.isNullOrEmpty()==false) log.element += "COOKIE:${item.cookie}\n"
        if(item.ua.isNullOrEmpty()==false) log.element += "标识头:${item.ua}\n"
        if(item.header.isNullOrEmpty()==false) log.element += "协议头:${item.header}\n"

        NetUtils.fetchByMode(item.mode,NetUtils.toRequestData(item), TimedNetCallback(title,time,log,d,callback))

        try {
            // Waits at most 20 seconds. On timeout or interruption, whatever ref holds is
            // returned, which is "" if no response came.
            cd.await(20, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return ref.element
    }

    /**
     * Builds and shows a dialog on the current activity. Errors are caught and shown as text
     * rather than thrown, so the dispatch branch that called it still returns "".
     */
    fun newDialog(d:TaskData,name:String,obj:EONObj){
        App.runWithActivity { context ->
            try {
                var viewObj = obj.get("视图")
                    ?: throw E3Exception(-1, "未定义对话框视图")

                // 除视图与尺寸外的键作为视图参数
                val params = EONObj().apply {
                    obj.getDatas().forEach {
                        val key = it.key
                        if (key !="视图" && key!="宽度" && key!="高度") {
                            put(key, it.value)
                        }
                    }
                }

                // Positive sizes are given in dp and converted to pixels. A missing size stays
                // -2f, which marks it as unset in the checks below.
                var width = obj.getFloat("宽度") ?: -2f
                if (width > 0) width = ViewUtils.dpToPx(width)

                var height = obj.getFloat("高度") ?: -2f
                if (height > 0) height = ViewUtils.dpToPx(height)

                var radius = obj.getFloat("圆角") ?: 0f

                // A String view is a script path. It must exist as a file and is loaded through
                // QvUtils.loadModule with the extra parameters.
                if (viewObj is String) {
                    val v = d.resolvePath(viewObj)
                    var exists = false
                    try {
                        exists = File(v).exists()
                    } catch (e: Exception) {
                    }
                    if (!exists) {
                        throw E3Exception(-1, "找不到视图 ${viewObj}")
                    }
                    viewObj = QvUtils.loadModule(context, v, d, params)
                        ?: throw E3Exception(-1, "找不到视图 $v")
                }
                if (viewObj !is View) {
                    throw E3Exception(-1, "输入数据无效")
                }
                val mView: View = viewObj

                // An MKV is initialised first, and its own size fills any width or height that was
                // not given.
                if (mView is MKV) {
                    mView.onInit(false)
                    if (width == -2f) width = mView.ev.width.toFloat()
                    if (height == -2f) height = mView.ev.height.toFloat()
                }
                // A QvMenu supplies its card radius when no radius was given.
                if (mView is QvMenu && radius == 0f) radius = ViewUtils.dpToPx(mView.cardRadius).toFloat()

                mView.setBackgroundResource(R.color.back)
                // A radius of at least 1 wraps the view in a MaterialCardView with 20dp padding
                // and enlarges positive sizes. For example, width 300 and height 400 with radius
                // 24 become 348 and 412.
                if (radius >= 1f) {
                    val cardView = MaterialCardView(context).apply {
                        setRadius(radius)
                        cardElevation = ViewUtils.dpToPx(1.0F)
                        ViewUtils.dpToPx(20).let { setPadding(it, it, it, it) }
                        addView(mView)
                    }
                    d.taskDataItem.createDialog(
                        d.width,
                        d.height,
                        name,
                        cardView,
                        if (width > 0) width + radius * 2 else width,
                        if (height > 0) height + (radius / 2) else height
                    )
                } else {
                    d.taskDataItem.createDialog(d.width, d.height, name, mView, width, height)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                DiaUtils.showText("打开对话框失败 $e")
            }
            Unit
        }
    }
    fun showListDialog(
        d: TaskData,
        arr: EONArray,
        width: Float,
        height: Float,
        callback: (List<Any>) -> Unit
    ) {

        // Only String entries become list items, so entries of other types are dropped and the
        // indices refer to the filtered list.
        val items = arr.getDatas().mapNotNull { item ->
            if (item is String) ListItem(item) else null
        }

        DiaUtils.showRadioList(
            width,
            height,
            items
        ) { selectedIndex ->
            val selectValue = selectedIndex
            // The callback receives a one-element list holding the selected index, not the item
            // text.
            callback(listOf(selectValue))
        }
    }


    fun showInputDialog(
        d: TaskData,
        e: E3Call,
        callback: (List<Any>) -> Unit
    ) {
        // Arguments are read by count: 1, 2 or 3 give a single text input, with one argument used
        // for both of the first two texts. Five give one hinted input and seven give two, reported
        // together. Any other count shows no dialog.
        val size = e.args.size
        when (size) {
            1 -> {
                val arg0Str = e.args[0].toString()
                DiaUtils.showInputText(arg0Str, arg0Str, "") { callback(listOf(it)) }
            }
            2 -> DiaUtils.showInputText(e.args[0].toString(), e.args[1].toString(), "") { callback(listOf(it)) }
            3 -> DiaUtils.showInputText(e.args[0].toString(), e.args[1].toString(), e.args[2].toString()) { callback(listOf(it)) }
            5 -> DiaUtils.showInputWithHints(
                e.args[0].toString(),
                e.args[1].toString(),
                null,
                e.args[2].toString(),
                null,
                e.args[3].toString(),
                e.args[4].toString(),
                android.text.InputType.TYPE_CLASS_TEXT
            ) { td0, _ ->
                callback(listOf(td0))
            }
            7 -> DiaUtils.showInputWithHints(
                e.args[0].toString(),
                e.args[1].toString(),
                e.args[2].toString(),
                e.args[3].toString(),
                e.args[4].toString(),
                e.args[5].toString(),
                e.args[6].toString(),
                android.text.InputType.TYPE_CLASS_TEXT
            ) { td0, td1 ->
                callback(listOf(td0, td1))
            }
        }
    }
}
