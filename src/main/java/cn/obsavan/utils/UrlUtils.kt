package cn.obsavan.utils

import java.net.URLEncoder

object UrlUtils {
    /**
     * Percent-encodes, in the given charset, each character of url outside printable ASCII (and
     * spaces), as a browser does; the URL's own delimiters stay as they are.
     */
    @JvmStatic
    fun encode(url: String?, charset: String): String {
        val sb = StringBuilder()
        for (ch in url ?: "") {
            if (ch.code in 0x21..0x7e) sb.append(ch) else sb.append(URLEncoder.encode(ch.toString(), charset).replace("+", "%20"))
        }
        return sb.toString()
    }
}
