package cn.obsavan.apps.extend.eon.eonobj

import app.lexer.EonValue
import cn.obsavan.toolutils.StringUtils

class EonJs() : EonValue {
    var value: String = ""

    constructor(str: String) : this() {
        value = str
    }

    /**
     * The value sits between <js> and </js>, with the closing tag escaped inside it.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("<js>").append(StringUtils.escapeDelimiter(value, "</js>")).append("</js>")
        return sb.toString()
    }
}
