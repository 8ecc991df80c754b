/*
 * Provides string helpers for backslash-escaped delimiters, substrings, regex groups, number
 * parsing and JSON escaping. indexOfUnescaped drives the escape scheme: parseQuery splits on it,
 * escapeDelimiter inserts backslashes with it, and escapeChar removes them. Most lookups return
 * null, 0 or 0.0 on a missing match or bad input rather than throwing.
 */
package cn.obsavan.toolutils

import java.util.regex.Pattern

object StringUtils {
    /**
     * Splits on unescaped '&', unescapes \& in each part, and keeps only parts that split on '='
     * into exactly two pieces; a later duplicate key overwrites an earlier one. Example:
     * a=1&b=x\&y&c gives {a=1, b=x&y}, and c is dropped.
     */
    fun parseQuery(query: String): Map<String, String> {
        val params = mutableMapOf<String, String>()
        val indices = mutableListOf<String>()
        var s = 0
        var next: Int
        while (indexOfUnescaped(query, "&", s).also { next = it } != -1 && s < query.length) {
            indices += query.substring(s, next)
            s = next + 1
        }
        // The text after the last '&' is always added; after a trailing '&' or for an empty query
        // it is "" and then dropped.
        indices += query.substring(s)
        indices.forEach { part ->
            val pair = escapeChar(part, "&").split("=")
            if (pair.size == 2) {
                params[pair[0]] = escapeChar(pair[1], "=")
            }
        }
        return params
    }

    /**
     * Returns the first index of delimiter at or after fromIndex that is preceded by an even
     * number of backslashes, or -1. In a\&b the '&' is escaped and skipped; in a\\&b the two
     * backslashes escape each other, so 3 is returned.
     */
    fun indexOfUnescaped(text: String, delimiter: String?, fromIndex: Int): Int {
        var idx = fromIndex
        var isEscaped: Boolean
        do {
            idx = text.indexOf(delimiter!!, idx)
            if (idx == -1) {
                return -1
            }

            var letterIdx = idx - 1
            isEscaped = false
            if (letterIdx >= 0) {
                var b = text.substring(letterIdx, letterIdx + 1)
                var count = 0
                while (b == "\\") {
                    ++count
                    --letterIdx
                    if (letterIdx >= 0) {
                        b = text.substring(letterIdx, letterIdx + 1)
                    } else {
                        b = ""
                    }
                }
                if (count % 2 == 1) {
                    isEscaped = true
                }
            }
        } while (isEscaped && ++idx != -1)

        return idx
    }

    /**
     *  返回两个字符之间的字符串
     */
    fun substringBetween(text: String, before: String, after: String?): String? {
        if (!isEmpty(text) && !isEmpty(before) && !isEmpty(after)) {
            val start = text.indexOf(before)
            if (start == -1) return null
            var b = start + before.length
            val end = text.indexOf(after!!, b)
            return if (end == -1) null else text.substring(b, end)
        } else {
            return null
        }
    }

    /**
     *  取左文本
     */
    fun leftOf(text: String, offset: Int): String?{
        // Null when text is shorter than offset; otherwise the first offset characters, e.g.
        // ("hello", 3) gives "hel".
        if (text.length < offset) return null
        var result = text
        if (text.length > offset) result = result.substring(0, offset)
        return result
    }

    /**
     * 从指标 取出一个字符串左侧的字符串
     */
    fun substringBeforeFrom(str: String, istart: Int, okey: String): String? {

        // A missing key gives index -1, so substring throws and the catch returns null; a key at
        // the very start also gives null.
        try {
            val index = str.indexOf(okey, istart)
            if(index == 0){
                return null
            }
            return str.substring(0, index)
        }catch (e: Exception){
            return null
        }

    }

    fun substringBeforeFirst(text: String?, t1: String?): String? {
        var sub: String? = null
        if (text != null && t1 != null) {
            val index: Int = text.indexOf(t1, 0)
            // Because index must be at least 1, a match at position 0 returns null just like no
            // match, e.g. ("/a", "/").
            if (index >= 1) {
                sub = text.substring(0, index)
            }
        }
        return sub
    }

    fun substringBeforeLast(text: String?, last: String?): String? {
        var sub: String? = null
        if (text != null && last != null) {
            val index: Int = text.lastIndexOf(last)
            // As above, a last match at position 0 returns null; ImageLoader reads that null as
            // "no directory".
            if (index >= 1) {
                sub = text.substring(0, index)
            }
        }
        return sub
    }

    fun substringAfterFirst(text: String, t1: String): String? {
        val i = text.indexOf(t1)
        return if (i == -1) null else text.substring(i + t1.length)
    }

    fun substringAfterLast(text: String, t1: String): String? {
        val i = text.lastIndexOf(t1)
        return if (i == -1) null else text.substring(i + t1.length)
    }

    fun isEmpty(text: String?): Boolean {
        return text == null || text.isEmpty()
    }

    fun isBlank(text: String?): Boolean {
        // True for null, empty, or text made only of spaces, tabs and line breaks.
        return text.isNullOrEmpty() || text.replace(Regex("\\s"), "").replace(" ", "").isEmpty()
    }

    fun isRegexMatch(t1: String, pattern1: String): Boolean {
        // Equal strings match even when both are empty. Otherwise flag 2 is
        // Pattern.CASE_INSENSITIVE and find() accepts a match anywhere, so ("ABC", "b") is true;
        // an invalid pattern is printed and gives false.
        return if (t1 == pattern1) {
            true
        } else {
            try {
                if (!isEmpty(t1) && !isEmpty(pattern1)) {
                    val p: Pattern = Pattern.compile(pattern1, 2)
                    p.matcher(t1).find()
                } else {
                    false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }

    /**
     * 正则表达式组捕获
     * @param text 待处理的文本
     * @param pattern 正则表达式
     * @return 结果中[0]为整个数据，[1]为匹配到的第一个分组数据,[2]为匹配到的第二个分组数据...
     */
    fun findAllGroups(text: String, pattern: String): List<List<String>> {
        val results = mutableListOf<List<String>>()
        if (!isEmpty(text) && !isEmpty(pattern)) {
            // Flag 8 is Pattern.MULTILINE, so ^ and $ also match at line breaks. Example: ("a1b2",
            // "([a-z])(\d)") gives [[a1, a, 1], [b2, b, 2]].
            val regex = Pattern.compile(pattern, 8).matcher(text)
            while (regex.find()) {
                val result = mutableListOf<String>()
                result.add(regex.group()!!)

                for (i in 0 until regex.groupCount()) {
                    // a group that did not take part in the match is added as ""
                    val s = regex.group(i + 1) ?: ""
                    result.add(s)
                }
                results.add(result)
            }
        }
        return results
    }

    fun findFirstGroups(text: String, pattern: String): List<String>? {
        val groups: List<List<String>> = findAllGroups(text, pattern)
        return if (groups.size > 0) groups[0] else null
    }

    fun escapeChar(code: String, ch: String): String {
        // Drops the backslash before each ch, so x\&y becomes x&y; only one backslash per
        // occurrence goes, so \\& becomes \&.
        return code.replace("\\" + ch, ch, false)
    }

    fun urlFileName(url: String): String? {
        return try {
            var path = url
            if (path.contains("?")) {
                path = path.substring(0, path.indexOf("?"))
            }
            val idx = path.lastIndexOf("/")
            if (idx != -1) {
                path = path.substring(idx + 1)
            }
            path
        } catch (e: Exception) {
            null
        }
    }

    fun replaceRange(source: String, insertContent: String, start: Int, end1: Int): String {
        // An end before start is raised to start. An empty source, or start equal to its length,
        // appends; start and end both 0 prepends. Otherwise [start, end) is replaced, e.g.
        // ("abcdef", "X", 1, 3) gives "aXdef".
        val end = if (end1 < start) start else end1
        return if (!isEmpty(source) && source.length != start) {
            if (start == end && start == 0) {
                insertContent + source
            } else {
                val s = source.substring(0, start)
                val e = source.substring(end)
                s + insertContent + e
            }
        } else {
            source + insertContent
        }
    }

    fun toStringOrEmpty(value: Any?): String {
        return if (value != null) value.toString() else ""
    }

    fun toDouble(it: Any?): Double {
        return if (it is String) {
            // Only the first two dot-separated pieces are kept, so "1.2.3" gives 1.2; non-numeric
            // text, null, and types other than Int, Float and Double give 0.0.
            val ss = it.split(".")
            when {
                ss.size == 1 -> try { java.lang.Double.parseDouble(it) } catch (e: Exception){ 0.0 }
                ss.size >= 2 -> try { java.lang.Double.parseDouble("${ss[0]}.${ss[1]}") } catch (e: Exception){ 0.0 }
                else -> 0.0
            }
        } else {
            when(it){
                is Int -> it.toDouble()
                is Float -> it.toDouble()
                is Double -> it
                else -> 0.0
            }
        }
    }

    fun toInt(it: Any?): Int {
        return if (it is String) {
            if (!it.contains(".")) try { Integer.parseInt(it) } catch (e: Exception) { 0 } else toDouble(it).toInt()
        } else {
            when(it){
                is Double -> it.toInt()
                is Float -> it.toInt()
                is Int -> it
                else -> 0
            }
        }
    }

    fun escapeJson(value: String): String {
        val sb = StringBuilder()
        val length = value.length

        for (i in 0 until length) {
            val c = value[i]
            when {
                c == '"' || c == '\\' -> {
                    sb.append('\\')
                    sb.append(c)
                }
                c == '\n' -> sb.append("\\n")
                c == '\r' -> sb.append("\\r")
                c == '\t' -> sb.append("\\t")
                c == '\b' -> sb.append("\\b")
                c.code <= 0x1f -> sb.append(String.format("\\u%04x", c.code))
                else -> sb.append(c)
            }
        }

        return sb.toString()
    }

    /**
     * Puts a backslash before each unescaped delimiter and leaves escaped ones alone, so a&b\&c
     * becomes a\&b\&c; a null str gives "".
     */
    fun escapeDelimiter(str: String?, delimiter: String?): String {
        var result = ""
        if(str != null) {
            val sb = StringBuilder()
            var pos = 0
            var idx: Int
            idx = indexOfUnescaped(str, delimiter, 0)
            while (idx != -1) {
                sb.append(str.subSequence(pos, idx))
                sb.append("\\")
                // pos stays on the delimiter, so the next chunk copies it after the added
                // backslash, and the search resumes just past it.
                pos = idx
                idx = indexOfUnescaped(str, delimiter, idx + 1)
            }

            sb.append(str.subSequence(pos, str.length))
            result = sb.toString()
        }
        return result
    }

}
