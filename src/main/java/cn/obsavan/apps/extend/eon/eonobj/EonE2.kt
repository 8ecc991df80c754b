/*
 * Holds a text value whose toString wraps it in <e2> tags, escaped by StringUtils.escapeDelimiter
 * against the closing tag.
 */
package cn.obsavan.apps.extend.eon.eonobj

import cn.obsavan.toolutils.StringUtils
import app.lexer.EonValue

class EonE2 : EonValue {
    var value: String = ""
    constructor(): super()
    constructor(str: String): super() {
        this.value = str
    }
    override fun toString(): String {
        return "<e2>${StringUtils.escapeDelimiter(value, "</e2>")}</e2>"
    }
}
