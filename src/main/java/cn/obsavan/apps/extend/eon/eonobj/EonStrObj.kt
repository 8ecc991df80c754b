/*
 * Holds object text and prints it in braces, unless it already starts with one.
 */
package cn.obsavan.apps.extend.eon.eonobj

import app.lexer.EonValue

class EonStrObj() : EonValue {
    var value: String = ""

    constructor(v: String) : this() {
        value = v
    }

    override fun toString(): String {
        if (value.startsWith("{"))return value
        return "{" + value + "}"
    }
}
