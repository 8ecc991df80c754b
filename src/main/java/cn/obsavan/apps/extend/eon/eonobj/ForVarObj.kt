/*
 * Pairs a value v with a child array that add creates on first use.
 */
package cn.obsavan.apps.extend.eon.eonobj

import app.lexer.EonValue

class ForVarObj : EonValue {
    var chile: EONArray? = null
    var v: Any? = null

    fun add(a: Any) {
        if (chile == null) {
            chile = EONArray()
        }
        chile!!.put(a)
    }

    override fun toString(): String {
        // Prints empty until v is set and add has run once.
        if (v == null || chile == null) return ""
        return "/" + EONObj.quoteValue(v ?: EonE3()) + "/" + chile!!
    }
}
