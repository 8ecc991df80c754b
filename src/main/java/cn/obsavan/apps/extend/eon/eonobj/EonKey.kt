/*
 * Holds a bare string that prints exactly as stored, without quoting.
 */
package cn.obsavan.apps.extend.eon.eonobj

import app.lexer.EonValue

class EonKey(str: String = "") : EonValue {
    var value: String = str

    override fun toString(): String {
        return value
    }
}
