/*
 * Runs an EONArray of rule entries against a TaskData and returns the task's variables as an
 * EONObj. parseAll passes each entry to parseValue, which dispatches on the entry's type: E3 code
 * goes to parseList, JS to runScript2, and plain strings and E2 text to evalSource. Both
 * evaluators take their source text from the "源" variable of this parser's own e3Data. A ForVarObj
 * entry expands into a list of source strings and runs a child parser on each one, either in
 * parallel on fixed threads or in sequence, and collects the child results into an EONArray.
 */
package cn.obsavan.apps.extend.eon

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Interpreter
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE2
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.eon.eonobj.ForVarObj
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.item.NetItem
import cn.obsavan.apps.utils.JsUtils
import cn.obsavan.apps.utils.RuleEngine
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.GsonUtils
import eon.value.BoolValue
import eon.value.NumberValue
import eon.value.ScriptText
import eon.value.StringValue
import java.util.TreeMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * stopListener is polled only in the sequential ForVarObj loop. Child parsers are always built
 * with parallel set to false, so nested ForVarObj entries run in sequence.
 */
class EonParser(
    val e3Data: TaskData,
    val ev: EV,
    val eons: EONArray,
    val stopListener: () -> Boolean,
    val parallel: Boolean=true,
) {
    /**
     * Set by parseList when the interpreter scope holds an EONObj under "m_var_netdata_eon". The
     * "#" directives in parseValue read that key from e3Data instead of from this field.
     */
    var netItem: NetItem? = null
    init {
        val startTime = System.currentTimeMillis()
    }
    companion object {
        // chained short calls such as .abc(...).de(...)
        private val CALL_PATTERN = "^(\\.[a-zA-Z_][a-zA-Z0-9_]{0,4}\\(.*?\\))+\$"
        /**
         * The child task is built from task and gets "源" set to the item string, so the child's
         * evalSource and runScript2 work on that item. obj.chile must be non-null; parseValue
         * checks this before calling.
         */
        fun forkChild(parser: EonParser, task: TaskData, obj: ForVarObj, source: String): EONObj {
            val child = TaskData(task)
            child.setVarValue("源", source)
            return EonParser(child, parser.ev, obj.chile!!, parser.stopListener, false).parseAll()
        }
    }
    /**
     * Returns Unit for a key-value entry, a string list for E3 and string entries, a String for
     * JS, and an EONArray for a loop entry. It returns null for a loop entry that lacks v or
     * chile.
     */
    fun parseValue(task: TaskData, value: Any?, isParse: Boolean): Any? {
        when(value) {
            is EonK2V -> {
                val name = value.name
                // A "源" entry with blank text returns "" and sets no variable.
                if(name == "源" && value.toString().trim().isEmpty()) return ""
                var v = value.value
                if(v == null) return null
                v = parseValue(task, v, name == "源")
                if(v is List<*>) {
                    val size = v.size
                    if(size > 0) {
                        v = v[0]
                    } else {
                        v=  null
                    }
                }
                task.setVarValue(name, v?:0)
                return Unit
            }
            is EonE3 -> {
                return parseList(task, value.value)
            }
            is EonJs -> {
                return runScript2(task, value.value)
            }
            is EonE2 -> {
                return evalSource(task, value.value)
            }
            is String -> {
                // These directives rebuild the upper level's network request. When ev is not an
                // MKV, they fall through to evalSource like any other string.
                if(value.startsWith("#")) {
                    if(value == "#UOKHTTP" || value == "#UJSOUP" || value == "#UWEB"
                        || value == "#读上级地址" || value == "#读上级地址_OKHTTP" || value == "#读上级地址_JSOUP" || value == "#读上级地址_WEB"
                    ) {
                        val ev = ev
                        if (ev is MKV) {
                            // Reads the inherited net data from the parser's e3Data, not from the
                            // task argument.
                            val netItemO = e3Data.get("m_var_netdata_eon")
                            var netItem = if (netItemO is EONObj) {
                                NetItem(netItemO) as NetItem?
                            } else {
                                null
                            }
                            if(netItem == null) throw E3Exception(-1, "上层并没发现读源码操作 无法继承操作 $this")
                            netItem = DimenUtils.copy(netItem) ?: NetItem()
                            // "地址" takes priority over "url". When both are missing or empty, the
                            // directive yields null instead of a request.
                            var url = e3Data.getString("地址")
                            if(url == null) url = e3Data.getString("url")
                            if(url == null || url.isEmpty()) return null
                            netItem.url = url
                            // Mode 1 is selected for the OKHTTP forms, 0 for JSOUP and 2 for WEB.
                            // The bare "#读上级地址" leaves the copied mode unchanged.
                            if(value== "#UOKHTTP" || value == "#读上级地址_OKHTTP") {
                                netItem.mode = 1
                            } else if(value=="#UJSOUP" || value == "#读上级地址_JSOUP") {
                                netItem.mode = 0
                            } else if(value == "#读上级地址_WEB" || value == "#UWEB") {
                                netItem.mode = 2
                            }
                            // The request is re-encoded as a 读源码(...) E3 call and fed back through
                            // parseValue, so it is run by parseList.
                            return parseValue(task, EonE3("读源码(${netItem.toEON().toString(false)})"), isParse)
                        }
                    } else if(value == "#取上级源码") {
                        return e3Data.getString("源") ?: ""
                    }
                }
                return evalSource(task, value)
            }
             is ForVarObj -> {
                // If either part is missing, control falls to the final return null.
                if(value.v != null && value.chile != null) {
                    val ds = arrayListOf<String>()
                    val vLs = value.v!!
                    if(vLs is String) {
                        val list = evalSource(task, vLs) ?: return null
                        ds.addAll(list)
                    } else if(vLs is EonE3) {
                        if(vLs.value.trim().isEmpty()) return null
                        // Unlike the other source kinds, an E3 expression that yields null throws
                        // instead of returning null.
                        val list = parseList(TaskData(task), vLs.value)
                            ?: throw E3Exception(-1, "解析E3失败 ${vLs.value}")
                        ds.addAll(list)
                    } else if(vLs is EonE2) {
                        val list =  evalSource(task, vLs.value) ?: return null
                        ds.addAll(list)
                    }
                    else if(vLs is EonJs) {
                        val resS = runScript2(task, vLs.value) ?: return null
                        // The script result is read as a JSON string array. If parsing fails, the
                        // whole result becomes a single item.
                        try {
                            val type = GsonUtils.getListType(String::class.java)
                            val list = GsonUtils.getGson().fromJson<List<String>>(resS, type)
                            ds.addAll(list)
                        } catch (e: java.lang.Exception) {
                            ds.add(resS)
                        }
                    }
                    var eos: EONArray? = null
                    if(parallel) {
                        // The latch counts only non-blank items, the same ones that get a thread
                        // below. For example, ["a"," ","b"] gives a count of 2.
                        val countDownLatch = CountDownLatch(ds.count { it.trim().isNotEmpty() })
                        val tm = TreeMap<Int, EONObj>()
                        var i=0
                        ds.forEach {
                            if(it.trim().isNotEmpty()) {
                                // Indexes run from 1 to n and key a TreeMap, so the output follows
                                // input order whatever the completion order. A failed child simply
                                // leaves no entry.
                                i++
                                val index = i
                                App.runOnFixedThread {
                                    try {
                                        val obj = forkChild(this@EonParser, task, value, it)
                                        synchronized(tm) {
                                            tm[index] = obj
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        // Errors go to the task listener. The finally block still
                                        // counts the latch down, so one failure does not make the
                                        // wait run to its timeout.
                                        task.getListener().onError(if(e is E3Exception) {e} else {E3Exception(-1, e.toString())})
                                    } finally {
                                        countDownLatch.countDown()
                                    }
                                }
                            }
                        }
                        try {
                            // The wait is capped at 50 seconds. After that, only the children
                            // already stored in tm are collected.
                            countDownLatch.await(50, TimeUnit.SECONDS)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                        eos = EONArray()
                        synchronized(tm) {
                            tm.forEach {
                                eos.put(it.value)
                            }
                        }
                    } else {
                        eos = EONArray()
                        ds.forEach { str ->
                            if(str.trim().isNotEmpty()) {
                                // The stop check runs before each non-blank item. A true result
                                // skips that item without ending the loop.
                                if(stopListener.invoke()) return@forEach
                                try {
                                    val child = TaskData(task)
                                    child.setVarValue("源", str)
                                    eos.put(EonParser(
                                        child,
                                        ev,
                                        value.chile!!,
                                        stopListener,
                                        false
                                    ).parseAll())
                                }catch (e:Exception) {
                                    e.printStackTrace()
                                    task.getListener().onError(if(e is E3Exception) {e} else {E3Exception(-1, e.toString())})
                                }
                            }
                        }
                    }
                    return eos
                }
            }
            else -> {
                return value
            }
        }
        return null
    }

    /**
     * Returns null for blank input. A chain of short calls goes to evalSource, and anything else
     * runs through an E3Interpreter on dt.
     */
    fun parseList(dt: TaskData, str: String): List<String>? {
        if(str.trim().isEmpty()) return null
        var isCall = false
        if (!StringUtils.isEmpty(str)) {
            isCall = if (str == CALL_PATTERN) {
                true
            } else {
                // The pattern is anchored, so the whole string must be a call chain. ".ab(1).c(x)"
                // matches, but ".abcdef(1)" does not, because names are limited to five
                // characters.
                try {
                    if (StringUtils.isEmpty(str) || StringUtils.isEmpty(CALL_PATTERN)) {
                        false
                    } else Pattern.compile(
                        CALL_PATTERN,
                        Pattern.CASE_INSENSITIVE
                    ).matcher(str).find()
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
        }
        if(isCall) {
            return evalSource(dt, str)
        }
        val e3v = E3Interpreter(dt, false)
        var data: Any? = e3v.runCode(str)
        val retDatas = arrayListOf<String>()
        // Array items are flattened into the list. Non-string items are passed through
        // EONObj.quoteValue.
        if (data is EONArray) {
            for (item in data.datas) {
                retDatas.add(if (item is String) item else EONObj.quoteValue(item))
            }
        }
        else if(data is ScriptText) {
            retDatas.add(data.toString())
        } else if(data !is Unit && data !is EV) {
            if(data is StringValue) {
                retDatas.add(data.value)
            } else {
                // A NumberValue is unwrapped before toString. Any type not accepted here throws,
                // with the offending code in the message.
                if(data is NumberValue) {
                    data = data.value
                } else if(!(data is BoolValue
                            || data is Boolean
                            || data is String
                            || data is Int
                            || data is Long
                            ) && data !is Float
                ) {
                    throw E3Exception(-1, "未知变量数据 $data \n $str")
                }
                retDatas.add(data.toString())
            }
        }

        // Only the E3 branch refreshes netItem, and the call-chain branch leaves it untouched.
        val eMap = e3v.scope.vars.get("m_var_netdata_eon")
        try {
            if(eMap is EONObj) {
                this.netItem = NetItem(eMap)
            }
        } catch (e: Exception) {
            // unreadable net data leaves the previous item in place
        }
        return retDatas
    }

    /**
     * Entries run in order on e3Data, so later entries can read variables that earlier ones set.
     * The result is a new EONObj filled from e3Data.vars.
     */
    fun parseAll(): EONObj {
        val startTime = System.currentTimeMillis()
        for(k2v in eons.datas) {
            parseValue(e3Data, k2v, false)
        }
        val eo = EONObj()
        eo.datas.putAll(e3Data.vars)
        return eo
    }

    /**
     * The source text always comes from this parser's e3Data, empty if "源" is missing, while dt
     * supplies the variables.
     */
    fun evalSource(dt: TaskData, str: String): List<String>? {
        val src = e3Data.getString("源")
        return RuleEngine.evaluate(src ?: "", str, dt, ev)
    }

    /**
     * Like evalSource, the script sees this parser's "源" text as its source and dt as its variable
     * scope.
     */
    fun runScript2(dt: TaskData, js: String): String? {
        return JsUtils(e3Data.getString("源") ?: "", dt, ev).runScript(js)
    }



}
