/*
 * Collects items in order and prints them joined by dots, so items a, b and c print as a.b.c.
 */
package cn.obsavan.apps.extend.eon.eonobj

import app.lexer.EonValue

class GetLeiObj : EonValue {
    var ls : ArrayList<Any> = ArrayList()

    fun add(any: Any) {
        ls.add(any)
    }

    override fun toString(): String {
        var r = StringBuilder()
        ls.forEach {
            if (r.isNotEmpty()) r.append(".")
            r.append(it.toString())
        }
        return r.toString()
    }
}
