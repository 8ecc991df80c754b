/*
 * Pairs a name with any value and prints it as name:value through EONObj.quoteValue, with null
 * printed as an empty string.
 */
package cn.obsavan.apps.extend.eon.eonobj

import app.lexer.EonValue

class EonK2V() : EonValue {
    var name: String = ""
    var value: Any? = null

    constructor(name: String, v: Any?) : this() {
        this.name = name
        value = v
    }

    override fun toString(): String {
        var sb = StringBuilder()
        sb.append(name).append(':').append(EONObj.quoteValue(value ?: ""))
        return sb.toString()
    }
}
