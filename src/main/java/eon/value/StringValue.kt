/*
 * String script value stored under the key value, printed as a quoted literal and coloured green
 * in HTML.
 */
package eon.value

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.toolutils.StringUtils
import jian.syntax.ScriptNode

class StringValue : ScriptNode, ScriptText {
    var value = ""
    constructor(value: String) {
        this.value = value
    }

    constructor()

    override fun pEex(obj: EONObj) {
        value = obj.getStr("value") ?: ""
    }

    override fun toEex(obj: EONObj) {
        obj["value"] = value
    }

    override fun toStr(lev: Int, tabStr: String): String {
        // The value goes through escapeJson before it is wrapped in double quotes, with tabStr as
        // the leading indent.
        return tabStr+"\"" + StringUtils.escapeJson(value) + "\""
    }

    override fun toHtmlStr(): String {
        return color("#009688", "\"" + StringUtils.escapeJson(value) + "\"")
    }

}
