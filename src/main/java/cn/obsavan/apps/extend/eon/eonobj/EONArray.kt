/*
 * Keeps an ordered list of non-null values and serves both Kotlin callers and script calls. Script
 * calls reach runFun as an E3Call whose name picks a branch, and names with no branch and no
 * arguments fall through to gPar for read-only properties. The text constructor fills the list
 * from a parsed list literal, and toString writes it back in bracketed, comma-separated form with
 * strings quoted by EONObj.quoteValue.
 */
package cn.obsavan.apps.extend.eon.eonobj

import cn.obsavan.apps.extend.e3.app.E3Call
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.eon.EonTreeVisitor
import app.lexer.ConfigLexer
import app.lexer.EonValue
import app.lexer.JavaEscapeParser
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream
import eon.value.ScriptText
import eon.value.StringValue
import java.util.concurrent.CopyOnWriteArrayList

class EONArray() : EonValue, ScriptText {
    /**
     * The JVM getter is renamed to datas() so it does not clash with the explicit getDatas(), and
     * both return the same list. CopyOnWriteArrayList iterators work on a snapshot, so the loops
     * in toString and join do not throw if the list changes meanwhile.
     */
    @get:JvmName("datas")
    var datas: CopyOnWriteArrayList<Any> = CopyOnWriteArrayList()
    fun getDatas() = datas

    /**
     * Null is dropped rather than stored, so the list never holds null. Returns this for chaining.
     */
    fun put(v: Any?): EONArray {
        if (v != null) {
            this.datas.add(v)
        }
        return this
    }

    operator fun get(i: Int): Any {
        if (i < 0 || i >= this.datas.size) {
            throw E3Exception(-1, "超出数组成员量 " + this.datas.size + " , 目标成员位置 " + i)
        }
        return this.datas[i]
    }

    @Throws(E3Exception::class)
    fun runFun(fn: E3Call): Any? {
        when (fn.name) {
            "取", "读" -> {
                val arg = fn.getSingleArg()
                // A non-Int argument skips this branch and reaches the final return, which yields
                // null for this name.
                if (arg is Int) {
                    val index: Int = arg
                    try {
                        return this.datas[index]
                    } catch (e: IndexOutOfBoundsException) {
                        throw E3Exception(-1, "欲取成员 " + index + " 超出数组成员数 " + this.datas.size)
                    }
                }
            }
            "加入" -> {
                for (arg2 in fn.args) {
                    put(arg2)
                }
                return true
            }
            "删除" -> {
                // Only a single Int argument deletes. Any other argument shape, or an index
                // outside 0 until size, returns false and changes nothing.
                if (fn.args.size == 1) {
                    val obj4 = fn.args[0]
                    if (obj4 is Int) {
                        return del(obj4)
                    }
                }
                return false
            }
            "插入" -> {
                // The position must lie in 0..size, as List.add(index, value) requires. For
                // example, on [x, y] the arguments (1, a, b) give [x, a, b, y]. True comes back
                // even when nothing was inserted.
                if (fn.args.size > 1) {
                    val obj5 = fn.args[0]
                    if (obj5 is Int) {
                        var index2: Int = obj5
                        // the first argument is the position, the rest are inserted from there
                        for (obj6 in fn.args.subList(1, fn.args.size)) {
                            this.datas.add(index2, obj6)
                            index2++
                        }
                    }
                }
                return true
            }
            "清空" -> {
                this.datas.clear()
                return true
            }
            "join", "合并" -> {
                // More than one argument returns null. A separator that is neither String nor
                // StringValue counts as empty.
                if (fn.args.size > 1) {
                    return null
                }
                var separator: String? = null
                if (fn.args.size == 1) {
                    val arg3 = fn.getSingleArg()
                    if (arg3 is String) {
                        separator = arg3
                    } else if (arg3 is StringValue) {
                        separator = arg3.value
                    }
                }
                val sep: String = separator ?: ""
                var str = ""
                for (obj8 in this.datas) {
                    str = str + obj8 + sep
                }
                if (this.datas.size > 0) {
                    // Each element left a separator behind it, and the last one is cut off. For
                    // example, [1, 2] with "," builds "1,2," and returns "1,2", while an empty
                    // list returns "".
                    str = str.substring(0, str.length - sep.length)
                }
                return str
            }
        }
        // Unhandled names with no arguments are read as properties through gPar; with arguments
        // they give null.
        return if (fn.args.size == 0) gPar(fn.name) else null
    }

    override fun toString(): String {
        val ks = StringBuilder("[")
        for (obj in this.datas) {
            ks.append(EONObj.quoteValue(obj)).append(",")
        }
        if (this.datas.size > 0) {
            ks.delete(ks.length - 1, ks.length)
        }
        return ks.append("]").toString()
    }

    override fun def(newValue: Any) {
        // Only a List replaces the contents, with nulls filtered out; any other value leaves the
        // array as it was.
        if (newValue is List<*>) {
            this.datas.clear()
            this.datas.addAll(newValue.filterNotNull())
        }
    }

    fun size(): Int {
        return this.datas.size
    }

    fun gPar(str: String): Any? {
        when (str) {
            "到文本" -> return toString()
            "成员数" -> return this.datas.size
            "项目数" -> return this.datas.size
        }
        return null
    }

    fun del(i: Int): Boolean {
        if (i < 0 || i >= this.datas.size) {
            return false
        }
        this.datas.removeAt(i)
        return true
    }

    constructor(str: String) : this() {
        val input = ANTLRInputStream(str)
        val lexer = ConfigLexer(input)
        val tokens = CommonTokenStream(lexer)
        val visitor = EonTreeVisitor(null)
        val parser = JavaEscapeParser(tokens)
        // Only the BooleanContext children of the parsed list are visited, one value each. The
        // visitor gets no target object, and put drops null results.
        val elements = parser.parseList().getRuleContexts(JavaEscapeParser.BooleanContext::class.java)
        for (op in elements) {
            put(visitor.visit(op))
        }
    }

}
