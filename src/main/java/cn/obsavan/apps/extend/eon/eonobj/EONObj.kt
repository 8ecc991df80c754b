/*
 * Maps string keys to non-null values in insertion order, for both typed Kotlin accessors and
 * script calls. Script calls enter run as an E3Call whose name selects a map operation, and a
 * wrong argument count or an unknown name returns an empty string. The text constructor parses EON
 * source with the ANTLR lexer and parser and an EonTreeVisitor. toString writes the map back as
 * key:value pairs, and the companion holds the quoting and conversion helpers that EONArray also
 * uses.
 */
package cn.obsavan.apps.extend.eon.eonobj

import cn.obsavan.apps.extend.e3.app.E3Call
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.eon.EonTreeVisitor
import cn.obsavan.toolutils.StringUtils
import adapter.MultiItemEntity as MultiTypeItem
import app.lexer.ConfigLexer
import app.lexer.EonValue
import app.lexer.JavaEscapeParser
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream
import org.apache.commons.lang.StringEscapeUtils
import jian.syntax.ScriptNode

class EONObj() : ScriptNode(), MultiTypeItem, EonValue {
    /**
     * The JVM getter is renamed so it does not clash with getDatas(). LinkedHashMap keeps
     * insertion order, which toString and the key listing follow.
     */
    @get:JvmName("datas")
    val datas: LinkedHashMap<String, Any> = LinkedHashMap()
    fun getDatas() = datas

    @Throws(E3Exception::class)
    fun run(data: E3Call): Any {

        val fn = data.name
        when (fn) {

            "设置" -> {
                // The key is stored as the argument's toString, so a key of 1 becomes "1". A null
                // value removes the key through put.
                if (data.args.size != 2) return ""
                this.put(data.args[0].toString(), data.args[1])
                return true
            }
            "读" -> {
                if (data.args.size != 1) return ""
                // The lookup uses the argument's toString, as "设置" does. Since put
                // never stores null, null here means the key is missing.
                val result = this.datas[data.args[0].toString()]
                if (result != null) return result
                throw E3Exception(-1, "未定义键 " + data.args[0])
            }
            "删除" -> {
                if (data.args.size != 1) return ""

                // This lookup, like the ones for "成员是否存在" and "取", uses the argument as given
                // rather than its toString, so only a String argument can match a key. True is
                // returned even if nothing was removed.
                this.datas.remove(data.args[0])
                return true
            }
            "设" -> {
                if (data.args.size != 2) return ""
                this.put(data.args[0].toString(), data.args[1])
                return true
            }
            "取所有键" -> {
                val result = EONArray()
                for (e in this.datas.entries) {
                    result.datas.add(e.key)
                }
                return result
            }
            "成员是否存在" -> {
                if (data.args.size != 1) return ""
                return this.datas.containsKey(data.args[0])
            }
            "成员数" -> {
                return this.datas.size
            }
            "到文本" -> {
                return this.toString()
            }
            "取" -> {
                if (data.args.size != 1) return ""
                val result = this.datas[data.args[0]]
                if (result != null) return result
                throw E3Exception(-1, "未定义键 " + data.args[0])
            }
        }

        return ""
    }

    override fun toEex(obj: EONObj) {}

    override fun pEex(obj: EONObj) {}

    /**
     * str, int_ and boolear read without coercion and fall back to the default when the key is
     * missing or holds another type.
     */
    fun str(key: String, def: String): String {
        return this.getStr(key) ?: def
    }

    fun int_(key: String, def: Int): Int {
        return this.getInt(key) ?: def
    }

    fun boolear(key: String, def: Boolean): Boolean {
        return this.getBoolear(key) ?: def
    }

    fun has(key: String): Boolean {
        return this.datas.containsKey(key)
    }

    fun getStr(key: String, qiangzhi: Boolean = false): String? {
        val v = this.datas[key] ?: return null
        // Without qiangzhi only a String is returned; with it any value is turned into text.
        return if (v is String) v else (if (qiangzhi) v.toString() else null)
    }

    fun getBoolear(key: String, qiangzhi: Boolean = false): Boolean? {
        val v = this.datas[key] ?: return null
        // An Int counts as true only when it is 1, so 2 gives false. With qiangzhi, other values
        // are true only if their text is exactly "true".
        return if (v is Boolean) v else
            (if (v is Int) v == 1 else
                (if (qiangzhi) v.toString() == "true" else null))
    }

    fun getInt(key: String, qiangzhi: Boolean = false): Int? {
        val v = this.datas[key] ?: return null
        // Float and Double are truncated toward zero, so 2.9 gives 2 and -2.9 gives -2. Other
        // types need qiangzhi and go through StringUtils.toInt.
        return if (v is Int) v else
            (if (v is Float) v.toInt() else
                (if (v is Double) v.toInt() else
                    (if (qiangzhi) StringUtils.toInt(v) else null)))
    }

    fun getFloat(key: String, qiangzhi: Boolean = false): Float? {
        val v = this.datas[key] ?: return null
        // A Double is converted only when qiangzhi is set. In that case String.toFloat throws
        // NumberFormatException for text that is not a number.
        return if (v is Float) v else
            (if (v is Int) v.toFloat() else
                (if (qiangzhi) v.toString().toFloat() else null))
    }

    operator fun get(key: String): Any? {
        return if (this.has(key)) this.datas[key] else null
    }

    fun getArrayObj(key: String): EONArray? {
        val v = this.datas[key] ?: return null
        return if (v is EONArray) v else null
    }

    fun getEONObj(key: String): EONObj? {
        val v = this.datas[key] ?: return null
        return if (v is EONObj) v else null
    }

    override fun getItemType(): Int {
        val i = this.getInt("styleType")
        return i ?: 0
    }


    operator fun set(key: String, v: Any?) {
        put(key, v)
    }

    fun put(key: String, v: Any?): EONObj {
        // Null deletes the entry, which keeps the map free of null values. run and the getters
        // rely on this to read null as a missing key.
        if (v == null) {
            this.datas.remove(key)
        } else {
            this.datas[key] = v
        }
        return this
    }

    override fun toStr(level: Int, tabStr: String): String {
        return this.toString()
    }

    fun toString(dakuohao: Boolean, isN: Boolean = false, jumpNull: Boolean = false): String { // dakuohao  true =有{}
        val ks = StringBuilder()
        for (e in this.datas.entries) {
            // A direct self-reference would recurse through quoteValue without end, so it is
            // rejected.
            if (e.value == this)
                throw E3Exception(-1, "什么神仙操作  自己赋值给自己？？？")
            val v: Any? = e.value
            // With jumpNull, null, empty strings, Int 0, Float 0 and false are left out, but a
            // Double 0.0 is still written.
            if (!jumpNull ||
                    (v != null &&
                            !(v is String && v.isEmpty()) &&
                            !(v is Int && v == 0) &&
                            !(v is Float && v == 0f) &&
                            !(v is Boolean && v == false))) {
                // Keys are written unquoted and values go through quoteValue, so a=1 and b="x"
                // give {a:1,b:"x"}. isN separates entries with newlines instead of commas.
                ks.append(e.key).append(":").append(quoteValue(e.value))
                        .append(if (isN) "\n" else ",")
            }
        }
        if (ks.length > 1) {
            ks.delete(ks.length - 1, ks.length)
        }
        return if (dakuohao) "{$ks}" else ks.toString()
    }

    override fun toString(): String {
        return toString(true)
    }



    constructor(obj: LinkedHashMap<String, Any>) : this() {
        this.datas.putAll(obj)
    }

    constructor(eons: EONObj) : this() {
        this.datas.putAll(eons.datas)
    }

    constructor(str: String) : this() {
        var code2 = str
        // drop a leading byte order mark
        if (code2.startsWith("\ufeff"))
            code2 = code2.substring(1)
        val input = ANTLRInputStream(code2)
        val lexer = ConfigLexer(input)
        val tokens = CommonTokenStream(lexer)
        // The visitor is given this instance, where EONArray passes null. The visit's return value
        // is discarded.
        val visitor = EonTreeVisitor(this)
        val parser = JavaEscapeParser(tokens)
        visitor.visit(parser.prog())
    }

    companion object {
        fun unwrapDelimited(source: String, open: String, close: String): String {
            // Expects source to start with open and end with close. For example, <e2>a\</e2>b</e2>
            // with tags <e2> and </e2> yields a</e2>b, and a bare pair of tags yields "".
            if (source.length == open.length + close.length) {
                return ""
            }
            val inner = source.substring(open.length, source.length - close.length)
            return inner.replace("\\" + open, open).replace("\\" + close, close)
        }

        fun unquote(value: String, quote: String): String {
            if (value.length == quote.length) {
                return ""
            }
            val inner = value.substring(quote.length, value.length - quote.length)
            // Double-quoted text gets full Java unescaping from commons-lang. Other quotes only
            // lose the backslash before the quote, so 'it\'s' becomes it's.
            return if (quote == "\"") StringEscapeUtils.unescapeJava(inner)
            else inner.replace("\\" + quote, quote)
        }

        /**
         * The value that an EON value text stands for, read as the value of a one-entry object;
         * text that is no EON value, and any value that is no text, stays as it is.
         */
        fun parseValue(text: Any): Any = if (text !is String) text else try {
            // Falls back to the original text when no "v" entry results or when parsing throws.
            EONObj("{v:$text}")["v"] ?: text
        } catch (e: Exception) {
            text
        }

        fun quoteValue(t: Any): String {
            if (t is String) {
                // Strings are quoted after StringUtils.escapeJson. Everything else, nested EONObj
                // and EONArray included, writes its own toString.
                return "\"" + StringUtils.escapeJson(t) + "\""
            }
            return t.toString()
        }

        fun typeCode(optVal: Any): Int {
            return if (optVal is Int) {
                3
            } else if (optVal is String) {
                0
            } else if (optVal is Float) {
                4
            } else if (optVal is Boolean) {
                1
            } else if (optVal is EONObj) {
                7
            } else if (optVal is EonJs) {
                6
            } else if (optVal is EonE3) {
                5
            } else if (optVal is EONArray) {
                8
            } else if (optVal is ForVarObj) {
                9
            } else if (optVal is EonE2) {
                12
            } else {
                -1
            }
        }

        fun asString(t: Any): String {
            return if (t is Number) {
                t.toString()
            } else if (t is String) {
                t
            } else if (t is EonE3) {
                // The wrapper types give their raw value, so an EonE2 yields its text without the
                // <e2> tags that its toString adds.
                t.value
            } else if (t is EonJs) {
                t.value
            } else {
                if (t is EonE2) t.value else t.toString()
            }
        }

    }
}
