/*
 * Holds one scope in a chain of script scopes for the E3 interpreter. Reads fall back from this
 * scope's vars to the parent chain, then to page data, and finally to the task entry ERunManager
 * holds for the root scope id. Scope id, file path and error handler are likewise taken from
 * ancestors. The collect methods merge ancestors first so this scope overrides them, while put
 * only updates a variable in the nearest scope that already has it.
 */
package cn.obsavan.apps.extend.e3.app

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3v.ev.EVPageDataItem
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlHelper
import com.blankj.utilcode.util.FileIOUtils
import eon.value.StringValue

class TaskData: ScriptBridge {
    val uniqueId = DimenUtils.getMD5(StringBuilder().append('d').append(System.nanoTime()).append(DimenUtils.randomInt(5,100)).toString())
    /**
     * The JvmName annotations keep these property accessors from clashing on the JVM with the
     * explicit getScopeId, getFilePath, getListener, setListener and getPageData methods below.
     */
    @get:JvmName("getOwnScopeId") @set:JvmName("setOwnScopeId")
    var scopeId = -1
    @get:JvmName("getOwnFilePath") @set:JvmName("setOwnFilePath")
    var filePath = ""

    @get:JvmName("getOwnListener") @set:JvmName("setOwnListener")
    var listener: E3Interpreter.ErrorHandler? = null
    var parent : TaskData? = null
    var width = 0f
    var height = 0f

    @get:JvmName("getOwnPageData") @set:JvmName("setOwnPageData")
    var pageData: EVPageDataItem? = null

    val vars = LinkedHashMap<String,Any>()
    val functions = arrayListOf<E3Function>()
    val events = LinkedHashMap<String, E3Function>()
    val extras = LinkedHashMap<String,String>()
    /** 引用 aliases: name to the script path that loadImport runs. */
    val imports = LinkedHashMap<String,String>()
    val taskId: Long @JvmName("taskId") get() = getTaskId()
    val taskUid: String @JvmName("taskUid") get() = getTaskUid()
    val taskDataItem: ERunManager.ETaskData @JvmName("taskDataItem") get() = getTaskDataItem()

    fun loadImport(path: String): ScriptBridge = runNested(resolvePath(path))


    constructor(width: Float, height: Float,listener: E3Interpreter.ErrorHandler){
        this.width = width
        this.height = height
        this.listener = listener
    }

    constructor(scopeId: Int,classFilePath:String,listener: E3Interpreter.ErrorHandler){
        this.scopeId = scopeId
        this.listener = listener
        this.filePath = classFilePath
    }

    /**
     * Copies the listener but not scopeId or filePath, which getScopeId and getFilePath read
     * through the parent.
     */
    constructor(x:TaskData){
        parent = x
        width = x.width
        height = x.height
        listener = x.listener
    }

    constructor(parent:TaskData,width:Float,height:Float){
        this.width = width
        this.height = height
        this.parent = parent
        listener = parent.listener
    }
    /**
     * Strings and StringValue contents come back as text, numbers and booleans via toString (3
     * gives "3"), and any other value or a missing key gives null.
     */
    fun getString(key:String): String? {
        val obj = get(key)
        if (obj is String) return obj
        if (obj is StringValue) return obj.value
        if (obj !is Number && obj !is Boolean) return null
        return obj.toString()
    }

    fun interpolate(code:String): String {
        return UrlHelper.resolveUrl(code, getTaskDataItem().text)
    }

    /**
     * Each ancestor's get runs its own full chain, including its task extras, before this scope's
     * pageData is tried; "M" maps to ERunManager.mFun only when nothing earlier holds it.
     */
    override fun get(key: String): Any? {
        return vars[key] ?: parent?.get(key)
        ?: pageData?.get(key)
        ?: if (key == "M") ERunManager.mFun else getTaskDataItem().extras[key] }

    /**
     * A later function with the same name replaces the earlier one.
     */
    override fun register(f: E3Function) {
        events[f.name] = f
    }

    /**
     * 收集变量
     */
    fun collectVars(): HashMap<String, Any> {
        // Ancestors go in first, then this scope's page data, then its vars, so with x=1 in the
        // parent and x=2 here the result holds 2.
        val vs = hashMapOf<String,Any>()
        parent?.apply {
            vs.putAll(collectVars())
        }
        pageData?.apply {
            vs.putAll(data.datas)
        }
        for((k,v) in vars){
            vs[k] = v
        }
        return vs
    }

    fun getListener(): E3Interpreter.ErrorHandler {
        // Throws E3Exception code -1 when no scope in the chain has a handler, whereas
        // getNonNullListener fails with a NullPointerException at a root without one.
        return listener ?: parent?.getListener() ?: throw E3Exception(-1, "监听器不可为空")
    }

    fun getNonNullListener(): E3Interpreter.ErrorHandler {
        return listener ?: parent!!.getNonNullListener()
    }

    fun getTaskId(): Long {
        // A root scope id of -1 gives -1 here and "nounid" in getTaskUid without consulting
        // ERunManager.
        if (getScopeId() == -1)return -1
        return getTaskDataItem().sqlId

    }

    fun getTaskUid(): String {
        if (getScopeId() == -1) return "nounid"
        return getTaskDataItem().sign
    }

    fun runNested(filePath: String): ScriptBridge {
        val code = FileIOUtils.readFile2String(filePath)
        // The nested script gets a fresh TaskData with the root scope id and this chain's handler
        // but no parent, so it cannot see this scope's variables.
        val ej = E3Interpreter(TaskData(getScopeId(), filePath,getNonNullListener()), false)
        ej.runCode(code)
        return ej.getScope()
    }

    fun readScript(url: String): String {
        // Any URL starting with http, and any local read that throws, yields an empty string.
        if (!url.startsWith("http")){
            try {
                return FileIOUtils.readFile2String(resolvePath(url))
            }catch (e:Exception){
            }
        }
        return ""
    }

    fun resolvePath(path: String): String {
        return ExtUtils.resolvePath(path, getFilePath())
    }


    fun getFilePath(): String {
        var path = filePath
        if (path.isEmpty()){
            path = parent?.getFilePath() ?: filePath
        }
        if (path.isEmpty()){
            App.log("getclass", uniqueId)
        }
        return path
    }

    fun collectFunctions(): ArrayList<E3Function> {
        val ts = arrayListOf<E3Function>()
        ts.addAll(functions)
        parent?.apply {
            ts.addAll(collectFunctions())
        }
        return ts
    }

    fun collectExtras(): HashMap<String, String> {
        val vs = hashMapOf<String,String>()
        parent?.apply {
            vs.putAll(collectExtras())
        }

        vs.putAll(extras)
        return vs
    }

    override fun put(key: String, value: Any): Boolean {
        // Returns false and stores nothing when no scope in the chain has the key; putVar is what
        // defines a new variable here.
        if (vars.containsKey(key)){
            vars[key] = value
            return true
        }
        return parent?.put(key, value) ?: false
    }

    /**
     * 获取页面数据源
     * @return EVPageDataItem?
     */
    fun getPageData(): EVPageDataItem? {
        // The topmost ancestor's page data wins over this scope's own.
        return parent?.getPageData()?: pageData
    }

    fun getTaskDataItem(): ERunManager.ETaskData {
        return ERunManager.getTask(getScopeId())!!
    }

    override fun invoke(f: E3Call): Any? {
        return EParserUtils.dispatch(this,f)
    }

    fun getScopeId(): Int {
        return parent?.getScopeId() ?: scopeId
    }

    override fun putVar(name:String,v:Any){
        vars[name] = v
    }

    fun setVarValue(key:String,value:Any){
        vars[key] = value
    }

    fun setListener(g:E3Interpreter.ErrorHandler){
        listener = g
    }
}
