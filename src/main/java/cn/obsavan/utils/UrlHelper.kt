/*
 * Pure string helpers for URLs, with no state beyond two fields that point back at the object
 * itself. They classify a link (general URL, stream, media or image extension), cut out its parts
 * (scheme, host, suffix, path tail, last two host labels), and resolve relative links against a
 * base. The dispatch methods call back with the decoded URL and the extension or "rtmp" they
 * detected; dispatchMediaLink hands links containing "=http" to dispatchStreamLink. isStreamUrl
 * combines getScheme, getFileSuffix and isMediaUrl, while matchRule and matchAfterSeparator
 * recurse into each other to match "*" and "^" rules. Only detectFileType does network I/O, on a
 * thread of its own.
 */
package cn.obsavan.utils

import cn.obsavan.toolutils.StringUtils
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale
import java.util.regex.Pattern

object UrlHelper {
        /**
         * Both fields hold this same singleton, so Java code can reach the methods through
         * UrlHelper.primary or UrlHelper.secondary instead of INSTANCE; only getFileSuffix is also
         * a static method.
         */
        @JvmField
        val primary = this
        @JvmField
        val secondary = this

        /**
         * Returns the extension of the last path segment, or null for null input or when no usable
         * extension is found.
         */
        @JvmStatic
        fun getFileSuffix(url: String?): String? {
            if (url == null) return null
            // The query is cut at the last "?" first, so "a.com/v.mp4?x=1.2" yields "mp4" and not
            // "2".
            val str =
                if (url.contains("?")) StringUtils.substringBeforeLast(url, "?")!! else url!!
            val sub = StringUtils.substringAfterLast(str, ".")
            // Text after the last dot that still holds "/" comes from a dot earlier in the path,
            // as in "a.b/c", so it is rejected.
            return if (StringUtils.isEmpty(sub) || sub!!.contains(".") || sub.contains("/")) {
                null
            } else {
                sub
            }
        }

    // 媒体链接分派（含音频后缀）
    fun dispatchMediaLink(link: String, extra: String?, callback: (String, String) -> Unit) {
        if (link.contains("=http")) {
            val builder = StringBuilder("http")
            val after = StringUtils.substringAfterFirst(link, "=http")
            if (after != null) {
                dispatchStreamLink(builder.append(after).toString(), callback)
            }
            return
        }

        if (link.startsWith("rtmp")) {
            callback.invoke(decodeUrl(link), "rtmp")
            return
        }

        // Only the first suffix found in the link is used, in this order, and "rmvb" is listed
        // before "rm" so that ".rmvb" is not cut short to "rm".
        val suffixes = listOf("m3u8", "mp4", "avi", "wmv", "rmvb", "rm", "mkv", "f4v", "flv", "mp3", "flac")
        for (suffix in suffixes) {
            // The search starts at index 1, so a link that begins with ".mp4" is not matched by
            // that leading occurrence.
            val index = link.indexOf(".$suffix", 1)
            if (index == -1) {
                continue
            }

            val ext = index + ".$suffix".length
            val decoded = if (ext == link.length) {
                decodeUrl(link)
            } else {
                // Any other character after the extension, as in ".mp4x" or ".m3u8/", ends the
                // method without a callback and without trying later suffixes.
                when (link.substring(ext, ext + 1)) {
                    "?" -> decodeUrl(link)
                    "&", "#" -> if (!link.substring(0, ext).contains("?")) {
                        decodeUrl(link.substring(0, ext))
                    } else {
                        decodeUrl(link)
                    }
                    else -> return
                }
            }
            callback.invoke(decoded, suffix)
            return
        }
    }

    fun getHost(url: String?): String?{
        return if (url == null || url.isEmpty()) {
            null
        } else {
            var p = StringUtils.substringAfterFirst(url, "://")
            val path = StringUtils.substringBeforeFirst(p, "/")
            // If the part before "/" is blank, the whole text after "://" is returned instead.
            if(!(path == null || path.isEmpty() || path.replace("\\s".toRegex(), "").toByteArray().isEmpty()))
               p = path
            p
        }

    }

    // 判断是否是 Url
    fun isUrl(url: String?): Boolean {
        if (url == null) return false
        // 去除两边空格
        var st = 0
        var end = url.length - 1
        var p = false
        // This trims characters at or below a space from both ends, like String.trim: while p is
        // false it moves st forward, then it moves end back. Whitespace-only input leaves vStr
        // empty, and that matches no pattern.
        while (st <= end) {
            val chat = url[if (!p) st else end] <= ' '
            if (!p) if (chat) st++ else p = true else if (chat) end-- else break
        }
        val vStr = url.substring(st, end + 1)

        // The last label must be 1 to 5 letters, so a dotted IP address never passes here and
        // falls through to the IP check below.
        val reg =
            Regex("^(\\w+://)?([-\\w]+\\.)+[a-zA-Z]{1,5}(:[0-9]{1,6})?(/.*)*$") // 正则，判断url
        if (vStr.matches(reg)) {
            return true
        }

        if (vStr.matches("^((https?)|(rtmp)|(rtsp)|(file))://.*$".toRegex()))
            return true

        // The IP form allows a port of at most 4 digits, while the domain form allows 6.
        val hasIp = vStr.matches("^(\\w+://)?([0-9]{1,3}\\.){3}[0-9]{1,3}(:[0-9]{1,4})?(/.*)*$".toRegex())
        if(hasIp){
            var ip: String? = null
            try {
                val pattern =
                    Pattern.compile("([0-9]{1,3}\\.){3}[0-9]{1,3}") // 正则，判断是否含ip
                val matcher =
                    pattern.matcher(vStr) // 整个vStr表达式与pattern匹配一次进行find()，判断vStr是否含有pattern，相同为true
                if (matcher.find()) {
                    ip = matcher.group()
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            val arr = Regex("[.]").split(ip!!, 0)
            for (num in arr) {
                if (num.length > 1 && num.substring(0, 1) == "0") return false
                if (StringUtils.toInt(num) > 255) return false
            }
        }

        return hasIp
    }

    /**
     * Asks the server for the file's type with a HEAD request off the UI thread; the callback gets
     * the url and the type's second part (video/mp4 gives mp4). A failed request calls nothing.
     */
    fun detectFileType(url: String, headers: Map<String, String>?, callback: (String, String) -> Unit) {
        // Each call starts a new thread and a new OkHttpClient, and the callback runs on that
        // background thread.
        Thread {
            try {
                val request = okhttp3.Request.Builder().url(url).head()
                headers?.forEach { (k, v) -> request.header(k, v) }
                okhttp3.OkHttpClient().newCall(request.build()).execute().use { response ->
                    val type = response.header("Content-Type")?.substringAfter('/')?.substringBefore(';')?.trim()
                    // Any status code calls back as long as a Content-Type header is present.
                    if (!type.isNullOrEmpty()) callback(url, type)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    // 判断是否是流
    fun isStreamUrl(url: String?): Boolean {
        val scheme = getScheme(url)
        var isStreamUrl = false
        // 常见流协议
        val protocols = arrayOf("p2p","tvbus","p3p","p7p","p9p","rtsp", "rtmp", "rtp", "rtcp", "mms", "hls")
        if (!StringUtils.isEmpty(scheme)) {
            for (protocol in protocols) {
                if (protocol.lowercase(Locale.getDefault()) == scheme.lowercase(Locale.getDefault())) {
                    isStreamUrl = true
                    break
                }
            }
        }
        if (isStreamUrl) return true
        // 判断后缀
        val suffix = getFileSuffix(url)
        return suffix != null && isMediaUrl(suffix)
    }

    // 按规则匹配：* 匹配任意内容，^ 匹配分隔符；atStart 为 true 时必须从开头匹配
    fun matchRule(con: String, rule: String, atStart: Boolean): Boolean {
        val re = "*^".toCharArray()

        val ruleArr = rule.toCharArray()
        val ruleKey = StringBuilder()
        var ruleSpecialChar: String? = null
        // The loop reads the first token of the rule: either the literal text before the first "*"
        // or "^", or that special character alone when the rule starts with it. A rule with no
        // special characters becomes a single literal token.
        for(ch in ruleArr){
            var isBreak = false
            for(ce in re){
                if(ch == ce){
                    isBreak = true
                    if(ruleKey.isNotEmpty()){
                        ruleSpecialChar = ruleKey.toString()
                        ruleKey.clear()
                    }
                    ruleKey.append(ce)
                    break
                }
            }
            if(isBreak){
                break
            }
            ruleKey.append(ch)
        }
        if(ruleSpecialChar == null && ruleKey.isNotEmpty()){
            ruleSpecialChar = ruleKey.toString()
            ruleKey.clear()
        }

        // An empty rule matches whatever content is left, so a rule only has to match a prefix
        // from the point where it is anchored.
        if (ruleSpecialChar == null) return true
        when (ruleSpecialChar) {
            "*" -> {
                // "*" lets the rest of the rule match anywhere later, by clearing atStart.
                val ruleBack = rule.substring(ruleSpecialChar.length)
                return matchRule(con, ruleBack, false)
            }
            "^" -> {
                val ruleBack = rule.substring(ruleSpecialChar.length)
                // "^" needs a separator character, so it fails at the end of the content.
                if (con.isEmpty()) return false
                if (atStart) {
                    val firstChar = con.substring(0, 1)
                    return matchAfterSeparator(con, ruleBack, firstChar.toCharArray()[0])
                }

                // When not anchored, every position is tried as the separator, and the first
                // success wins.
                for (i in con.toCharArray().indices) {
                    val c = con.toCharArray()[i]
                    if (matchAfterSeparator(
                            String(con.toCharArray(), i, con.toCharArray().size - i),
                            ruleBack,
                            c
                        )
                    ) return true
                }
                return false
            }
            else -> {
                if (atStart) {
                    // Trace of "ads^" against "x.com/ads/1", not anchored: "ads" is found at index
                    // 6, then "^" is matched anchored on "/1". The "/" is consumed, the empty rule
                    // remains, and the result is true.
                    if (con.length >= ruleSpecialChar.length && con.substring(
                            0,
                            ruleSpecialChar.length
                        ) == ruleSpecialChar
                    ) {
                        val conBack = con.substring(ruleSpecialChar.length)
                        val ruleBack = rule.substring(ruleSpecialChar.length)
                        if (matchRule(conBack, ruleBack, true)) return true
                    }
                    return false
                }

                // Each occurrence of the literal is tried in turn, so a later occurrence can still
                // match when an earlier one fails.
                var pot = con.indexOf(ruleSpecialChar)
                while (pot != -1) {
                    val conBack = con.substring(pot + ruleSpecialChar.length)
                    val ruleBack = rule.substring(ruleSpecialChar.length)
                    if (matchRule(conBack, ruleBack, true)) return true
                    pot = con.indexOf(ruleSpecialChar, pot + ruleSpecialChar.length)
                }
                return false
            }
        }

    }

    // 解码
    fun decodeUrl(url: String): String {
        var url2 = url
        try {
            // A "+" becomes a space; a malformed "%" escape makes URLDecoder throw
            // IllegalArgumentException, which is not caught here.
            url2 = URLDecoder.decode(url2, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return url2
    }

    // 获取顶级域名
    fun getTopDomain(url: String): String {
        val host = stripToHost(url)!!
        val ht = host.split(".")
        return if (ht.size > 2) ht[ht.size - 2] + "." + ht[ht.size - 1] else host
    }

    // 获取路径尾
    fun getPathTail(url: String): String? {
        var p = url
        if(p.contains("?"))
            p = StringUtils.substringBeforeFirst(p, "?")!!
        return StringUtils.substringAfterLast(p, "/")
    }

    // 提取 Host（去除协议、路径与端口）
    fun stripToHost(_url: String): String {
        var u = _url
        if (StringUtils.isEmpty(u)) return ""
        if (u.contains("://")) {
            val h = StringUtils.substringAfterFirst(u, "://")
            if (h != null) u = h
        }
        if (u.contains("/")) {
            val h = StringUtils.substringBeforeFirst(u, "/")
            if (h != null) u = h
        }
        if (u.contains(":")) {
            val h = StringUtils.substringBeforeFirst(u, ":")
            if (h != null) u = h
        }
        return u
    }

    // 获取协议
    fun getScheme(url: String?): String {
        if (StringUtils.isEmpty(url)) return ""
        val scheme = StringUtils.substringBeforeFirst(url, ":") ?: return ""
        return if (scheme.contains("/") || scheme.contains("?") || scheme.contains("=") || scheme.contains(
                "."
            )
        ) ""
        else
            scheme
    }

    // 流链接分派
    fun dispatchStreamLink(link: String, callback: (String, String) -> Unit) {
        // Each rebuild drops at least the "=" before the embedded "http", so the recursion gets a
        // shorter link every time and ends. If nothing follows "=http", the elvis return leaves
        // without a callback.
        if(link.contains("=http")){
           val builder = StringBuilder("http")
            dispatchStreamLink(
                builder.append(StringUtils.substringAfterFirst(link,"=http") ?: return).toString(),callback)
            return
        }

        if(link.startsWith("rtmp")){
            callback.invoke(decodeUrl(link),"rtmp")
            return
        }

        // Only video container suffixes are listed here; dispatchMediaLink also checks "mp3" and
        // "flac".
        val ss = listOf("m3u8", "mp4", "avi", "wmv", "rmvb","rm","mkv","f4v","flv")
        for (s in ss) {
            val index = link.indexOf(".$s", 1)

            if(index == -1){
                continue
            }

            val ext = index+".$s".length
            if(ext == link.length){
                callback.invoke(decodeUrl(link),s)
                return
            }
            // Any other character after the extension makes the break below stop the search
            // without a callback.
            when (link.substring(ext, ext+1)) {
                "?" -> {
                    callback.invoke(decodeUrl(link),s)
                    return
                }
                "&", "#" -> {
                    val si = if(!link.substring(0,ext).contains("?")){
                        decodeUrl(link.substring(0,ext))
                    } else {
                        decodeUrl(link)
                    }
                    callback.invoke(si,s)
                }
            }
            break
        }
    }

    /**
     * The whole argument is compared, case-insensitively, so it must be a bare extension such as
     * "JPG", not a full URL.
     */
    fun isImageUrl(con: String):Boolean{
        val ss = arrayOf("png", "jpg", "gif", "ico", "jpeg")
        for (s in ss) {
            if (s.lowercase(Locale.getDefault()) == con.lowercase(Locale.getDefault())) return true
        }
        return false
    }

    // 判断是否是流类型
    fun isMediaUrl(con: String?): Boolean {
        if (StringUtils.isEmpty(con)) return false
        // As with isImageUrl, this expects a bare extension and matches it exactly, without regard
        // to case.
        val ss = arrayOf("m3u8","flac","mp4","3gp","flv","wmv","av1","avi","wav","mov","ogg","flac","mky","navi","mpeg","mpeg1","mpeg2","mpeg4","mpg","rm","rmvb","rmvp","mkv","f4v")
        for(s in ss){
            if (s.lowercase(Locale.getDefault()) == con!!.lowercase(Locale.getDefault())) return true
        }
        return false
    }

    /**
     * firstChar is expected to be the first character of con. If it is one of the separators, that
     * character is consumed, together with a second "/" after a "/", and the rest is matched
     * anchored; so "//a" continues with "a".
     */
    fun matchAfterSeparator(con: String, rule: String, firstChar: Char): Boolean {
        val chars = "/:=+-&?.".toCharArray()
        for (charRe in chars) {
            val isBreak = charRe == firstChar
            if (isBreak) {
                val conBackSub = if(charRe == chars[0] && con.length > 1 && con.substring(1,2) == "/") 2 else 1
                val conBack = con.substring(conBackSub)
                return matchRule(conBack, rule, true)
            }
        }
        return false
    }

    /**
     * Builds an absolute URL from url1 and an optional base, and turns each "\/" into "/" on the
     * way out.
     */
    fun resolveUrl(url1:String, base:String?): String {
        var url1 = url1
        var baseUrl = base
        // Values starting with "m:" or "#", empty values, and text with none of ". \ / :" are
        // returned unchanged.
        if(url1.startsWith("m:")) return url1
        if (StringUtils.isEmpty(url1)) return url1

        if(url1.startsWith("#")) return url1

        // 有无 . \ / :
        val specialChar = arrayOf(".","\\","/",":")
        var isLink = false
        for(s_chat in specialChar){
            isLink = url1.contains(s_chat)
            if(isLink) break
        }

        if(!isLink) return url1
        if(baseUrl != null && StringUtils.isEmpty(getScheme(baseUrl))) baseUrl = "http://$baseUrl"
        var scheme = StringUtils.substringBeforeFirst(url1,"://")
        // When the "://" lookup comes back empty, the text before ":?" is taken as the scheme, so
        // links of the form name:?query are left as they are.
        if(StringUtils.isEmpty(scheme)) scheme = StringUtils.substringBeforeFirst(url1,":?")
        if (scheme == null || scheme.isEmpty()) {
            // A scheme-relative "//x" takes the base's text before its first "//", for example
            // "https:", or "http:" when there is no base.
            if(url1.length > 1 && url1.substring(0,2) == "//"){ // //
                url1 = if (baseUrl != null) {
                    StringUtils.substringBeforeFirst(baseUrl, "//") + url1
                } else {
                    "http:$url1"
                }
            }else if(url1.substring(0,1) == "/") { // /
                // A root-relative "/x" stays unchanged when there is no base.
                if(baseUrl != null)
                    url1 = StringUtils.substringBeforeFrom(baseUrl,9,"/") + url1
            }else{ // 相同路径相对地址
                url1 = if (baseUrl != null) {
                    val pot = baseUrl.lastIndexOf("/")
                    val builder = StringBuilder()
                    if (pot == baseUrl.length - 1) {
                        builder.append(baseUrl)
                    } else {
                        if (pot >= 8) {
                            val isDomain = baseUrl.indexOf(".", pot) == -1
                            val isPath = baseUrl.substring(pot + 1, pot + 2) != "?"
                            if (!(isDomain && isPath)) {
                                baseUrl = baseUrl.substring(0, pot)
                            }
                        }
                        builder.append(baseUrl).append('/')
                    }
                    builder.append(url1).toString()
                } else {
                    "http://$url1"
                }
            }

        }
        // Turns JSON-style "\/" into "/" on every result that reaches this line, whether or not it
        // was resolved.
        return url1.replace("\\/","/")
    }
}
