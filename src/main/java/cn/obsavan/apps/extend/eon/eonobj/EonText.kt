/*
 * Holds a string that prints double-quoted, with its content escaped by StringUtils.escapeJson.
 */
package cn.obsavan.apps.extend.eon.eonobj

import app.lexer.EonValue
import cn.obsavan.toolutils.StringUtils

class EonText() : EonValue {
    var value: String = ""

    constructor(str: String) : this() {
        value = str
    }

    override fun toString(): String {
        return "\"" + StringUtils.escapeJson(value) + "\""
    }
}
