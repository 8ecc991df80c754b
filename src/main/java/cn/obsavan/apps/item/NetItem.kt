/*
 * Holds the settings of a network request and converts them to and from EON objects. Text is
 * parsed by the string constructor and an EONObj by inin. toEON writes back only fields that
 * differ from their defaults, so absent keys stay absent after a round trip. toString(true) wraps
 * the EON text in 读源码(...), which the string constructor strips before parsing.
 */
package cn.obsavan.apps.item

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import java.io.Serializable
import java.util.Locale
import okhttp3.Headers

class NetItem : Serializable {
    var mode: Int = 0
    var url: String? = null
    var post: String? = null
    var code: String? = null
    var cookie: String? = null
    var header: String? = null
    var ua: String? = null
    var heads: Headers? = null
    var pn_max: Int = 0

    // 起始
    var qishi: Int = 1

    // 递增
    var dizheng: Int = 1


    constructor()

    // Accepts plain EON text or text wrapped as 读源码(...)
    constructor(str: String) {
        if (str.isEmpty()) return
        // The prefix 读源码( is four characters, so substring(4, length - 1) drops it together with
        // the final character; text without the prefix is parsed whole.
        val obj = EONObj(if (str.startsWith("读源码(")) str.substring(4, str.length - 1) else str)
        // Mode names are uppercased with Locale.ROOT so "okhttp" or "Web" still match; a missing
        // or unknown name gives 0.
        mode = when ((obj.getStr("模式") ?: "").uppercase(Locale.ROOT)) {
            "OKHTTP" -> 1
            "WEB" -> 2
            else -> 0
        }
        url = obj.getStr("地址")
        // When both spellings of a key are present, the uppercase one wins.
        post = obj.getStr("POST") ?: obj.getStr("post")
        code = obj.getStr("编码")
        cookie = obj.getStr("COOKIE") ?: obj.getStr("cookie")
        // Unlike inin, this path also accepts the key head.
        header = obj.getStr("协议头") ?: obj.getStr("header") ?: obj.getStr("head")
        ua = obj.getStr("UA") ?: obj.getStr("ua")
        // Missing start or step values fall back to 1, which is the value toEON leaves out.
        qishi = obj.getInt("起始") ?: 1
        dizheng = obj.getInt("递增") ?: 1
    }

    constructor(obj: EONObj) {
        inin(obj)
    }

     fun inin(obj: EONObj) {
        mode = when ((obj.getStr("模式")?:"").uppercase(Locale.ROOT)) {
            "JSOUP" -> 0
            "OKHTTP" -> 1
            "WEB" -> 2
            else -> {
                0
            }
        }
        url = obj.getStr("地址")
        post = obj.getStr("POST")?:obj.getStr("post")
        code = obj.getStr("编码")
        cookie = obj.getStr("COOKIE")?:obj.getStr("cookie")
        header = obj.getStr("协议头")?:obj.getStr("header")
        ua = obj.getStr("UA")?:obj.getStr("ua")
        qishi = obj.getInt("起始")?:1
        dizheng = obj.getInt("递增")?:1
    }

    constructor(mode: Int, url: String) {
        this.mode = mode
        this.url = url
    }

    fun toEON(): EONObj {
        val eon = EONObj()
        // Mode 0 is not written, and parsing a missing mode yields 0 again.
        if(mode != 0){
            eon.put("模式", when(mode){
                1 -> "OKHTTP"
                2 -> "WEB"
                else -> "JSOUP"
            })
        }
        if (!this.url.isNullOrEmpty()) eon.put("地址", url!!)
        if (!code.isNullOrEmpty()) eon.put("编码", code!!)
        if (!post.isNullOrEmpty()) eon.put("POST", post!!)
        if (!cookie.isNullOrEmpty()) eon.put("COOKIE", cookie!!)
        if (!ua.isNullOrEmpty()) eon.put("UA", ua!!)
        if (!header.isNullOrEmpty()) eon.put("协议头", header!!)
        if(qishi != 1) eon.put("起始", qishi)
        if(dizheng != 1) eon.put("递增",dizheng)
        return eon
    }



    override fun toString(): String {
        return toEON().toString()
    }

    /**
     * With isFuns true the EON text is wrapped as 读源码(...), the form the string constructor
     * unwraps.
     */
    fun toString(isFuns: Boolean): String {
        return if (!isFuns) {
            toString()
        } else {
            "读源码($this)"
        }
    }

}
