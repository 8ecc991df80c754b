/*
 * Implements a userscript-manager style bridge that page JavaScript calls through the WebView.
 * Each script's settings live in a JSON file named after its sign under the script config
 * directory, and every access goes through configFile, which confines the path to that directory.
 * input and notification block the calling bridge thread on a CountDownLatch until a dialog
 * answers or the wait ends. xmlhttpRequest returns "{}" at once, runs the request on another
 * thread, stores the serialized response under a temporary sign, and evaluates JavaScript that
 * passes that sign back into getTmp to read the result.
 */
package cn.obsavan.page.web.script

import android.app.AlertDialog
import android.webkit.CookieManager
import android.webkit.JavascriptInterface

import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.NetCache
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.toolutils.DebugUtils
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlHelper
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils

import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.FileUtils
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.SocketTimeoutException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import com.blankj.utilcode.util.CacheMemoryStaticUtils
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * 油猴脚本接口
 * **/
open class WebYyScriptApi(val webkt:WebKt) {

    /**
     * Builds the path config/<sign>.json and returns it only when its canonical path lies inside
     * the config directory, so a sign such as "../x" yields null; a null sign becomes "null.json"
     * through the string template.
     */
    private fun configFile(sign: String?): File? {
        val dir = File(AppData.webScriptDir + "config")
        val file = File(AppData.webScriptDir + "config/$sign.json")
        return try {
            // The trailing separator stops a sibling directory from matching: with dir /a/config,
            // a file under /a/config2 does not start with "/a/config/" and is rejected.
            if (file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) file else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取
     * sign 脚本标识符
     * key  参数名
     * **/
    @JavascriptInterface
    fun getValue(sign:String  , key:String ):String?{
        // Returns null when the sign is rejected, the file is missing, the JSON does not parse, or
        // the key is absent, because getString throws and the catch below swallows it.
        val file = configFile(sign) ?: return null
        var json: JSONObject
        if (file.exists()){

            try {
                val res = FileIOUtils.readFile2String(file)
                json = JSONObject(res)
                return json.getString(key)
            }catch (e:Exception){
            }
        }
        return null
    }

    /**
     * 删除脚本的某项配置
     * **/
    @JavascriptInterface
    fun delValue( sign: String, key:String){
        // Does nothing for a rejected sign, a missing file or an absent key; the file is rewritten
        // only when a key was actually removed.
        val file = configFile(sign) ?: return
        if (file.exists()){
            try {
                val res = FileIOUtils.readFile2String(file)
                var json = JSONObject(res)

                if (!json.has(key)){
                    return
                }

                json.remove(key)

                // The whole remaining object is written back, so other keys of the same script are
                // kept.
                FileIOUtils.writeFileFromString(file,json.toString())
            } catch (e: Exception) {
                App.joinArgs("delValue getValue error $e")
            }
        }
    }


    @JavascriptInterface
    fun initend(){
        // Marks the page's script environment as ready; other code reads webData.ready.
        webkt.webData.ready = true
    }

    @JavascriptInterface
    fun input(name:String):String{
        var returnValue = ""
        // Blocks this bridge thread up to 10 seconds for the dialog callback; if nothing is
        // entered in time, the empty default is returned.
        val countDownLatch = CountDownLatch(1)
        DiaUtils.showInputDialog(name) {
            returnValue = it
            countDownLatch.countDown()
        }
        try {
            countDownLatch.await(10, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return returnValue

    }

    @JavascriptInterface
    fun listValues(sign:String ):String {

        // Collects the key names, each followed by a newline, so keys a and b give "a\nb\n".
        var value = ""
        val file = configFile(sign)
        if (file != null && file.exists()){
            try {
                val res = FileIOUtils.readFile2String(file)
                val json = JSONObject(res)
                val items = json.keys()
                while (items.hasNext()) {
                    val itName = items.next()
                    value += itName + '\n'
                }
            }catch (e:Exception){
                App.joinArgs("delValue getValue error $e")
            }
        }
        // An empty result becomes a space plus newline, so a missing file, a bad sign or an empty
        // object never returns an empty string.
        value = if (value.isEmpty()) " \n" else value
        return value

    }

    @JavascriptInterface
    fun fetch():String{
        return ""
    }

    /**
     * 切换后台网页
     * 参数：
     * 链接
     * **/
    @JavascriptInterface
    fun openInTab(url:String){
        // Loading is posted to the UI thread, and any exception it throws is dropped.
        ThreadUtils.runOnUiThread {
            try {
                Mg.loadAsync(url)
            }catch (e:Exception){
            }
        }
    }

    @JavascriptInterface
    fun openUrl(sign: String, url: String?) {
        // Unlike openInTab, this calls Mg.loadAsync directly on the calling thread.
        if (url == null) {
            return
        }
        Mg.loadAsync(url)
    }

    /**
     * 弹窗通知，点击确定返回 0，超时返回 -1
     * **/
    @JavascriptInterface
    fun notification(title: String, text: String, image: String, highlight: Boolean, silent: Boolean, timeout: Int): Int {
        // Only title and text reach the dialog. The wait is timeout milliseconds, with 0 meaning
        // 300000 (five minutes). The result is 0 only if OK was pressed before the wait ended; a
        // negative timeout makes await return at once, giving -1.
        val countDownLatch = CountDownLatch(1)
        var dismiss = false
        App.runWithActivity {
            val builder = AlertDialog.Builder(it)
            if (title.isNotEmpty()) {
                builder.setTitle(title)
            }
            builder.setMessage(text)
            builder.setPositiveButton("确定") { _, _ ->
                dismiss = true
                countDownLatch.countDown()
            }
            builder.show()
        }
        // Example: timeout 0 waits 300000 ms, and timeout 1500 waits 1.5 s.
        val waitTime = if (timeout == 0) 300000L else timeout.toLong()
        try {
            countDownLatch.await(waitTime, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return if (dismiss) 0 else -1
    }

    @JavascriptInterface
    fun log(str:String){
        // Forwards the script message to the debug log under a fixed tag.
        DebugUtils.joinArgs("油猴  回调",str)
    }

    @JavascriptInterface
    fun download(url:String){

    }


    @JavascriptInterface
    fun setClipboard(str:String){
        // Copies the text using the application context, so no activity is needed.
        DimenUtils.copyText(App.getContext(), str)
    }
    /**
     * 油猴 适配设置
     * **/
    @JavascriptInterface
    fun info(sign:String):String{
        // Builds the handler description the script side reads. downloadMode is set only for
        // downloaderType 0, 1 or 2; any other value leaves the key out.
        val json = JSONObject()
        json.put("scriptHandler","Tampermonkey")
        when(AppConfigUtils.downloaderType){
            0 -> json.put("downloadMode","native")
            1 -> json.put("downloadMode","IDM")
            2 -> json.put("downloadMode","ADM")
        }


        val script = JSONObject()
        script.put("author","")
        json.put("script",script)
        return json.toString()
    }

    @JavascriptInterface
    fun download(url: String, name: String) {
        // The JavaScript arguments come in as (url, name), but WebUtils.download receives them as
        // (name, url).
        WebUtils.download(name,url)
    }


    /**
     * 配置模式 保存
     * **/
    @JavascriptInterface
    fun setValue(sign:String?,key:String?,v:String?){
        // The directory is created before the path is resolved, so the first write for a script
        // can create its file.
        val dirStr = AppData.webScriptDir+"config"
        FileUtils.createOrExistsDir(dirStr)
        val file = configFile(sign) ?: return
        var values = if (file.exists()){
            FileIOUtils.readFile2String(file)
        }else ""

        var json: JSONObject
        @Suppress("SENSELESS_COMPARISON")
        json = try {
            JSONObject(values)
        }catch (e: Exception){
            JSONObject()
        }

        // Errors from put or from the write are logged, and the file stays as it was.
        try {
            json.put(key,v)
            FileIOUtils.writeFileFromString(file,json.toString())

        }catch (e:Exception){
            e.printStackTrace()
            App.joinArgs("yyapi setValue error $e")
        }

    }

    /**
     * Response object serialized with Gson and handed back to JavaScript. readyState is always 4,
     * and status is set to -1 on timeouts or errors.
     */
    class xmlHttpResponse {

        //  finalUrl 资源最终的 URL
        var finalUrl = ""
        var readyState = 4
        var response :String= ""
        var status = 0
        var statusText = ""
        var responseHeaders: Headers?=null
    }


    @JavascriptInterface
    fun getResourceUrl(sign:String ,key:String):String? {
            // The first script whose sign matches and that has the key wins. The result is the URL
            // string in Base64, not the resource content, and null if nothing matches.
            for (item in PluginUtils.webScripts){
                if (item.sign==sign){
                    val url = item.resource[key]
                    if (url!=null){
                        return EncodeUtils.base64Encode2String(url.toByteArray())
                    }
                }
            }
            return null
    }


    @JavascriptInterface
    fun getResourceText(sign:String ,key:String):String? {

        // Fetches the resource synchronously on the calling bridge thread, so the script waits for
        // the whole download.
        for (item in PluginUtils.webScripts){
            if (item.sign==sign){
                val url = item.resource[key]
                if (url!=null){
                    return NetUtils.fetchHtml(url, null, -1)
                }
            }
        }
        return null

    }

    @JavascriptInterface
    fun getTmp(sign: String): String {
        // Looks the value up through Mg. When tmpFlags marks this sign true, the entry under that
        // sign is also removed from CacheMemoryStaticUtils.
        val value = Mg.resolveSign(sign)
        val flags = Mg.tmpFlags
        if (flags.containsKey(sign) && flags[sign]==true){
            CacheMemoryStaticUtils.remove(sign)
        }
        return value
    }

    @JavascriptInterface
    fun xmlhttpRequest(
        method: String,
        url_: String,
        headers : String,
        data : String,
        redirect : Boolean,
        cookie : String,
        binary : Boolean,
        nocache : Boolean,
        revalidate : Boolean,
        timeout : Int,
        context : String,
        responseType : String,
        overrideMimeType : String,
        anonymous : Boolean,
        user : String,
        password : String,
        onloadFunName : String,
        onerrorFunName : String,
        onTimeoutFunName : String,
    ) :String {
        val url = UrlHelper.secondary.resolveUrl(url_,webkt.webData.url)

        val response = xmlHttpResponse()
        response.finalUrl = url

        DebugUtils.joinArgs("xmlhttpRequest",method,responseType,data,url)

        // Names the page-specific object the callback uses. Only a short sign goes into the
        // evaluated script, not the response JSON itself.
        val invokeName = "window.a${webkt.pageSign}"
        val yyScriptPath = "window[\"mborwser_tm2\"]"
        // The network work runs off the bridge thread. The method returns before the request
        // completes.
        App.runOnFixedThread {
            try {
                // Key for NetCache, derived from url, data, method, cookie and redirect; it is
                // only used when a text response is stored.
                val cacheName = DimenUtils.getMD5(url + data + method + cookie + redirect)
                val requestBuilder: Request.Builder = Request.Builder()
                requestBuilder.url(url)
                // When context is non-empty, the headers JSON is applied with addHeader, which
                // appends values.
                if (context.isNotEmpty()) {
                    try {
                        val heads = JSONObject(headers)
                        val fi = heads.keys()
                        while (fi.hasNext()) {
                            val name = fi.next()
                            val value = heads[name].toString()
                            requestBuilder.addHeader(name, value)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace( )
                        App.joinArgs("xmlhttpRequest headers error $e\n $headers")
                    }
                }
                // The default User-Agent is added first, so a script header of the same name
                // replaces it, because header() replaces all earlier values.
                requestBuilder.addHeader("User-Agent", AppData.webviewDefaultUa)
                var contentType = ""
                if (headers.isNotEmpty()) {
                    try {
                        val heads = JSONObject(headers)
                        val fi = heads.keys()
                        while (fi.hasNext()) {
                            val name = fi.next()
                            val value = heads[name].toString()
                            requestBuilder.header(name, value)
                            // Content-Type is matched case-insensitively, and its value later
                            // chooses the body media type.
                            if (name.equals("Content-Type", true)) {
                                contentType = heads[name].toString()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace( )
                        App.joinArgs("xmlhttpRequest headers error $e\n $headers")
                    }
                }

                // Only POST attaches a body. For any other method string, the builder keeps its
                // default method and data is not sent.
                if (method.equals("POST", true)) {


                    // Body choice order: an explicit Content-Type is used as is; otherwise data
                    // wrapped in braces is sent as JSON; anything else is parsed as form fields.
                    if (contentType.isNotEmpty()) {
                        requestBuilder.post(data.trim().toRequestBody(contentType.toMediaTypeOrNull()))
                    } else if (data.trim().startsWith("{") && data.trim().endsWith("}") || contentType == "application/json") {
                        requestBuilder.post(
                            data.trim().toRequestBody("application/json".toMediaTypeOrNull())
                        )
                    } else {
                        val formBody = FormBody.Builder()
                        var dat = data
                        // 先替换转义的 &，避免被当作参数分隔符
                        dat = dat.replace("\\&", "##dg45EvAx8w#")
                        val prm = dat.split("&")
                        for (xPrm in prm) {
                            val k = StringUtils.substringBeforeFirst(xPrm, "=")
                            val ks = StringUtils.substringAfterFirst(xPrm, "=")
                            // Entries with an empty name, or where either side comes back null,
                            // are skipped.
                            if (k == null || ks == null || StringUtils.isEmpty(k)) continue
                            var value = ks.replace("##dg45EvAx8w#", "&")
                            if (!StringUtils.isEmpty(value)) {
                                try {
                                    // Values are URL-decoded as UTF-8, so "x%20y" becomes "x y",
                                    // and URLDecoder also turns "+" into a space.
                                    value = URLDecoder.decode(value, "utf-8")
                                } catch (e: UnsupportedEncodingException) {
                                    e.printStackTrace()
                                }
                            }
                            formBody.add(k, value)
                        }
                        requestBuilder.post(formBody.build())
                    }
                }

                var ckV: String?
                if (cookie.isNotEmpty()) {
                    ckV = cookie
                    requestBuilder.header("Cookie", cookie)
                } else if (!anonymous) {
                    ckV = CookieManager.getInstance().getCookie(url)
                    if (ckV != null && ckV.isNotEmpty()) requestBuilder.header("Cookie", ckV)
                }

                // overrideMimeType is sent as the Accept header.
                if (overrideMimeType.isNotEmpty()) {
                    requestBuilder.header("Accept", overrideMimeType)
                }

                if (anonymous) {
                    // Anonymous requests carry the request URL itself as Origin.
                    requestBuilder.header("Origin", url)
                }

                if (user.trim().isNotEmpty()) {
                    // Basic credentials are encoded in ISO-8859-1 whenever the user name is not
                    // blank; the password may be empty.
                    requestBuilder.header("Authorization", Credentials.basic(user, password, StandardCharsets.ISO_8859_1))
                }

                val request = requestBuilder.build()

                // A timeout of 0 means 20000 ms. Both this value and the redirect flag go to
                // NetUtils.client.
                val conTime =  if (timeout==0)20000L else timeout.toLong()

                var rsp = NetUtils.client(redirect, conTime).newCall(request).execute()

                response.status = rsp.code
                response.responseHeaders = rsp.headers
                response.statusText = rsp.message

                // When redirects are not followed, finalUrl becomes the raw Location header value.
                if (rsp.isRedirect){

                    val location = rsp.header("Location")
                    if (location!=null){
                        response.finalUrl = location
                    }
                }

                // Binary or arraybuffer bodies are returned as Base64 and are never cached. Text
                // bodies are cached under cacheName unless nocache is set.
                if (binary || responseType=="arraybuffer") {
                    val bytes = rsp.body!!.bytes()
                    response.response = EncodeUtils.base64Encode2String(bytes)
                } else {
                    response.response = rsp.body!!.string()
                    if (!nocache){
                        NetCache("net").put(cacheName,response.response)
                    }
                }


                // The response JSON is stored under a new temporary sign. The page then calls
                // xmlHttpcallback with the onload function name, the responseType and the result
                // of getTmp for that sign.
                var str = "${invokeName}.getTmp('${Mg.newTmpSign(GsonUtils.toJson(response))}')"

                webkt.evaluateJavascript("$yyScriptPath.xmlHttpcallback(\"$onloadFunName\",'$responseType'," + str + ")",)
            } catch (e: SocketTimeoutException) {
                // On a timeout, status becomes -1 and the onTimeout callback is called with the
                // same response shape.
                response.status = -1
                var str = "${invokeName}.getTmp('${Mg.newTmpSign(GsonUtils.toJson(response))}')"
                webkt.evaluateJavascript("$yyScriptPath.xmlHttpcallback(\"$onTimeoutFunName\",'$responseType'," + str + ")")
            } catch (e: Exception) {
                e.printStackTrace()
                // Any other failure, including a null body, reports status -1 with the exception
                // text. The callback script is evaluated through App.runOnUi.
                response.status = -1
                response.statusText = e.toString()
                App.runOnUi {

                    var str = "${invokeName}.getTmp('${Mg.newTmpSign(
                        GsonUtils.toJson(response)
                    )}')"

                    webkt.evaluateJavascript("$yyScriptPath.xmlHttpcallback(\"$onerrorFunName\",'$responseType'," + str + ")",

                    )
                }
            }
        }

        // The immediate return value carries no response data; results arrive only through the
        // callbacks.
        return "{}"
    }
}
