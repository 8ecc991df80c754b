/*
 * Numeric script value stored under 值, printed after the indent and coloured blue in HTML.
 */
package eon.value

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.toolutils.StringUtils
import jian.syntax.ScriptNode

class NumberValue : ScriptNode, ScriptText {
    var value: Any = 0

    constructor(value: Any) {
        // Non-number input is parsed from its text, and a dot decides the type: "3.5" becomes a
        // double and "42" an integer.
        if(value !is Number) {
            val s = value.toString()
            this.value = if(s.contains(".")) {
                StringUtils.toDouble(s)
            }else StringUtils.toInt(s)
        }else this.value = value
    }

    constructor()

    override fun pEex(obj: EONObj) {
        value = obj.getStr("值") ?: ""
    }

    override fun toEex(obj: EONObj) {
        obj["值"] = value
    }

    override fun toStr(lev: Int, tabStr: String): String {
        return tabStr + value
    }

    override fun toHtmlStr(): String {
        return color("#3385ff", value.toString())
    }

}
