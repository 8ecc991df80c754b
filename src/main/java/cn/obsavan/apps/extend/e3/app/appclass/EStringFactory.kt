/*
 * Runs a named text operation by reflection. It tries the funs wrapper of extra text helpers
 * first, then the String class itself. invokeMethod maps arguments to parameter types the same way
 * NativeFunction's invoker does, but it adds no leading run-data argument.
 */
package cn.obsavan.apps.extend.e3.app.appclass

import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Call
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.toolutils.StringUtils

import java.util.Locale

class EStringFactory {

    /**
     * With no arguments the lookup uses the name alone. A null result becomes an empty string.
     */
    fun invokeMethod(str: Any, e: E3Call): Any {

        val types = arrayListOf<Class<*>>()

        val nt = arrayListOf<Any>()

        for (o in e.args) {
            types.add(when (o) {
                is Boolean -> java.lang.Boolean.TYPE
                is String -> String::class.java
                is Int, is Long -> Integer.TYPE
                is Double -> java.lang.Double.TYPE
                is Float -> java.lang.Float.TYPE
                else -> o.javaClass
            })
            // Longs are narrowed to int to match the Integer.TYPE entry added above.
            nt.add(if (o is Long) o.toInt() else o)
        }

        if (types.isEmpty()) {
            val md = str::class.java
                    .getDeclaredMethod(e.name)
            val s = md.invoke(str)
            return s ?: ""
        }

        // getDeclaredMethod sees only methods declared on the receiver's own class, and only with
        // exactly these parameter types.
        val md = str::class.java
                .getDeclaredMethod(e.name, *types.toTypedArray())
        val s = md.invoke(str, *nt.toTypedArray())
        return s ?: ""
    }

    /**
     * Any failure on the wrapper falls through to the String attempt. There, only an E3Exception
     * escapes, and any other failure becomes an E3Exception with code -1.
     */
    fun evaluate(str: String, f: E3Call): Any {
        try {
            //如果拥有对象方法，则返回对象方法
            return invokeMethod(funs(str), f)
        }catch (e: Exception) {
        }
        try {
            //否则返回字符串方法
            return invokeMethod(str, f)
        }catch (e: E3Exception) {
            throw e
        }catch (e: Exception) {
        }
        throw E3Exception(-1, "")
    }

    class funs(val str: String) {

        //左边
        fun 取左边(lenght: Int): String {
            val s = StringUtils.leftOf(str, lenght)
            return s ?: ""
        }

        //右边
        fun 取右边(lenght: Int): String {
            // A string shorter than the length gives an empty result: "abc" with 5 gives "", and
            // with 2 gives "bc".
            val s = if (str.length < lenght) null
            else str.substring(str.length - lenght)
            return s ?: ""
        }

        // 寻找文本
        fun 寻找文本(
                寻找文本: String,
                起始位置: Int,
                区分大小写: Boolean
        ): Int {
            // The flag is negated because indexOf takes ignoreCase. A start index past the end
            // returns -1.
            return str.indexOf(寻找文本, 起始位置, !区分大小写)
        }

        fun 取文本(
                start: Int,
                end: Int
        ): String {
            // end is exclusive. Out-of-range indices throw, and evaluate reports that as its
            // generic E3Exception.
            return str.substring(start, end)
        }

        fun 到整数(): Int {
            return StringUtils.toInt(str)
        }

        fun 到小数(): Double {
            return StringUtils.toDouble(str)
        }

        fun 删首空(): String {
            return str.trimStart()
        }

        fun 删尾空(): String {
            return str.trimEnd()
        }

        fun 删首尾空(): String {
            return str.trim()
        }

        fun 删全部空(): String {
            // Only space characters are removed; tabs and newlines stay.
            return str.replace(" ", "")
        }

        fun 到大写(): String {
            return str.toUpperCase(Locale.getDefault())
        }

        fun 到小写(): String {
            return str.toLowerCase(Locale.getDefault())
        }

        fun 比较(
                欲比较文本: String,
                无视大小写: Boolean): Boolean {
            return str.equals(欲比较文本, 无视大小写)
        }

        fun 长度(): Int {
            return str.length
        }

        fun 分割文本(
                l: String): EONArray {
            val array = EONArray()
            // Splitting on the literal delimiter keeps empty pieces: "a,b," split on "," gives a,
            // b and an empty string.
            array.datas.addAll(str.split(l))
            return array
        }

        fun 替换文本(
                l1: String,
                l2: String
        ) : String {
            return str.replace(l1, l2)
        }
    }
}
