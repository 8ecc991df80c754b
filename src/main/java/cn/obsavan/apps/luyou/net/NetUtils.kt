/*
 * Builds and runs HTTP fetches. toRequestData turns a NetItem into an ItemRequest, and fetchByMode
 * sends that request through Jsoup, OkHttp or a WebView loader and reports the result to a
 * NetCallback. In an ItemRequest, title is the URL, params holds the request headers, headers
 * holds the POST data, enCode and decode are charsets, and flags is a cache TTL. A null headers
 * map means GET, and a single "@" entry is a raw or JSON body. The blocking senders re-post
 * themselves off the main thread, so their callbacks then run on that worker thread. OkHttp
 * clients are built lazily into two shared fields, and fetchSync turns the callback flow into a
 * blocking call.
 */
package cn.obsavan.apps.luyou.net

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.item.ItemRequest
import cn.obsavan.apps.item.NetItem
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.utils.JsUtils
import cn.obsavan.apps.utils.NetCache
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import cn.obsavan.utils.UrlHelper
import cn.obsavan.utils.UrlUtils
import com.blankj.utilcode.util.FileIOUtils
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.text.Regex
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.jsoup.Connection
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.litepal.LitePal

object NetUtils {

    /**
     * Built lazily by getClient() with its default arguments; it is used by OkHttp, downFile and
     * fetchHtml, and it does not follow redirects.
     */
    var shortClient : OkHttpClient? = null
    /**
     * Built on the first getClient(true) call; its timeout stays fixed at the long value given to
     * that first call.
     */
    var longClient : OkHttpClient? = null

    /**
     * Fetches a plain URL through OkHttp with default request data. A URL not starting with "http"
     * fails at once with the resource message plus the URL. Exceptions caught here can only come
     * from toRequestData, because OkHttp reports its own errors to c.
     */
    fun loadUrl(url:String,c: NetCallback,mode:Int=0){
        var err : String?
        if(!url.startsWith("http")){
            err = App.getStringRes(R.string.无效地址) + " $url"
        }else{
            try {
                var v=NetItem()
                v.url=url
                var data = toRequestData(v)
                OkHttp(data ,c)
                return
            }catch (e:Exception){
                err = "$e : $url"
            }
        }
        c.onFailure(err)
    }

    /**
     * Sends the request with Jsoup. params become request headers, a null headers map gives a GET,
     * a single non-empty "@" entry is posted as the raw body, and any other map is posted as form
     * data. The body is read as HTML whatever its content type, and errors are printed and passed
     * to onFailure.
     */
    fun Jsoup(data: ItemRequest, listener: NetCallback) {

        // The fetch blocks, so a call on the main thread is re-posted to the fixed worker thread
        // and this call returns at once; the listener is then called from that worker thread.
        if(ThreadUtils.isMainThread()){
            App.runOnFixedThread {
                Jsoup(data,listener)
            }
            return
        }

        try {
            val connection : Connection? = try {
                Jsoup.connect(data.title)
                    .timeout(10000)
            } catch (e: Exception) {
                listener.onFailure(e.toString())
                return
            }
            if(connection==null) return

            val headers=data.params
            connection.headers(headers)
            connection.ignoreContentType(true)

            val headers0 = data.headers
            var result : Element? = null

            if (headers0 != null) {
                if (headers0.keys.size == 1) {
                    for (tag in headers0.keys) {
                        when (tag) {
                            "@" -> {
                                val v = headers0[tag]
                                if (!StringUtils.isEmpty(v)) {
                                    connection.requestBody(v)
                                    result = connection.post()
                                }
                            }

                        }
                    }
                }
                // Reached when headers has several keys, or when its only key is not "@", or when
                // the "@" value is empty; in that last case "@" itself is sent as a form field.
                if (result == null) {
                    connection.data(headers0)
                    result = connection.post()
                }
            } else {
                result = connection.get()
            }

            // A positive flags value is a cache TTL: the HTML is stored under the URL, and the
            // current time is passed as the second argument, while uncached results pass 0.
            if (data.flags > 0) {
                val html = result!!.html()
                val s = AppData.cacheDir
                val file = File(s)
                if (!file.exists()) {
                    file.mkdirs()
                } else if (!file.isDirectory) {
                }
                NetCache("net").putWithTtl(data.title, data.flags,
                    html
                )
                listener.onResponse(
                    html,
                    System.currentTimeMillis(),
                    null
                )

            } else {
                val html = result!!.html()
                listener.onResponse(html, 0, null)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            listener.onFailure(e.toString())
        }
    }

    /**
     * Builds an OkHttp request from data and runs it synchronously. The body is decoded with
     * data.decode when that is set, and otherwise with OkHttp's own charset handling. Results are
     * cached when flags > 0, as in Jsoup. Any exception, including a missing body or an unknown
     * charset name, goes to onFailure.
     */
    fun OkHttp(data: ItemRequest, listener: NetCallback) {

        if(ThreadUtils.isMainThread()){
            App.runOnFixedThread {
                OkHttp(data,listener)
            }
            return
        }
        
        try {
            /*
             * get
             * post: form
             * json
             */
            val requestBuilder = Request.Builder()
            requestBuilder.url(data.title)
            if (data.headers != null) {
                // a single "@" entry is sent as a JSON body, anything else as a form
                val json = if (data.headers!!.size == 1) data.headers!!["@"] else null
                if (!json.isNullOrEmpty()) {
                    val mediaType = "application/json;charset=utf-8".toMediaTypeOrNull()
                    val requestBody = json.toRequestBody(mediaType)
                    requestBuilder.post(requestBody)
                    // Set before the header loop below so that it is sent as a request header;
                    // this writes into the caller's params map.
                    data.params["content-type"] = "application/json"
                } else {
                    val formBuilder = FormBody.Builder()
                    // With enCode, each value is URL-encoded in that charset and added as already
                    // encoded, so OkHttp does not encode it again; keys are never encoded. Without
                    // enCode, values must already be encoded, and a null value throws.
                    if (data.enCode.isNotEmpty()) {
                        for (k in data.headers!!.keys) {
                            val encodeK = k

                            val encodeV = URLEncoder.encode(data.headers!![k], data.enCode)


                            formBuilder.addEncoded(encodeK, encodeV)
                        }

                    } else {
                        for (k in data.headers!!.keys) {
                            val encodeK = k

                            val encodeV = data.headers!![k]
                            formBuilder.addEncoded(encodeK, encodeV!!)
                        }
                    }
                    val formBody: FormBody = formBuilder.build()
                    requestBuilder.post(formBody)
                }
            }

            var params = data.params
            if (data.enCode.isNotEmpty()) {
                for (row in params) {
                    val encodeP = row.key

                    // Header values go as given; enCode is the charset of the url and form values.
                    val encodeV = row.value
                    requestBuilder.addHeader(encodeP, encodeV)
                }
            } else {
                for (row in params) {
                    requestBuilder.addHeader(row.key, row.value)
                }
            }


            // getClient() with its defaults returns shortClient, so a redirect is not followed and
            // the 3xx response body becomes the result.
            val requestBuild = requestBuilder.build()
            val call = getClient().newCall(requestBuild)

            val response = call.execute()
            val resp = response.body
            val result : String

            // decode names the charset used for the raw bytes; an unknown name throws and is
            // reported as a failure.
            result = if(!StringUtils.isEmpty(data.decode)){
                String(resp!!.bytes(), Charset.forName( data.decode))
            }else{
                resp!!.string()
            }

            if (data.flags > 0) {
                val s = AppData.cacheDir
                val file = File(s)
                if (!file.exists()) {
                    file.mkdirs()
                } else if (!file.isDirectory) {
                }
                NetCache("net").putWithTtl(data.title, data.flags,
                    result
                )
                listener.onResponse(
                    result,
                    System.currentTimeMillis(),
                    null
                )

            } else {
                listener.onResponse(result, 0, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()

            listener.onFailure(e.toString())
        }
    }

    /**
     * Builds the request exactly as OkHttp does and streams the response body into saveFile.
     * callback receives the result of the file write, or false on any exception, and it runs on
     * the worker thread when the call came from the main thread.
     */
    fun downFile(
        data: ItemRequest,
        saveFile: File,
        callback: (isSuccess: Boolean) -> Unit
    ) {

        if(ThreadUtils.isMainThread()){
            App.runOnFixedThread {
                downFile(data,saveFile,callback)
            }
            return
        }

        try {
            /*
             * get
             * post: form
             * json
             */
            val requestBuilder = Request.Builder()
            requestBuilder.url(data.title)
            if (data.headers != null) {
                // a single "@" entry is sent as a JSON body, anything else as a form
                val json = if (data.headers!!.size == 1) data.headers!!["@"] else null
                if (!json.isNullOrEmpty()) {
                    val mediaType = "application/json;charset=utf-8".toMediaTypeOrNull()
                    val requestBody = json.toRequestBody(mediaType)
                    requestBuilder.post(requestBody)
                    data.params["content-type"] = "application/json"
                } else {
                    val formBuilder = FormBody.Builder()
                    if (data.enCode.isNotEmpty()) {
                        for (k in data.headers!!.keys) {
                            val encodeK = k

                            val encodeV = URLEncoder.encode(data.headers!![k], data.enCode)


                            formBuilder.addEncoded(encodeK, encodeV)
                        }

                    } else {
                        for (k in data.headers!!.keys) {
                            val encodeK = k

                            val encodeV = data.headers!![k]
                            formBuilder.addEncoded(encodeK, encodeV!!)
                        }
                    }
                    val formBody: FormBody = formBuilder.build()
                    requestBuilder.post(formBody)
                }
            }

            var params = data.params
            if (data.enCode.isNotEmpty()) {
                for (row in params) {
                    val encodeP = row.key

                    // Header values go as given; enCode is the charset of the url and form values.
                    val encodeV = row.value
                    requestBuilder.addHeader(encodeP, encodeV)
                }
            } else {
                for (row in params) {
                    requestBuilder.addHeader(row.key, row.value)
                }
            }


            val requestBuild = requestBuilder.build()
            val call = getClient().newCall(requestBuild)

            val response = call.execute()
            val resp = response.body

            callback.invoke(FileIOUtils.writeFileFromIS(saveFile, resp!!.byteStream()))
        } catch (e: Exception) {
            e.printStackTrace()

            callback.invoke(false)
        }
    }

    /**
     * Fetches a page as text with a browser Accept header and the default WebView user agent. Mode
     * 0 fetches directly and returns null on any error. Any other mode first checks the "net"
     * cache for the URL; on a miss it fetches with mode 0 and stores the text, using mode as the
     * TTL.
     */
    fun fetchHtml(url: String,headers: Headers?=null,mode: Int=0):String?{
        if(mode != 0) {

            var result = NetCache("net").get(url)
            if(result!=null){
                return result
            }
            result = fetchHtml(url,headers)
            if(result!=null){
                NetCache("net").putWithTtl(url,mode,result!!)
            }
            return result
        }
        try {
            val requestBuilder = Request.Builder()
            requestBuilder.url(url)
            requestBuilder.addHeader(
                "Accept",
                "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
            )
            requestBuilder.addHeader("User-Agent", AppData.webviewDefaultUa)
            headers ?.apply {
                // headers() replaces every header on the builder, so passing a Headers value drops
                // the Accept and User-Agent set above.
                requestBuilder.headers(this)
            }

            val requestBuild = requestBuilder.build()
            val call = getClient().newCall(requestBuild)
            val response = call.execute()
            return response.body!!.string()
        }catch (e : Exception){
            e.printStackTrace()
            return null
        }
    }

    /**
     * Chooses the transport: 0 is Jsoup, 2 loads the page in a WebView through WebSourceLoader
     * using an activity, and any other value uses OkHttp.
     */
    fun fetchByMode(mode: Int, data: ItemRequest, listener: NetCallback) {
        when (mode) {
            0 -> Jsoup(data, listener)
            2 -> {
                App.runWithActivity {
                    // State 0 means success, with code holding the page text. A cached page
                    // reports the cache time and others report 0, as the other senders do, and any
                    // header map is converted to OkHttp Headers.
                    var s=WebSourceLoader(it) { state, code,headers ->
                        if(state==0){
                            var r=0L
                            if (data.flags > 0) {
                                val s = AppData.cacheDir
                                val file = File(s)
                                if (!file.exists()) {
                                    file.mkdirs()
                                } else if (!file.isDirectory) {
                                }
                                NetCache("net").putWithTtl(data.title, data.flags,
                                    code
                                )
                                r=System.currentTimeMillis()
                            }

                            listener.onResponse(code,r, headers?.let { it.toHeaders() })
                        }else{
                            // Any non-zero state is reported with one fixed message and does not
                            // carry the loader's detail.
                            listener.onFailure("未知错误")
                        }
                    }
                    // Only the User-Agent from params is applied; other request headers, POST data
                    // and charsets are not used on this path.
                    s.webView.settings.userAgentString = data.params["User-Agent"]

                    s.webView.loadUrl(data.title)
                }
            }
            else -> OkHttp(data, listener)
        }
    }

    /** A client on the shared pool with its own timeout (ms) that follows redirects only when asked. */
    fun client(redirect: Boolean, timeout: Long): OkHttpClient = getClient().newBuilder()
        .connectTimeout(timeout, TimeUnit.MILLISECONDS)
        .readTimeout(timeout, TimeUnit.MILLISECONDS)
        .followRedirects(redirect)
        .followSslRedirects(redirect)
        .build()

    /**
     * Returns one of two cached clients. maxTime selects longClient, which uses long milliseconds
     * for both timeouts and OkHttp's default redirect following. Otherwise the result is
     * shortClient, with 20-second timeouts and redirects off. Each client is built on first use
     * only.
     */
    fun getClient(maxTime:Boolean=false, long:Long=20000):OkHttpClient{
        if(maxTime){
            if(longClient==null){
                val b= OkHttpClient.Builder()
                b.connectTimeout(long, TimeUnit.MILLISECONDS)
                b.readTimeout(long, TimeUnit.MILLISECONDS)

                b.followSslRedirects(true)

                longClient=b.build()
            }
            return longClient!!
        }

        if(shortClient==null){

            val b= OkHttpClient.Builder()
            b.connectTimeout(20, TimeUnit.SECONDS)
            b.readTimeout(20, TimeUnit.SECONDS)
            // With followRedirects off, the followSslRedirects setting below has no effect.
            b.followRedirects(false)

            b.followSslRedirects(true)

            shortClient=b.build()

        }
        return shortClient!!
    }


    /**
     * Turns a stored user-agent setting into a header value. Null, empty or whitespace-only input
     * gives the WebView default. A "#" prefix names a saved UaSql row whose value is returned; if
     * no row matches, the names PC, IE and IP map to fixed strings and any other name gives the
     * default. Any other input is returned as given.
     */
    fun resolveUserAgent(ua: String?) :String{
        if(ua==null || ua.isEmpty() )
            return AppData.webviewDefaultUa

        if(ua.replace(Regex("\\s"), "").replace(" ", "").isEmpty()){
            return AppData.webviewDefaultUa
        }

        if(ua.startsWith("#")){
            val sql= LitePal.select("name","value").where("name=?",ua.substring(1)).findFirst(
                UaSql::class.java)
            sql?.apply {
                return sql.value
            }
            if(ua.substring(1) == "PC"){
                return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/92.0.4515.107 Safari/537.36"
            }
            if(ua.substring(1) == "IE"){
                return "Mozilla/5.0 (Windows NT 6.1; WOW64; Trident/7.0; rv:11.0) like Gecko"
            }
            if(ua.substring(1) == "IP"){
                return "Mozilla/5.0 (iPad; CPU OS 10_3_1 like Mac OS X) AppleWebKit/603.1.30 (KHTML, like Gecko) Version/10.0 Mobile/14E304 Safari/602.1"
            }
            return AppData.webviewDefaultUa
        }
        return ua
    }

    /**
     * Converts a stored NetItem into an ItemRequest. code is either "enCode,decode" or a single
     * charset used for both: "gbk,utf-8" gives enCode "gbk" and decode "utf-8", while "gbk" sets
     * both to "gbk". When enCode is set, the URL is encoded in that charset, and the raw URL is
     * kept if the charset is unsupported.
     */
    fun toRequestData(net: NetItem):ItemRequest{
        val data=ItemRequest()
        net.code?.apply {
            if(!isNullOrEmpty()){
                val c : String
                if(net.code?.contains(",")==true){
                    data.enCode = StringUtils.substringBeforeFirst(net.code!!, ",") ?: ""
                    c = StringUtils.substringAfterFirst(net.code!!, ",") ?: ""
                }else{
                    data.enCode = net.code!!
                    c = net.code!!
                }

                data.decode = c
            }
        }

        data.title = if(!StringUtils.isEmpty(data.enCode)) {
            try{
                UrlUtils.encode(net.url, data.enCode)
            }catch (e: UnsupportedEncodingException){
                net.url ?: ""
            }
        }else{
            net.url ?: ""
        }

        // A cookie made only of whitespace is dropped.
        if (!net.cookie.isNullOrEmpty()) {
            if(net.cookie!!.replace(Regex("\\s"), "").replace(" ", "").isNotEmpty()){
                data.params["Cookie"] = net.cookie!!
            }
        }

        // Custom header text replaces the default Accept entry; it may be JSON or "Name:value"
        // lines, both handled by parseHeaders.
        if (!StringUtils.isEmpty(net.header)) {
            data.params.putAll(parseHeaders(net.header!!))
        } else {
            data.params["Accept"] =
                "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
        }

        // post decides the request shape the senders use. After trimming, "@text" longer than two
        // characters becomes the raw body "text", and a "{...}" string is kept whole as the body.
        // Anything else is split into form fields, so "a=1&b=x\&y" gives a as "1" and b as "x&y".
        // A field with an empty key is skipped.
        if (!StringUtils.isEmpty(net.post)) net.post!!.apply {
            var post=trim()
            if(post.length>2 && post.startsWith("@")){
                data.headers = java.util.HashMap()
                data.headers!!["@"] = post.substring(1)
            }else if(post.length>2 && post.startsWith("{") && post.endsWith("}")){
                data.headers = java.util.HashMap()
                data.headers!!["@"] = post
            }else {

                // escaped "\&" is kept out of the split and restored in the values
                post =
                    post.replace("\\&", "##dg45EvAx8w#")

                data.headers = HashMap()

                var ss =
                    post.split("&").toTypedArray()

                for (row in ss) {
                    val key = StringUtils.substringBeforeFirst(row, "=")
                    if (key != null) {
                        var value = StringUtils.substringAfterFirst(row, "=") ?: continue
                        if (!StringUtils.isEmpty(key)) {
                            value = value.replace("##dg45EvAx8w#", "&")
                            data.headers!![key] = value
                        }
                    }
                }
            }
        }

        // A User-Agent given in the header text wins; only a missing or empty one is filled from
        // ua.
        if(data.params["User-Agent"].isNullOrEmpty() )
            data.params["User-Agent"]=resolveUserAgent(net.ua)


        return data
    }

    /**
     * Runs fetchByMode and blocks the caller until the LatchCallback counts down, then returns the
     * filled item. If the wait is interrupted, the item is returned as filled so far.
     */
    fun fetchSync(mode: Int, data: ItemRequest): NetCallbackItem {
        val latch = CountDownLatch(1)
        val item = NetCallbackItem()
        fetchByMode(mode, data, LatchCallback(item, latch))
        try {
            latch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return item
    }

    /**
     * Detects a short script-only redirect page. Only bodies under 800 characters with exactly one
     * script that mentions window.location are tried. A script that starts with window.location
     * yields the first double-quoted text, or else the first single-quoted text. Otherwise
     * window.location is renamed to a variable and the script is run by JsUtils, and its result is
     * taken. A non-empty target is resolved against url; every other case, including any
     * exception, returns null.
     */
    fun parseScriptRedirect(url:String,resultCode:String):String?{
        if (resultCode.length < 800) {
            try {
                val doc = Jsoup.parse(resultCode)
                val scripts = doc.select("script")
                if (scripts.size == 1) {
                    var redirectJs = scripts[0].html()

                    if (!StringUtils.isEmpty(redirectJs)) {
                        if (redirectJs.contains("window.location")) {
                            redirectJs = redirectJs.trim { it <= ' ' }
                            var v = ""
                            if (redirectJs.startsWith("window.location")) {
                                v =
                                    StringUtils.substringBetween(
                                        redirectJs,
                                        "\"",
                                        "\""
                                    ) ?: StringUtils.substringBetween(
                                        redirectJs,
                                        "'",
                                        "'"
                                    ) ?: ""
                            } else {
                                redirectJs = redirectJs.replace(
                                    Regex("window.location"),
                                    "var location"
                                )
                                val js = JsUtils("", null, null)
                                v = js.runScript(redirectJs) ?: ""
                            }

                            if (!StringUtils.isEmpty(v)) {
                                return UrlHelper.resolveUrl(
                                    url,
                                    v
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return null
    }


    /**
     * Parses header text into a map, first turning any full-width colon into ":". A "{...}" string
     * is read as a JSON object of string values; on a parse error, the error goes to App.echo and
     * the entries read so far are kept. Otherwise each line splits at its first ":", so "Referer:
     * x" gives the key "Referer" and the text after the colon, which this code does not trim.
     * Lines with empty keys are skipped.
     */
    fun parseHeaders(str:String):HashMap<String,String>{
        var headers=str.replace("\uff1a", ":")
        val hs = HashMap<String, String>()
        if (headers.trim().startsWith("{")&&headers.trim().endsWith("}")) {
            try {
                val json = JSONObject(headers)

                val iterator = json.keys()
                while (iterator.hasNext()) {
                    val k = iterator.next()
                    val v = json.getString(k)
                    hs[k] = v
                }
            } catch (e: Exception) {
                e.printStackTrace()
                App.echo("解析协议头失败 $e")
            }

        } else {
            val cookies =
                headers.split("\n").toTypedArray()
            for (cookie in cookies) {
                val key = StringUtils.substringBeforeFirst(cookie, ":")
                if (key != null) {
                    val value = StringUtils.substringAfterFirst(cookie, ":") ?: continue
                    if (!StringUtils.isEmpty(key)) {
                        hs[key] = value
                    }
                }
            }
        }
        return hs;
    }
}
