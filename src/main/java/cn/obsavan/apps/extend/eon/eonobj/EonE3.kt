/*
 * Wraps a string value that prints between single quotes, with quotes inside escaped by
 * StringUtils.escapeDelimiter.
 */
package cn.obsavan.apps.extend.eon.eonobj

import app.lexer.EonValue
import cn.obsavan.toolutils.StringUtils

class EonE3() : EonValue {
    var value: String = ""

    constructor(str: String) : this() {
        value = str
    }

    override fun toString(): String {
        return "'" + StringUtils.escapeDelimiter(value, "'") + "'"
    }
}
