package cn.obsavan.apps.luyou.ad

import cn.obsavan.utils.UrlHelper

/**
 * Turns ad-block rule lines (the common filter-list syntax) into AdReg and requests into AdData.
 * Both sides are keyed with the AdCodec encoders, so a request is only tried against the rules
 * under its keys: its registrable domain and the keywords of its url, plus the key-0 rules.
 *
 * AdReg: w is the weight (0 block, 1 "@@" exception, 2 "##" element hiding, 3 "#@#" hiding
 * exception), k the key, r the pattern, g the request conditions AdManager.matches checks, gn the
 * "|"-joined domains, e the selector of a hiding rule, a the line as written.
 */
object AdRuleParser {

    /** Parses every line of text. */
    fun parse(text: String, callback: (AdReg) -> Unit) {
        text.split("\n").forEach { parseRule(it, callback) }
    }

    /** Parses one line; a blank line, a comment or a list header calls nothing. */
    fun parseRule(line: String, callback: (AdReg) -> Unit) {
        val s = line.trim()
        if (s.isEmpty() || s.startsWith("!") || s.startsWith("[")) return
        val reg = AdReg()
        reg.a = s
        val hide = s.indexOf("#@#").takeIf { it >= 0 }?.let { it to 3 } ?: s.indexOf("##").takeIf { it >= 0 }?.let { it to 2 }
        if (hide != null) {
            val (at, weight) = hide
            reg.w = weight
            reg.e = s.substring(at + if (weight == 3) 3 else 2)
            if (reg.e.isEmpty()) return
            val domains = s.substring(0, at).split(",").map { it.trim() }.filter { it.isNotEmpty() }
            reg.gn = domains.joinToString("|")
            val only = domains.filter { !it.startsWith("~") }
            reg.k = if (only.size == 1) domainKey(extractDomain(only[0]) ?: only[0]) else 0
            callback(reg)
            return
        }
        var rule = s
        if (rule.startsWith("@@")) {
            reg.w = 1
            rule = rule.substring(2)
        }
        val dollar = rule.lastIndexOf('$')
        if (dollar >= 0 && !(rule.startsWith("/") && rule.endsWith("/"))) {
            readOptions(rule.substring(dollar + 1), reg)
            rule = rule.substring(0, dollar)
        }
        if (rule.isEmpty()) return
        reg.r = rule
        reg.k = if (rule.startsWith("/") && rule.endsWith("/")) 0 else ruleKey(rule)
        callback(reg)
    }

    private fun readOptions(options: String, reg: AdReg) {
        val g = StringBuilder()
        for (o in options.split(",")) {
            val opt = o.trim()
            when {
                opt.startsWith("domain=") -> reg.gn = opt.substring(7)
                opt == "third-party" -> g.append('F')
                opt == "~third-party" || opt == "first-party" -> g.append('G')
                else -> TYPE_CODES[opt.removePrefix("~")]?.let { (yes, no) -> g.append(if (opt.startsWith("~")) no else yes) }
            }
        }
        reg.g = g.toString()
    }

    /** The request: its url as id, its host, its type code and the keys it is looked up under. */
    fun parseUrl(url: String): AdData {
        val data = AdData()
        data.id = url
        data.url = UrlHelper.getHost(url) ?: ""
        data.type = when (UrlHelper.getFileSuffix(url)?.lowercase()) {
            "js" -> "1"
            "png", "jpg", "jpeg", "gif", "webp", "ico", "svg", "bmp" -> "3"
            "css" -> "5"
            "mp4", "m3u8", "flv", "webm", "mp3", "ts" -> "9"
            "html", "htm", "php" -> "D"
            else -> ""
        }
        extractDomain(url)?.let { data.timestamps.add(domainKey(it)) }
        for (word in extractRuleKeywords(url)) {
            val key = keywordKey(word)
            if (key != 0L && !data.timestamps.contains(key)) data.timestamps.add(key)
        }
        return data
    }

    /** The rule next to index mid, under the same key, that is the same rule as reg; null if none. */
    fun findAimedSameRule(list: List<AdReg>, reg: AdReg, mid: Int): AdReg? {
        var i = mid
        while (i >= 0 && list[i].k == reg.k) i--
        for (j in i + 1 until list.size) {
            if (list[j].k != reg.k) break
            if (same(list[j], reg)) return list[j]
        }
        return null
    }

    /** Takes the rules that are the same as reg out of list. */
    fun removeDuplicate(list: MutableList<AdReg>, reg: AdReg) {
        list.removeAll { same(it, reg) }
    }

    /** Puts reg into list, which stays sorted by key with the key-0 rules first. */
    fun insertSorted(list: MutableList<AdReg>, reg: AdReg) {
        var low = 0
        var high = list.size
        while (low < high) {
            val mid = (low + high) / 2
            if (list[mid].k <= reg.k) low = mid + 1 else high = mid
        }
        list.add(low, reg)
    }

    private fun same(a: AdReg, b: AdReg) =
        a.w == b.w && a.k == b.k && a.r == b.r && a.g == b.g && a.gn == b.gn && a.e == b.e

    /** A "||domain" rule is keyed by its domain, any other by its first keyword, else 0. */
    private fun ruleKey(rule: String): Long {
        if (rule.startsWith("||")) extractDomain(rule)?.let { return domainKey(it) }
        return extractRuleKeywords(rule).firstOrNull()?.let { keywordKey(it) } ?: 0
    }

    private fun domainKey(domain: String): Long = try {
        domainToNumber(domain.lowercase())
    } catch (e: Exception) {
        0
    }

    private fun keywordKey(word: String): Long = try {
        encodeText12(word.lowercase()).toLong()
    } catch (e: Exception) {
        0
    }

    /** Request types: the option, and the g codes for it and for its negation. */
    private val TYPE_CODES = mapOf(
        "script" to ("1" to "2"),
        "image" to ("3" to "4"),
        "stylesheet" to ("5" to "6"),
        "media" to ("9" to "A"),
        "subdocument" to ("D" to "E"),
    )
}
