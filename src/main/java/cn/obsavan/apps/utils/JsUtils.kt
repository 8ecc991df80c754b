/*
 * Hosts a Rhino JavaScript runtime that exposes the JsExport-annotated methods of one JsUtils
 * instance to scripts. The constructor builds a JS prelude: getAllFunctions reflects over the
 * annotated methods and emits one wrapper function per method, and a bundled crypto script is
 * appended. run2 prepends that prelude to each script, binds javaContext and javaLoader in a fresh
 * scope, and evaluates the result; runScript wraps run2 and reports failures. The exported methods
 * cover HTTP fetching, rule evaluation, task variables, and file and cache access confined to
 * per-task directories; most of the file and cache methods need e3Data. JZ follows script-based
 * redirects recursively, and jzChain stops loops.
 */
package cn.obsavan.apps.utils

import android.text.TextUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Interpreter
import cn.obsavan.apps.extend.e3.app.ERunManager
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.item.ItemRequest
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.luyou.net.SslUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.FileUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.jsoup.Jsoup
import org.mozilla.javascript.Context
import org.mozilla.javascript.NativeJavaObject
import org.mozilla.javascript.ScriptableObject
import com.blankj.utilcode.util.JsonUtils
import java.io.File
import java.io.Serializable
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap
import kotlin.text.trimIndent

/**
 *  执行JavaScript
 */
class JsUtils {
    
    /**
     * Script source text handed back to scripts unchanged through getCode.
     */
    val dataCode: String
    /**
     * Task context for the script. When it is null, the file and cache methods return false or
     * empty, writeNetFile throws, and e3 and open take their fallback paths.
     */
    val e3Data: TaskData?
    val ev: EV?
    
    
    private var allFunctions: String = ""
    
    /**
     * Reflected by getAllFunctions to find exported methods. run2 also uses its class loader and
     * simple name.
     */
    private val clazz: Class<*> = JsUtils::class.java
    
    /**
     * URLs being followed through script redirects in the current JZ call stack. A failed add
     * means the URL is already in the chain, so recursion stops there. Each entry is removed in a
     * finally block once its recursive call returns.
     */
    private val jzChain = HashSet<String>()
    
    
    /**
     * The prelude from getAllFunctions holds one %s placeholder, filled here with the fully
     * qualified class name so the script's Class.forName loads this class. The prelude must be
     * built before any run2 call.
     */
    constructor(dataCode:String, e3Data: TaskData?, ev: EV?) {
        this.dataCode = dataCode
        this.e3Data = e3Data
        this.ev = ev
        allFunctions = String.format(getAllFunctions(), JsUtils::class.java.name)
        
        allFunctions += "\n\n" + FileUtils.readAsset(App.getContext(), "js/cryptojs.js")
        
        // ERROR_TAG is declared near the bottom but can only be assigned here, from a localized
        // string resource.
        ERROR_TAG = "JS " + App.getStringRes(R.string.错误)
        
    }
    
    
    
    /**
     * Throws so the running script aborts; run2 then rethrows the failure as an E3Exception that
     * includes the script text.
     */
    @JsExport
    public fun BC(msg: String) {
        throw Exception("执行JS时发生错误 $msg");
        
    }
    
    
    /**
     * Jsoup fetch with a 10 second timeout. A null URL or any exception yields null instead of a
     * thrown error.
     */
    @JsExport(returnType = 1)
    public fun get0(url: String?): String? {
        if(url == null) return null
        var html: String? = null
        try {
            
            val doc = Jsoup.connect(url)
                .timeout(10000)
            doc.sslSocketFactory(SslUtils.createTrustAllSocketFactory())
            val document = doc
                .header("Accept", "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8")
                .userAgent(AppData.webviewDefaultUa)
                .ignoreContentType(true) // 解析内容类型为空的响应
                .get();
            // Returns the parsed document serialized back to HTML, so the text is Jsoup's
            // normalized form rather than the raw response.
            html = document!!.html();
        } catch (e: Exception) {
            e.printStackTrace();
        }
        return html
        
    }
    
    /**
     * getHttp(obj):根据链接或请求对象获取网络文本
     */
    
    @JsExport(returnType = 1)
    public fun getHttp(obj:String): String? {
        // Three input forms: a string starting with "http" (which also covers https) is fetched
        // directly, a string starting with "mdata" yields an empty string, and anything else is
        // parsed as an HttpClass JSON descriptor.
        if (obj.startsWith("http")){
            
            
            val str:String = NetUtils.fetchHtml(obj) ?:
            throw Exception(App.getStringRes(R.string.加载网络文件失败))
            return str
        }
        
        if (obj.startsWith("mdata")){
            return ""
        }
        
        try {
            // Gson yields null for empty input, and this method then returns null rather than
            // throwing.
            val hc = Gson().fromJson(obj, HttpClass::class.java) ?:return null;
            // The default User-Agent is added only when no head map is given. A supplied head map
            // without User-Agent gets none.
            if (hc.head == null){
                hc.head = HashMap()
                hc.head!!["User-Agent"] = AppData.webviewDefaultUa
            }
            
            val b = Request.Builder();
            b.url(hc.url!!);
            if (hc.post != null){
                // A post map whose only entry is a non-empty "@" is sent as a raw UTF-8 JSON body.
                // For example, {"@":"{\"a\":1}"} sends {"a":1}. Any other map becomes form fields.
                if (hc.post!!.size == 1 && !hc.post!!["@"].isNullOrEmpty()){
                    val mediaType = "application/json;charset=utf-8".toMediaTypeOrNull();
                    
                    val body = hc.post!!["@"]!!.toRequestBody(mediaType);
                    b.post(body);
                    
                } else {
                    val formBody = FormBody.Builder()
                    // With encode set, values are percent-encoded in that charset and then added
                    // with addEncoded, so they are not encoded twice. Without encode, values go in
                    // verbatim and must already be encoded.
                    if (!hc.encode.isNullOrEmpty()) {
                        for ((key, value) in hc.post!!) {
                            formBody.addEncoded(key, URLEncoder.encode(value, hc.encode!!))
                        }
                    } else {
                        for ((key, value) in hc.post!!) {
                            formBody.addEncoded(key, value)
                        }
                    }
                    b.post(formBody.build());
                }
            }else if (hc.postJson != null){
                val str = if (hc.encode.isNullOrEmpty()) "utf-8" else hc.encode
                val mediaType = "application/json;charset=$str".toMediaTypeOrNull();
                val body = hc.postJson!!.toRequestBody(mediaType);
                b.post(body);
            }
            
            // With encode set, header values are URL-encoded too; for example, a space becomes
            // "+".
            if (!hc.encode.isNullOrEmpty()){
                if (hc.head!=null){
                    for ((key, value) in hc.head!!) {
                        val encodedValue = URLEncoder.encode(value, hc.encode)
                        b.addHeader(key, encodedValue)
                    }
                    
                }
            }else{
                if (hc.head!=null){
                    for (entry in hc.head!!.entries) {
                        b.addHeader(entry.key, entry.value)
                    }
                }
            }
            
            
            
            // The no-argument client is used here, so hc.redirect has no effect in getHttp, unlike
            // JZ and writeNetFile.
            val client = NetUtils.getClient()
            val response = client.newCall(b.build()).execute()
            val responseBody = response.body!!;
            
            var decodeString: String;
            
            // With decode set, the raw bytes are decoded in that charset. Otherwise OkHttp's
            // string() chooses the charset from the response headers.
            if (!StringUtils.isEmpty(hc.decode)) {
                val responseBodyBytes = responseBody.bytes()
                decodeString = String(responseBodyBytes, Charset.forName(hc.decode));
            } else {
                decodeString = responseBody.string();
            }
            
            return decodeString;
        } catch (e: Exception) {
            e.printStackTrace();
            // Only exceptions reach here; a non-2xx response still returns its body. The rethrow
            // puts the cause's text in the script-visible error.
            throw Exception("无法加载网络文件 $e ")
        }
        
    }
    
    /**
     * Evaluates a rule against the code using the current task data and ev, returning the first
     * result as a string.
     */
    @JsExport(returnType = 1)
    public fun e2Rex(code:String, rule:String): String {
        return RuleEngine.evaluateFirst(code, rule, e3Data, ev)
    }
    
    /**
     * get1(url): get网页文档
     */
    
    @JsExport(returnType = 1)
    public fun get1(url: String?): String? {
        // A null url fails on the !! assertion instead of returning null.
        return NetUtils.fetchHtml(url!!)
   
    }
    
    
    /**
     * getCode(): 获取代码
     */
    @JsExport(returnType = 1)
    public fun getCode(): String {
        return dataCode
    }
    
    /**
     * Does nothing when there is no task context.
     */
    @JsExport
    public fun putVar(sign: String, value: String) {
        e3Data?.putVar(sign, value)
    }
    
    
    

    /**
     * Returns an HttpCallback as JSON, which the returnType 2 wrapper parses into a JS object.
     * Input is either a JSON descriptor with a non-null url or a bare string starting with "http";
     * anything else returns null.
     */
    @JsExport(returnType = 2)
    fun JZ(obj:String):String?{
        val hc = try {
            val json = JSONObject(obj)
            // A descriptor whose url is missing or null is rejected and falls through to the
            // bare-string check. redirect is forced to true when absent because Gson may build
            // this inner class without running its field initializers.
            if (json.isNull("url")) null else Gson().fromJson(obj, HttpClass::class.java).also {
                try {
                    // 未给出 redirect 时默认跟随跳转
                    if (json.isNull("redirect")) it.redirect = true
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
            null
        } ?: if (obj.startsWith("http")) {
            // A bare URL gets a constructor-built HttpClass, so redirect keeps its true default.
            HttpClass().apply { url = obj }
        } else {
            return null
        }
        
        val bu = Request.Builder()
        bu.url(hc.url!!)
        
        if (hc.head == null){
            hc.head = HashMap<String, String>()
            hc.head!!["User-Agent"] = AppData.webviewDefaultUa
        }
        
        // Header encoding follows the same rule as getHttp: values are URL-encoded only when
        // encode is set.
        if (hc.encode.isNullOrEmpty()) hc.head!!.forEach { (key, value) -> bu.addHeader(key, value) }
        else hc.head!!.forEach { (key, value) -> bu.addHeader(key, URLEncoder.encode(value, hc.encode)) }
        if (hc.post != null) {
            if (hc.post!!.size == 1 && !hc.post!!["@"].isNullOrEmpty()) {
                val jsonMediaType = "application/json;charset=utf-8".toMediaTypeOrNull()
                val temp = hc.post!!["@"]!!
                val requestBody = temp.toRequestBody(jsonMediaType)
                bu.post(requestBody)
            } else {
                val fb = FormBody.Builder()
                if (hc.encode.isNullOrEmpty()) {
                    for ((k, v) in hc.post!!) fb.addEncoded(k, v)
                } else {
                    for ((k, v) in hc.post!!) fb.addEncoded(k, URLEncoder.encode(v, hc.encode!!))
                }
                bu.post(fb.build())
            }
        } else if (hc.postJson != null) {
            val encodingMediaType = "application/json;charset=${hc.encode.takeUnless { it.isNullOrEmpty() }?:"utf-8"}".toMediaTypeOrNull()
            val requestBody = hc.postJson!!.toRequestBody(encodingMediaType)
            bu.post(requestBody)
        }
        
        // Response headers are collected twice: as "name:value" strings in order with duplicates
        // kept, and in a map where the last value for a name wins.
        var cb = HttpCallback()
        
        try {
            // The client is chosen by the redirect flag, which controls HTTP-level redirect
            // following.
            val response = NetUtils.getClient(hc.redirect).newCall(bu.build()).execute()
            for (header in response.headers) {
                val headerString = "${header.component1()}:${header.component2()}"
                cb.headers.add(headerString)
                cb.head[header.component1()] = header.component2()
            }
            cb.state = response.code
            cb.code = if (!StringUtils.isEmpty(hc.decode)) {
                String(response.body!!.bytes(), Charset.forName(hc.decode))
            } else {
                response.body!!.string()
            }
            // A body-level redirect is followed when redirect is on, parseScriptRedirect finds a
            // target, and the URL is not already in jzChain. For example, if A points to B and B
            // points back to A: A is added, B is added, A is fetched again, adding A fails, and
            // A's response is returned.
            if (hc.redirect && NetUtils.parseScriptRedirect(hc.url!!, cb.code) != null && jzChain.add(hc.url!!)) {
                val from = hc.url!!
                hc.head!!["Referer"] = hc.url!!
                hc.url = NetUtils.parseScriptRedirect(hc.url!!, cb.code)
                // The recursive hop's JSON replaces this hop's result, so state, headers and body
                // come from the final hop only.
                try { return JZ(GsonUtils.toJson(hc)) } finally { jzChain.remove(from) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure, state is -1 and msg holds the exception text. The JSON is still
            // returned, so scripts must check state.
            cb.state = -1
            cb.msg = e.toString()
            e.printStackTrace()
            
        }
        return Gson().toJson(cb)
        
        
        
    }
    
    /**
     * Maps a JSON request onto ItemRequest fields as they stand: url goes through setTitle,
     * headers into params, the body into headers, encode through setUrl, decode through setRemark,
     * and cacheTime into flags.
     */
    @JsExport(returnType = 2)
    public fun m_request(str: String): String? {
        return try {
            val json = JSONObject(str)
            val item = ItemRequest()
            item.setTitle(json.getString("url"))
            val nui = JsonUtils.getJSONObject(json, "headers", JSONObject())
            for (k in nui.keys()) {
                item.params.put(k, JsonUtils.getString(nui, k))
            }
            // The request is treated as POST when method equals "post" in any case, or when post
            // is the string "true".
            if (JsonUtils.getString(json, "method").equals("post", true) || JsonUtils.getString(json, "post").equals("true", true)) {
                item.headers = HashMap()
                // With json "true", the body string goes under the same "@" key that getHttp and
                // JZ treat as a raw JSON body. Otherwise each body field is copied as a separate
                // entry.
                if (JsonUtils.getString(json, "json").equals("true", true)) {
                    val body = json.getString("body") ?: json.getString("body")
                    item.headers!!["@"] = body ?: ""
                } else {
                    val nui2 = JsonUtils.getJSONObject(json, "body", JSONObject())
                    for (k in nui2.keys()) {
                        item.headers!![k] = JsonUtils.getString(nui2, k)
                    }
                }
            }
            item.setUrl(JsonUtils.getString(json, "encode", ""))
            item.setRemark(JsonUtils.getString(json, "decode", ""))
            item.flags = JsonUtils.getInt(json, "cacheTime", 0)
            
            // mode defaults to 0 and is passed to fetchSync with the item. The result is
            // serialized for the returnType 2 wrapper.
            return GsonUtils.toJson(NetUtils.fetchSync(JsonUtils.getInt(json, "mode", 0), item))
        } catch (e: Exception) {
            // Parse errors and any exception from fetchSync surface to the script as the same
            // E3Exception.
            throw E3Exception(-1, "请求参数有误 $e");
        }
        
    }

    
    // ------------------------------------------------------------------------------------------------ 文件 本地数据
    

    
    /**
     * 将文本内容写入到文件
     */
    @JsExport(returnType = 3)
    public fun downloadStr(fileName: String, content: String): Boolean {
        // Needs a task context. The target path must resolve strictly inside the download
        // directory.
        if (e3Data == null) { return false }
        val path = resolveInDir(AppData.downloadDir, fileName) ?: return false
        return FileIOUtils.writeFileFromString(path, content)
    }

    /**
     * Canonicalizes both paths, resolving "..", and accepts only a target strictly below the base.
     * For example, base /d with name "../x" gives /x, which is rejected; an empty name gives /d
     * itself, which is rejected because it lacks the trailing separator.
     */
    private fun resolveInDir(dir: String, name: String): String? {
        val base = File(dir).canonicalFile
        val target = File(base, name).canonicalFile
        return if (target.path.startsWith(base.path + File.separator)) target.path else null
    }
    
    /**
     * Uses the same descriptor parsing and request building as JZ, but unrecognized input returns
     * false instead of null. Without a task context it throws.
     */
    @JsExport(returnType = 3)
    public fun writeNetFile(saveName: String, obj: String): Boolean {
        if(e3Data == null) throw E3Exception(-1, "writeNetFile 函数仅允许在扩展中运行，调试中无法执行。")
        val hc = try {
            val json = JSONObject(obj)
            if (json.isNull("url")) null else Gson().fromJson(obj, HttpClass::class.java).also {
                try {
                    // 未给出 redirect 时默认跟随跳转
                    if (json.isNull("redirect")) it.redirect = true
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
            null
        } ?: if (obj.startsWith("http")) {
            HttpClass().apply { url = obj }
        } else {
            return false
        }
        
        // 构造请求
        val bu = Request.Builder()
        bu.url(hc.url!!)
        
        // 初始化头
        if (hc.head == null) {
            // Default header, used only when the descriptor has no head map.
            hc.head = hashMapOf("User-Agent" to AppData.webviewDefaultUa)
        }
        // 设置编码和请求头
        if (hc.encode.isNullOrEmpty()) {
            hc.head!!.forEach { (k, v) -> bu.addHeader(k, v) }
        } else {
            hc.head!!.forEach { (k, v) -> bu.addHeader(k, URLEncoder.encode(v, hc.encode)) }
        }
        // 处理 POST 和 JSON 请求
        when {
            hc.post != null -> {
                if (hc.post!!.size == 1 && !hc.post!!["@"].isNullOrEmpty()) {
                    val temp = hc.post!!["@"]!!
                    val requestBody = temp.toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())
                    bu.post(requestBody)
                } else {
                    val formBody = FormBody.Builder()
                    hc.post!!.forEach { (k, v) ->
                        formBody.addEncoded(
                            k,
                            if (hc.encode.isNullOrEmpty()) v else URLEncoder.encode(v, hc.encode!!)
                        )
                    }
                    bu.post(formBody.build())
                }
            }

            hc.postJson != null -> {
                val encoding = hc.encode.takeUnless { it.isNullOrEmpty() } ?: "utf-8"
                val requestBody = hc.postJson!!.toRequestBody("application/json;charset=$encoding".toMediaTypeOrNull())
                bu.post(requestBody)
            }
        }

        // 请求并保存文件
        return try {
            // The status code is not checked, so an error page body is saved like any other.
            val response = NetUtils.getClient(hc.redirect).newCall(bu.build()).execute()
            val responseBody = response.body ?: return false
            // The response bytes are passed to QvUtils.saveFile under the task id and saveName.
            val fileBytes = responseBody.bytes() ?: return false

            // 将字节数据传递给保存方法
            return QvUtils.saveFile(e3Data!!.taskId, saveName, fileBytes)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }


    
    /**
     * 读取文件内容 - 只允许自己的文件
     */
    @JsExport(returnType = 1)
    public fun readStr(fileName: String): String {
        // Returns "" when there is no task, the name is empty, the path escapes the directory, or
        // reading throws.
        if (e3Data == null) { return "" }
        val id = e3Data.taskId;
        if (fileName.isNotEmpty()) {
            try {
                // Files live under the task's extension directory in data/file/.
                val path = resolveInDir(AppData.getExtensionDir(id) + "data/file/", fileName) ?: return ""
                return FileIOUtils.readFile2String(path)
            } catch (ignored: java.lang.Exception) {}
        }
        return ""
    }
    
    
    
    /**
     * 读取缓存内容 - 只允许自己的缓存
     */
    @JsExport(returnType = 1)
    public fun readCache(key: String): String {
        // Reads from the per-task cache folder qm_<id>, creating the folder if missing even on a
        // read. An empty key returns "".
        if (e3Data == null) { return "" }
        val id = e3Data.taskId
        var str = ""
        if (key != "") {
            val dir = AppData.cacheDir + "qm_" + id + "/"
            val file = File(dir)
            if (!file.exists()) {
                file.mkdirs()
            } else if (file.isDirectory) {
            }
            val path = resolveInDir(dir, key) ?: return ""
            str = FileIOUtils.readFile2String(path) ?: ""
        }
        return str
    }
    
    /**
     * 写入缓存内容 - 只允许自己的缓存
     */
    @JsExport
    public fun writeCahce(key: String, content: String): Boolean {
        // Exported with the default returnType, so the JS wrapper returns the invoked value
        // directly instead of converting it to a JS boolean the way returnType 3 does.
        if (e3Data == null) { return false }
        val id = e3Data.taskId
        var str = false
        if (key != "") {
            val dir = AppData.cacheDir + "qm_" + id + "/"
            val file = File(dir)
            if (!file.exists()) {
                file.mkdirs()
            } else if (file.isDirectory) {
            }
            val path = resolveInDir(dir, key) ?: return false
            str = FileIOUtils.writeFileFromString(path, content)
            
        }
        return str
    }
    
    
    
    /**
     * 将文本内容写入到文件
     */
    @JsExport(returnType = 3)
    public fun writeStr(fileName: String, content: String): Boolean {
        // Names may contain subfolders. For example, "a/b.txt" creates data/file/a before writing,
        // because the parent is taken as everything before the last "/" of the resolved path.
        if (e3Data == null) { return false }
        val id = e3Data.taskId
        var str = false
        if (fileName.isNotEmpty()) {
            val dir = AppData.getExtensionDir(id)+ "data/file/"
            val path = resolveInDir(dir, fileName) ?: return false
            val dirFile = File(StringUtils.substringBeforeLast(path,"/"))
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            } else if (dirFile.isDirectory) {
            }
            str = FileIOUtils.writeFileFromString(path, content)
        }
        return str
    }
    
    /**
     * Returns null when there is no task context.
     */
    @JsExport(returnType = 1)
    public fun getVar(sign:String): String? {
        return e3Data?.getString(sign)
        
    }
    
    
    
    
    
    /**
     * getWebStr(url):获取网页源码
     */
    
    @JsExport(returnType = 1)
    public fun getWebStr(url:String): String{
        // A null fetch result becomes an empty string.
        return NetUtils.fetchHtml(url) ?:""
    }
    
    /**
     * Alias of e2Rex.
     */
    @JsExport(returnType = 1)
    public fun E2(code:String, rule:String): String {
        return e2Rex(code, rule)
    }
    
    
    /**
     * Returns every rule match as a JSON array, which the returnType 2 wrapper parses into a JS
     * array.
     */
    @JsExport(returnType = 2)
    public fun e2Arr(code:String, rule:String): String {
        val list = RuleEngine.evaluate(code, rule, e3Data, ev)
        return Gson().toJson(list)
    }
    
    
    
    @JsExport
    public fun alert(value:String) {
        DiaUtils.showText(value)
    }
    
    
    /**
     * Same evaluation as e2Rex.
     */
    @JsExport(returnType = 1)
    public fun e2(code:String, rule:String): String {
        return RuleEngine.evaluateFirst(code, rule, e3Data, ev)
    }
    
    
    /**
     * With a task, runs the E3 code on a copy made by TaskData(e3Data). Without one, it runs
     * through ERunManager and shows failures in a dialog together with the script.
     */
    @JsExport(returnType = 1)
    public fun e3(str:String): String {
        if (e3Data != null){
            val re = E3Interpreter(TaskData(e3Data), false).runCode(str)
            return if (re is String) re else re.toString()
        }else{
            val re = ERunManager.runScript(0f, 0f, str, object : E3Interpreter.ErrorHandler() {
                override fun onError(e: E3Exception) {
                    DiaUtils.showText("执行脚本失败 ${e} \n\n $str");
                }
            })
            return if (re is String) re else re.toString()
        }
        
        
        
        
    }
    
    
    
    /**
     * With a task, opens the page through QvUtils; without one, loads the URL through Mg. Always
     * returns true.
     */
    @JsExport(returnType = 3)
    public fun open(url:String):Boolean {
        
        if (e3Data == null) {
            Mg.loadAsync(url)
        }else{
            QvUtils.openPage(e3Data, url)
        }
        return true
        
        
    }
    
    
    
    /**
     * Emits, for example for getVar with returnType 1, "var method_getVar =
     * ScriptAPI.getMethod("getVar",[java.lang.String]);" followed by "function getVar(param0){var
     * retStr = method_getVar.invoke(javaContext,param0);return retStr + '';}".
     */
    private fun getAllFunctions():String {
        var js = " var ScriptAPI = java.lang.Class.forName(\"%s\", true, javaLoader);\n"
        
        
        // declaredMethods also returns private methods, but only methods carrying JsExport become
        // wrappers.
        val methods = clazz.declaredMethods  //获取所有（包括私有函数）
        for (m in methods) {
            val t = m.getAnnotation(JsExport::class.java)

            if (t != null) {
                val name = m.name
                
                var paramsKey = ""
                var params = ""
                var invokeArgs = ""
                var returnStr = ""
                val paramsType = m.parameterTypes
                if (paramsType.size > 0) {
                    
                    var args = Array(paramsType.size) { "" }
                    var vals = Array(paramsType.size) { "" }
                    for (i in paramsType.indices) {
                        // Parameter type names become the Java class list that getMethod uses to
                        // select the overload.
                        args[i] = paramsType[i].name
                        vals[i] ="param${i}"
                    }
                    
                    paramsKey = String.format(",[%s]",TextUtils.join(",", args))
                    params =  TextUtils.join(",", vals)
                    invokeArgs = ",$params"
                }
                
                // Only the default-returnType branch uses this, to decide whether the wrapper
                // returns the invoke result.
                if (m.returnType.simpleName != "void") {
                    returnStr = "return"
                }
                
                val method = String.format(" var method_%s = ScriptAPI.getMethod(\"%s\"%s);\n", name, name, paramsKey)
                
                // returnType 1 converts the result to a JS string by concatenation, 2 parses it as
                // JSON, 3 yields true only for the text "true", and 4 or the default return the
                // raw invoke result.
                val code = when (t.returnType) {
                    1 -> String.format(" function %s(%s){var retStr = method_%s.invoke(javaContext%s);return retStr + '';}", name, params, name, invokeArgs)
                    2 -> String.format(" function %s(%s){var retStr = method_%s.invoke(javaContext%s);return JSON.parse(retStr);}", name, params, name, invokeArgs)
                    3 -> String.format(" function %s(%s){var retStr = method_%s.invoke(javaContext%s);return retStr + '' == 'true';}", name, params, name, invokeArgs)
                    4 -> String.format(" function %s(%s){return method_%s.invoke(javaContext%s);}", name, params, name, invokeArgs)
                    else -> String.format(" function %s(%s){%s method_%s.invoke(javaContext%s);}", name, params, returnStr, name, invokeArgs)
                }
                
                js+="$method${code}"
                
                
                
                
                
            }
        }
        
        
        // request accepts a URL string, wrapped as {'url':obj}, or an object, which is stringified
        // for m_request.
        js+=" \n function request(obj){if(typeof(obj) == \"string\") {return request({'url':obj})}else{return m_request(JSON.stringify(obj))}}"
        
        // Script-side aliases that forward to open and e3.
        js+="\n function 打开(url){return open(url)};"
        js+="\n function evalE3(str){return e3(str)};"
        
        return js
        
    }
    
    /**
     * Returns null on failure after passing the message to the task listener, when a task exists,
     * and echoing a resource message.
     */
    public fun runScript(js: String): String? {
        
        try {
            return run2(js)
        } catch (e: Exception) {
            var str: String = ""
            str = "执行JS脚本发生错误 $e :\n\n $js"
            if (e3Data != null) {
                e3Data.getNonNullListener().onError(-1, str)
            }
            
            App.echoResource(R.string.发生错误2)
            
            return null
        }
        
        
        
    }
    
    /**
     * Each call enters a new Context and creates a new global scope, so no JS state carries over
     * between calls, and the prelude is evaluated again every time.
     */
    fun run2(js: String):String {

        val js2 = "$allFunctions\n\n $js".trimIndent()
        
        try {
            val context = Context.enter()
            
            // 只有在解释模式下才能够使用, optimizationLevel = -1
            context.setOptimizationLevel(-1)
            // Scripts run as ES6.
            context.setLanguageVersion(Context.VERSION_ES6)

            // 初始化标准的函数库
            val globalScope = context.initStandardObjects()

            // 脚本通过 javaContext 调用本对象中带注解的方法
            ScriptableObject.putProperty(globalScope, "javaContext", Context.javaToJS(this, globalScope));

            // 脚本通过 javaLoader 加载 ScriptAPI 类
            ScriptableObject.putProperty(globalScope, "javaLoader", Context.javaToJS(clazz.classLoader, globalScope))

            val ret = context.evaluateString(globalScope, js2, clazz.simpleName, 1, null);
            // 返回之前先 unwrap 包装的 Java 对象
            return (if (ret is NativeJavaObject) ret.unwrap() else ret).toString()

        } catch (e: Exception) {

            e.printStackTrace()

            // Wraps any evaluation failure with the full user script. runScript catches this and
            // returns null.
            throw E3Exception(-1,"执行JS脚本发生错误 $e :\n\n $js")

        } finally {
            // 退出
            Context.exit()
        }
        
        
    }
    
    
    
    /**
     * Script-side alias for JZ.
     */
    @JsExport(returnType = 2)
    public fun 加载(obj: String): String? {
        return JZ(obj)
    }
    
    /**
     * Script-side alias for BC.
     */
    @JsExport
    public fun 报错(msg: String) {
        BC(msg)
    }
    
    
    
    /**
     * Assigned once in the constructor.
     */
    val ERROR_TAG: String
    
    
    /**
     * Request descriptor deserialized from script JSON. post holds form fields or a lone "@" raw
     * JSON body, postJson is used only when post is null, encode applies to header and form values
     * and the JSON charset, and decode is the response charset.
     */
    inner class HttpClass : Serializable {
        var url: String? = null
        var encode: String? = null
        var decode: String? = null
        var post: MutableMap<String, String>? = null
        var head: MutableMap<String, String>? = null
        var postJson: String? = null
        var redirect:Boolean = true// redirect 默认设置为 true
        

    }
    
    /**
     * Result returned to scripts by JZ. state is the HTTP code or -1 on failure, code is the
     * decoded body, and msg is the exception text.
     */
    class HttpCallback : Serializable {
        var state = 0
        var msg = ""
        var code = ""
        var head: MutableMap<String, String> = HashMap()
        var headers = ArrayList<String>()
    }
    

    

    
    /**
     * js标签
     */
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.FUNCTION)
    annotation class JsExport(val returnType:Int = 0)
    
}
