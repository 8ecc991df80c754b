/*
 * Evaluates chained text-extraction rules against a source string. evaluate sends rules that begin
 * with "." to a fresh RuleRunner, sends "js=" rules to JsUtils, and returns anything else as a
 * literal value. RuleRunner pulls ".name(value)" tokens one by one from RuleTokenizer and applies
 * each to a working list seeded with the source. Selector, regex, JSON, cutting, encoding, cipher
 * and fetch steps replace that list, while ".c()", ".ix()", ".var()" and some fetches move its
 * head into an output list. At the end the working list is merged into the output, depending on
 * which of those steps ran.
 */
package cn.obsavan.apps.utils

import com.blankj.utilcode.util.EncryptUtils
import android.util.Base64
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.luyou.net.SslUtils
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.EncodeUtils
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.parser.Parser
import org.jsoup.select.Elements
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the public entry points and the slicing, regex and escape helpers that RuleRunner calls.
 */
object RuleEngine {

    /**
     * Selects items of [list] for ".i()": either a single index, or a "start,end" range in which
     * commas, "##" and full-width commas are treated alike.
     */
    @Throws(Exception::class)
    private fun sliceList(list: List<String>, value: String): List<String> {
        val new = ArrayList<String>()
        var v1 = value
        v1 = v1.replace("##", ",")
        v1 = v1.replace("，", ",")
        if (v1.contains(",")) {
            val left = StringUtils.substringBeforeFirst(v1, ",")
            val right = StringUtils.substringAfterLast(v1, ",")
            // An empty bound counts as 0, and a non-numeric one throws NumberFormatException. With
            // more than two parts, only the first and last are read.
            val start = if (left!!.isEmpty()) { 0 } else { left.toInt() }
            var end = if (right!!.isEmpty()) { 0 } else { right.toInt() }
            // An end of 0 or less counts back from the size. For five items, "1,-1" gives items 1
            // to 3 and "2," gives items 2 to 4.
            if (end < 1) {
                end += list.size
            }
            Elements()
            for ((i, str) in list.withIndex()) {
                if (i in start until end) {
                    new.add(str)
                }
            }
        } else {
            // StringUtils.toInt reads the single index, and -1 means the last item.
            var idx = StringUtils.toInt(v1)
            if (idx == -1) {
                idx = list.size - 1
            }
            // An index larger than the size is reset to 0, so it picks the first item. An index
            // equal to the size, or a negative other than -1, still fails the next check and
            // throws.
            if (list.size < idx) {
                idx = 0
            }
            if (idx >= list.size || idx < 0) {
                throw Exception("[ .i($v1) ] 欲取位置[$idx]大于实际内容长度[${list.size}] ")
            }
            new.add(list[idx])
        }
        return new
    }

    /**
     * Runs [reg] over [con] and returns either the whole match of every hit or the capture groups
     * of the first hit, as [isAll] chooses. Null means no regex, empty input or no hit.
     */
    private fun regexGroups(con: String, reg: String?, isAll: Boolean): List<String>? {
        if (reg == null) { return null }
        // Only escaped brackets "\(" and "\)" are unescaped, every other backslash stays
        val reg1 = reg.replace(Regex("\\\\"), "qosdfweix8")
            .replace(Regex("\\("), "uu89xsdlow")
            .replace(Regex("\\)"), "oo00pxsfwe")
            .replace("qosdfweix8" + Regex("uu89xsdlow"), "uu89xsdlow")
            .replace("qosdfweix8" + Regex("oo00pxsfwe"), "oo00pxsfwe")
            .replace(Regex("oo00pxsfwe"), "\\)")
            .replace(Regex("uu89xsdlow"), "\\(")
            .replace(Regex("qosdfweix8"), "\\\\")
        // alClass keeps one list per hit: the whole match at index 0, then each group in order.
        // rushData is the answer built from it.
        val rushData = ArrayList<String>()
        val alClass = ArrayList<List<String>>()
        if (!StringUtils.isEmpty(con) && !StringUtils.isEmpty(reg1)) {
            // MULTILINE lets ^ and $ match at each line break of the text.
            val pattern = Pattern.compile(reg1, Pattern.MULTILINE)
            val matcher = pattern.matcher(con)
            find@ while (matcher.find()) {
                val tempClass = ArrayList<String>()
                tempClass.add(matcher.group())
                var index = 0
                val l: Int = matcher.groupCount()
                while (index < l) {
                    index += 1
                    // A group without a match ends the whole search
                    val data2 = matcher.group(index) ?: break@find
                    tempClass.add(data2)
                }
                alClass.add(tempClass)
            }
        }
        // No hit, or a first hit cut off by an unmatched group, gives null rather than an empty
        // list.
        if (alClass.size == 0) { return null }
        // For con "a1 b2" and reg "(\w)(\d)", isAll gives ["a", "1"]: the groups of the first hit
        // without its whole match.
        if (isAll) {
            rushData.addAll(alClass[0])
            if (rushData.size > 0) {
                rushData.removeAt(0)
            }
        } else {
            // Without isAll, the same input gives ["a1", "b2"], one whole match per hit.
            for (vTmp in alClass) {
                if (vTmp.size < 1) { continue }
                rushData.add(vTmp[0])
            }
        }
        return rushData
    }

    /** Index of [str] in [code] from [startIndex], skipping matches escaped by an odd number of backslashes; -1 if none. */
    private fun indexOfUnescaped(code: String, str: String, startIndex: Int): Int {
        // An escaped hit makes the search resume one character later, so overlapping candidates
        // are still checked.
        var index = code.indexOf(str, startIndex)
        while (index != -1) {
            // Walks left from the hit, counting consecutive backslashes until another character or
            // the start of the string.
            var pos = index - 1
            var slashes = 0
            if (pos >= 0) {
                var ch = code.substring(pos, pos + 1)
                while (ch == "\\") {
                    slashes++
                    pos--
                    ch = if (pos >= 0) code.substring(pos, pos + 1) else ""
                }
            }
            // An even count means the backslashes escape each other. With one backslash before
            // "##" the hit is skipped; with two it is returned.
            if (slashes % 2 != 1) {
                return index
            }
            index = code.indexOf(str, index + 1)
        }
        return -1
    }

    /**
     * Dispatches on the rule's prefix and returns a list of results.
     */
    fun evaluate(con: String, e2Reg: String, taskData: TaskData?, ev: EV?): List<String>? {
        // These two rules pass the whole input through untouched, without tokenizing.
        if (e2Reg == ".all()" || e2Reg == ".q()") {
            return arrayListOf(con)
        }
        return if (e2Reg.startsWith(".")) {
            try {
                RuleRunner(con, e2Reg, taskData).run()
            } catch (e: Exception) {
                // Any failure in a dotted rule is rethrown with the rule text appended, so callers
                // see which rule broke.
                throw Exception("E2解析出错 $e : $e2Reg")
            }
        } else if (e2Reg.startsWith("js=")) {
            // The script after the "js=" prefix goes to JsUtils together with the input, task data
            // and ev. Its one result becomes a one-item list.
            val jsUtils = JsUtils(con, taskData, ev)
            val res2 = jsUtils.run2(e2Reg.substring(3))
            arrayListOf(res2)
        } else {
            // A rule with neither prefix is a constant: the rule text itself is the result.
            arrayListOf(e2Reg)
        }
    }

    /**
     * Returns the first result of evaluate, or an empty string when there is none. Errors from
     * evaluate still propagate.
     */
    fun evaluateFirst(currentText: String, reg: String, taskData: TaskData?, ev: EV?): String {
        val list = evaluate(currentText, reg, taskData, ev)
        return if (list != null && list.size > 0) {
            list[0]
        } else {
            ""
        }
    }

    /**
     * Runs one dotted rule over [source]. [resolver] supplies named values for ".var()", ".vx()",
     * ".vj()" and ".invar()", and may be null.
     */
    class RuleRunner(
        val source: String,
        val expression: String,
        val resolver: TaskData?
    ) {
        /**
         * Merge mode used at the end of run. 0 means untouched, 2 is set by ".c()"/".tx()" joining
         * text, and 1 is set by ".ix()"/".xu()", which keeps separate items. A later step of
         * either kind overwrites it.
         */
        var state = 0
        /**
         * Output gathered so far. Concatenating steps grow its last item, and list steps add
         * items.
         */
        val results = ArrayList<String>()
        /**
         * Working list that each step reads and replaces. Most functions read only its first item.
         */
        val pending = ArrayList<String>()
        /**
         * Set by ".or()" once an alternative has produced text; the loop then stops before the
         * next token.
         */
        var stopped = false

        /**
         * Applies a non-control function to the working list and returns its replacement. Null
         * means no result, which run turns into a single empty item.
         */
        @Throws(Exception::class)
        fun applyFunction(item: OItem): List<String>? {
            // Every function except ".dx()" reads only the first pending item, so any items after
            // it are dropped when the result replaces the list.
            if (pending.size >= 1) {
                var str: String = pending[0]
                when (item.a) {
                    "z", "zz" -> return RuleEngine.regexGroups(str, item.v, false)
                    "z2", "zz2" -> return RuleEngine.regexGroups(str, item.v, true)
                    "dx" -> {
                        val newResult = ArrayList<String>()
                        // Inserting each item at the front reverses the list: [a, b, c] becomes
                        // [c, b, a].
                        for (r in pending) {
                            newResult.add(0, r)
                        }
                        return newResult
                    }
                    "fg" -> {
                        // An empty value splits on newlines. Otherwise the value is a regex, so a
                        // literal bar must be written "\|".
                        val newStrings = if (item.v == "") str.split("\n") else str.split(item.v.toRegex())
                        return newStrings
                    }
                    "css", "get" -> {
                        val v = item.v
                        try {
                            val newStrings = ArrayList<String>()
                            if (StringUtils.isEmpty(v)) {
                                newStrings.add(str)
                            } else {
                                // Each element matching the CSS selector becomes one item holding
                                // its outer HTML. Parse or selector errors give null.
                                for (e in Jsoup.parse(str).select(v)) {
                                    newStrings.add(e.toString())
                                }
                            }
                            return newStrings
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return null
                        }
                    }
                    "byt", "bytt" -> {
                        val newStrings = ArrayList<String>()
                        // Keeps elements whose own text, not their children's, matches the value
                        // as a regex.
                        for (e in Jsoup.parse(str).body().getElementsMatchingOwnText(item.v)) {
                            newStrings.add(e.toString())
                        }
                        return newStrings
                    }
                    "a", "src", "href" -> {
                        val body = Jsoup.parse(str).body()
                        // Only the first element in the body is read, and an empty or missing
                        // attribute gives null.
                        if (body.children().size != 0) {
                            // ".a(name)" reads the named attribute, ".src()" and ".href()" read their own
                            val attrName = if (item.a == "a") item.v else item.a
                            val value = body.child(0).attr(attrName)
                            if (!StringUtils.isEmpty(value)) {
                                return arrayListOf(value)
                            }
                        }
                        return null
                    }
                    "json" -> {
                        val v = item.v
                        val newStrings = ArrayList<String>()
                        // Input starting with "<" and longer than 10 characters has its tags
                        // removed first, so JSON wrapped in markup can still be parsed.
                        if (str.length > 10 && str.substring(0, 1) == "<") {
                            val r = "<(/|)\\w+[^>]*>".toRegex().toPattern()
                            str = str.replace(r.pattern().toRegex(), "")
                        }

                        var jsArr: JSONArray
                        // Invalid JSON gives null. An empty key expects the whole text to be an
                        // array.
                        try {
                            if (StringUtils.isEmpty(v)) {
                                jsArr = JSONArray(str)
                            } else {
                                val jsonObject = JSONObject(str)
                                // JSONObject.isNull is true both for a missing key and for JSON
                                // null, so either gives null.
                                if (jsonObject.isNull(v)) {
                                    return null
                                }

                                try {
                                    jsArr = jsonObject.getJSONArray(v)
                                } catch (ignored: Exception) {
                                    // A key whose value is not an array is read with getString and
                                    // wrapped as a one-item array.
                                    try {
                                        jsArr = JSONArray()
                                        jsArr.put(jsonObject.getString(v))
                                    } catch (ignored1: Exception) {
                                        return null
                                    }
                                }
                            }
                        } catch (ignored: Exception) {
                            return null
                        }
                        try {
                            for (i in 0 until jsArr.length()) {
                                // Each element becomes its toString form, so nested objects stay
                                // as JSON text.
                                newStrings.add(jsArr.get(i).toString())
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return newStrings
                    }
                    "xml" -> {
                        val v = item.v
                        val et = pending[0]
                        try {
                            val newStrings = ArrayList<String>()
                            if (StringUtils.isEmpty(v)) {
                                newStrings.add(et)
                            } else {
                                // Unlike ".css()", the text is parsed as XML, and each selected
                                // element's outer markup becomes an item. An empty selector passes
                                // the text through.
                                val newJsoup: Document = Jsoup.parse(et, "", Parser.xmlParser())
                                for (e in newJsoup.select(v)) {
                                    newStrings.add(e.outerHtml())
                                }
                            }
                            return newStrings
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return null as List<String>?
                        }
                    }
                    "d", "e", "n", "t", "ct", "dn", "en", "md5", "th", "th2", "tj", "tv", "ty", "tz",
                    "tzc", "tzc2", "vj", "html", "dn64", "en64", "tsk", "ty2", "tz2", "time", "invar" -> {
                        // Single-text functions each rewrite str, and then the trimmed text is the
                        // only item. "html" only trims.
                        when (item.a) {
                            "t" -> str = str.replace(Regex("<(/|)\\w+[^>]*>"), "")
                            "ct", "tj" -> str += item.v
                            "dn" -> {
                                // Without a comma, the value picks MD5 or Base64, or else names
                                // the charset for URL decoding, as in ".dn(utf-8)". With a comma,
                                // it is a cipher spec for runCipher.
                                if (!item.v.contains(",")) {
                                    when (item.v) {
                                        "md5" -> str = DimenUtils.getMD5(str)
                                        "64", "base64" -> str = String(Base64.decode(str.toByteArray(), 0))
                                        else -> str = urlDecode(str, item.v)
                                    }
                                } else {
                                    str = runCipher(str, item.v, false)
                                }
                            }
                            "en" -> {
                                // Mirror of ".dn()", with encoding in place of decoding.
                                if (!item.v.contains(",")) {
                                    when (item.v) {
                                        "md5" -> str = DimenUtils.getMD5(str)
                                        "64", "base64" -> str = String(Base64.encode(str.toByteArray(), 0))
                                        else -> str = urlEncode(str, item.v)
                                    }
                                } else {
                                    str = runCipher(str, item.v, true)
                                    str = urlEncode(str, item.v)
                                }
                            }
                            "th", "th2" -> {
                                // "from##to": ".th()" replaces by regex, ".th2()" replaces literally
                                val index = RuleEngine.indexOfUnescaped(item.v, "##", 0)
                                // Without "##", every occurrence of the value is removed.
                                // ".th(a##b)" turns "aa" into "bb", and a "##" preceded by one
                                // backslash is not taken as the split point.
                                str = if (index == -1) {
                                    str.replace(item.v, "")
                                } else {
                                    val from = item.v.substring(0, index)
                                    val to = item.v.substring(index + 2)
                                    if (item.a == "th") str.replace(Regex(from), to) else str.replace(from, to)
                                }
                            }
                            "ty" -> str = StringUtils.substringAfterLast(str, item.v) ?: ""
                            "tz" -> str = StringUtils.substringBeforeFirst(str, item.v) ?: ""
                            "ty2" -> str = StringUtils.substringAfterFirst(str, item.v) ?: ""
                            "tz2" -> str = StringUtils.substringBeforeLast(str, item.v) ?: ""
                            "vj", "invar" -> str += resolver?.getString(item.v) ?: ""
                            "md5" -> str = DimenUtils.getMD5(str)
                            "tsk" -> str = str.trim()
                            "tzc" -> {
                                // Keeps the first n characters: "abcdef" with 3 gives "abc". A
                                // value of 0, or text no longer than n, is left as is.
                                val length = StringUtils.toInt(item.v)
                                if (length != 0 && str.length > length) {
                                    str = str.substring(0, length)
                                }
                            }
                            "tzc2" -> {
                                // Keeps the last n characters: "abcdef" with 3 gives "def".
                                val length = StringUtils.toInt(item.v)
                                if (length != 0 && str.length > length) {
                                    str = str.substring(str.length - length)
                                }
                            }
                            "dn64" -> str = String(Base64.decode(str.toByteArray(), 0))
                            "en64" -> str = String(Base64.encode(str.toByteArray(), 0))
                            "html" -> {
                            }
                            "time" -> {
                                // An empty value or "13" gives the current time in milliseconds,
                                // and "10" gives it in seconds, ignoring the input. Any other
                                // value is a SimpleDateFormat pattern.
                                str = if (item.v.isEmpty() || item.v == "13") {
                                    System.currentTimeMillis().toString()
                                } else if (item.v == "10") {
                                    (System.currentTimeMillis() / 1000).toString()
                                } else if (str.length != 10 && str.length != 13) {
                                    // Input that is not 10 or 13 characters long is not read as a
                                    // timestamp, so the current time is formatted instead. Input
                                    // of that length that is not a number throws
                                    // NumberFormatException.
                                    SimpleDateFormat(item.v).format(Date(System.currentTimeMillis()))
                                } else {
                                    // a 10-digit value is in seconds, a 13-digit one in milliseconds
                                    val time = str.toLong()
                                    SimpleDateFormat(item.v).format(Date(if (str.length == 10) time * 1000 else time))
                                }
                            }
                            else -> str = ""
                        }
                        // Trimming applies to every function in this group, and empty text becomes
                        // null, so run stores one empty item.
                        val result = str.trim()
                        if (result.isEmpty()) {
                            return null
                        }
                        return arrayListOf(result)
                    }
                    else -> throw Exception("未知的函数" + item.a)
                }
            }
            // Reached only when the working list is empty.
            return null
        }

        /**
         * Tokenizes the expression, runs each step in order over the working list, then merges the
         * list into the output. Returns null for a blank expression.
         */
        @Throws(Exception::class)
        fun run(): List<String>? {
            val b = expression
            // Whitespace-only expressions count as blank.
            if (b.isEmpty() || b.replace(Regex("\\s"), "").replace(" ", "").isEmpty()) return null

            // Clears what a previous run left behind; state is not cleared here.
            stopped = false
            results.clear()
            pending.clear()
            pending.add(source)

            val tokenizer = RuleTokenizer(expression)
            var item = tokenizer.next()
            var count = 0
            while (item != null) {
                // count is 1 only for the first token, which lets a leading fetch use its own
                // value as the address.
                count++
                if (stopped) break
                try {
                    when (item.a) {
                        "c", "tx" -> {
                            // The current head joins the output's last item, the value is
                            // appended, and work restarts from the source. With source "ab",
                            // ".tzc(1).c(-).tzc2(1)" gives "a", then "a-", and the final merge
                            // adds "b" for "a-b".
                            state = 2
                            appendPending()
                            if (item.v != "") {
                                appendToLast(item.v)
                            }
                            pending.clear()
                            pending.add(source)
                        }
                        "i" -> {
                            // See sliceList: ".i(0)" keeps the first item, and ".i(1,3)" keeps
                            // items 1 and 2.
                            val list = RuleEngine.sliceList(pending, item.v)
                            pending.clear()
                            pending.addAll(list)
                        }
                        "ij" -> pending.add(item.v)
                        "il" -> {
                            val list = ArrayList<String>()
                            for (s in pending) {
                                // Regex.matches needs the whole item to match, so ".il(\d+)" keeps
                                // "42" but not "a42". ".is()" below drops the same items instead.
                                if (Regex(item.v).matches(s)) {
                                    list.add(s)
                                }
                            }
                            pending.clear()
                            pending.addAll(list)
                        }
                        "is" -> {
                            val list = ArrayList<String>()
                            for (s in pending) {
                                if (!Regex(item.v).matches(s)) {
                                    list.add(s)
                                }
                            }
                            pending.clear()
                            pending.addAll(list)
                        }
                        "it", "st" -> {
                            // The separator follows every item, including the last: [a, b] with
                            // "," gives "a,b,".
                            var joined = ""
                            for (s in pending) {
                                joined = joined + s + item.v
                            }
                            pending.clear()
                            pending.add(joined)
                        }
                        "ix", "xu" -> {
                            // All current items become separate outputs, and work restarts from
                            // the source for the next branch. The final merge adds the last
                            // branch's items too.
                            state = 1
                            results.addAll(pending)
                            pending.clear()
                            pending.add(source)
                        }
                        "jz", "jz2", "get0", "get1" -> {
                            // As the first token, the value is the address. Later on, a non-empty
                            // value first sends the current head to the output, and an empty value
                            // fetches the current head as the address.
                            if (count == 1) {
                                pending.clear()
                            } else if (item.v != "") {
                                appendToLast(pending[0])
                            } else {
                                // without an address the current content is the address
                                item.v = pending[0]
                            }
                            pending.clear()
                            // ".jz()" and ".get1()" fetch through NetUtils.fetchHtml. ".jz2()" and
                            // ".get0()" fetch with Jsoup, and any Jsoup failure becomes null.
                            val html: String? = if (item.a != "jz2" && item.a != "get0") {
                                NetUtils.fetchHtml(item.v)
                            } else {
                                val url = item.v
                                try {
                                    // Uses a ten-second timeout, the app's default WebView user
                                    // agent, and ignoreContentType, so JSON or plain-text
                                    // responses are accepted too.
                                    val connection = Jsoup.connect(url).timeout(10000)
                                    connection.sslSocketFactory(SslUtils.createTrustAllSocketFactory())
                                    connection.header("Accept", "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8")
                                    connection.userAgent(AppData.webviewDefaultUa)
                                    connection.ignoreContentType(true)
                                    connection.get()!!.html()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    null
                                }
                            }
                            // A failed fetch throws; the catch below turns that into an empty item
                            // when an ".or()" follows.
                            if (html == null) {
                                throw Exception("无法加载网络内容，目标地址：" + item.v)
                            }
                            pending.add(html)
                        }
                        "or" -> {
                            // A non-empty head ends the rule with that value; otherwise work
                            // restarts from the source for the next alternative. With source "ab",
                            // ".il(x).or().tzc(1)" empties the list, so ".or()" resets it and the
                            // result is ["a"].
                            if (pending.size >= 1 && pending[0] != "") {
                                stopped = true
                            } else {
                                stopped = false
                                pending.clear()
                                pending.add(source)
                            }
                        }
                        "vx", "var" -> {
                            // Sends the current head to the output, then continues with the
                            // resolver's value for the name, or empty text when there is no
                            // resolver.
                            appendPending()
                            pending.clear()
                            pending.add(resolver?.getString(item.v) ?: "")
                        }
                        else -> {
                            // Any other name goes to applyFunction, where an unknown name throws.
                            val list = applyFunction(item)
                            pending.clear()
                            if (list != null) {
                                pending.addAll(list)
                            }
                            // Keeps one item in the list so later steps that read pending[0] have
                            // something to read.
                            if (pending.size == 0) {
                                pending.add("")
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // An error is absorbed only when an ".or()" still lies ahead in the
                    // untokenized text. The step then yields one empty item, which lets that
                    // ".or()" move on to its alternative.
                    if (!tokenizer.remaining.contains(".or()")) {
                        throw Exception(e.toString())
                    }
                    pending.clear()
                    pending.add("")
                }
                item = tokenizer.next()
            }

            // In list mode, all remaining items are added. Otherwise the working list is the
            // answer when nothing was output, or else its head is appended to the last output.
            if (state == 1) {
                results.addAll(pending)
            } else {
                if (results.size == 0) {
                    return pending
                } else if (pending.size > 0) {
                    val lastIndex = results.size - 1
                    results[lastIndex] = results[lastIndex] + pending[0]
                }
            }
            return results
        }

        /** Appends the first pending value to the results, unless it is empty or still the source. */
        private fun appendPending() {
            if (pending.size != 0 && pending[0].isNotEmpty() && pending[0] != source) {
                appendToLast(pending[0])
            }
        }

        /**
         * Concatenates onto the last output item, or starts the first one when the output is
         * empty.
         */
        private fun appendToLast(text: String) {
            if (results.size >= 1) {
                val lastIndex = results.size - 1
                results[lastIndex] = results[lastIndex] + text
            } else {
                results.add(text)
            }
        }

        /**
         * Decodes with the named charset. An unknown charset gives the input back, and empty input
         * is returned as is. Malformed percent escapes make URLDecoder throw, and that reaches
         * run's handler.
         */
        private fun urlDecode(str: String, code: String): String {
            if (StringUtils.isEmpty(str)) {
                return str
            }
            return try {
                URLDecoder.decode(str, code)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                str
            }
        }

        /**
         * Encodes with the named charset and gives the input back on any error, including an
         * unknown charset.
         */
        private fun urlEncode(str: String, code: String): String {
            return try {
                URLEncoder.encode(str, code)
            } catch (e: Exception) {
                str
            }
        }

        /**
         * Runs the cipher given as "aes|des|3des,transformation,key,charset,hex|base64,iv" over [con]
         * and gives its output. An unknown cipher or a code without six parts gives [con] unchanged.
         */
        private fun runCipher(con: String, code: String, encrypt: Boolean): String {
            // The first part picks the algorithm before the part count is checked. For example,
            // "aes,AES/CBC/PKCS5Padding,k,,base64,v" has six parts with an empty charset.
            val type = StringUtils.substringBeforeFirst(code, ",") ?: code
            val list = code.split(",")
            val algorithm = when (type) {
                "aes" -> "AES"
                "des" -> "DES"
                "3des" -> "DESede"
                else -> return con
            }
            if (list.size != 6) {
                return con
            }
            val transformation = list[1]
            val key = list[2]
            val charset = list[3]
            val format = list[4]
            val iv = list[5]
            val charsetName = if (charset.isEmpty()) "utf-8" else charset
            if (encrypt) {
                // The text is encoded in the chosen charset, the key and IV as UTF-8, and the
                // cipher output is written as hex when the format part is "hex", otherwise as
                // Base64.
                val data = con.toByteArray(Charset.forName(charsetName))
                val output = symmetric(data, key.toByteArray(), algorithm, transformation, iv.toByteArray(), true)
                return if (format == "hex") com.blankj.utilcode.util.ConvertUtils.bytes2HexString(output) else EncodeUtils.base64Encode2String(output)
            }
            // Decryption reverses the format: hex text is read as hex, and any other format as
            // Base64.
            val data = if (format == "hex") {
                com.blankj.utilcode.util.ConvertUtils.hexString2Bytes(con)
            } else {
                // an empty charset falls back to utf-8
                EncodeUtils.base64Decode(con.toByteArray(Charset.forName(charsetName)))
            }
            // A null from the cipher call gives an empty string; the plain bytes are read in the
            // chosen charset.
            return String(symmetric(data, key.toByteArray(), algorithm, transformation, iv.toByteArray(), false) ?: ByteArray(0), Charset.forName(charsetName))
        }

        /** AES, DES or 3DES over blankj's EncryptUtils, as the rule's algorithm names it. */
        private fun symmetric(data: ByteArray?, key: ByteArray, algorithm: String, transformation: String, iv: ByteArray, encrypt: Boolean): ByteArray? =
            when (algorithm) {
                "AES" -> if (encrypt) EncryptUtils.encryptAES(data, key, transformation, iv) else EncryptUtils.decryptAES(data, key, transformation, iv)
                "DES" -> if (encrypt) EncryptUtils.encryptDES(data, key, transformation, iv) else EncryptUtils.decryptDES(data, key, transformation, iv)
                else -> if (encrypt) EncryptUtils.encrypt3DES(data, key, transformation, iv) else EncryptUtils.decrypt3DES(data, key, transformation, iv)
            }

        /**
         * Cuts ".name(value)" tokens off the front of the rule, one per call. remaining is what
         * run inspects for a later ".or()".
         */
        class RuleTokenizer(e2Reg: String) {
            var position: Int = 0
            /**
             * Only the ends of the whole rule are trimmed, so a space between tokens makes next()
             * throw.
             */
            var remaining: String = e2Reg.trim()

            @Throws(Exception::class)
            fun next(): OItem? {
                // Null marks the end of the rule.
                if (remaining.isEmpty()) return null
                val item = OItem()
                if (!remaining.startsWith(".")) {
                    throw Exception("未发现函数起始符 [ . ] ： ${remaining}\n")
                }
                val bra1 = remaining.indexOf("(")
                if (bra1 == -1) {
                    throw Exception("代码无法识别 [ $remaining ] ")
                }
                // The name is everything between the dot and the first "(", for example "z" in
                // ".z(a)".
                item.a = remaining.substring(1, bra1)
                position += bra1 + 1
                remaining = remaining.substring(bra1 + 1)

                // "@@value@@)" wraps a value that may itself contain ")"
                if (remaining.length > 5 && remaining.startsWith("@@")) {
                    // The closing "@@)" is searched from index 2 so the opening marker is not
                    // reused. ".z(@@a)b@@)" gives the value "a)b". Without a closing marker, the
                    // value is read the plain way, "@@" included.
                    val end = RuleEngine.indexOfUnescaped(remaining, "@@)", 2)
                    if (end != -1) {
                        item.v = remaining.substring(2, end)
                        position = end + 3
                        remaining = remaining.substring(end + 3)
                        return item
                    }
                }

                // The value ends at the first ")" not escaped by a backslash, and the backslash
                // stays in the value. So ".z(\))" passes the regex "\)" on.
                val bra2 = RuleEngine.indexOfUnescaped(remaining, ")", 0)
                if (bra2 != -1) {
                    item.v = remaining.substring(0, bra2)
                    position = bra2 + 1
                    remaining = remaining.substring(bra2 + 1)
                } else {
                    throw Exception("找不到结束符 [ ) ] $remaining")
                }
                return item
            }
        }
    }
}
