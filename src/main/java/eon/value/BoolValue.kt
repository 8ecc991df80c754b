/*
 * Boolean script value that is read and written under the key 值 and prints as 真 or 假.
 */
package eon.value

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import jian.syntax.ScriptNode

class BoolValue : ScriptNode {
    var value = false
    constructor()
    constructor(value: Boolean, notes: String = "") {
        this.value = value
    }

    // 接受 "真"、"是" 或不区分大小写的 "true"
    constructor(b: String, notes: String = "") {
        // Any other text, including 假, gives false.
        if(b == "真" || b == "是" || b.equals("true", ignoreCase = true)) {
            value = true
        } else value= false
    }

    override fun pEex(obj: EONObj) {
        // A missing 值 entry gives false.
        value = obj.getBoolear("值") ?: false
    }

    override fun toEex(obj: EONObj) {
        obj["值"] = value
    }

    override fun toStr(lev: Int, tabStr: String): String {
        return if(value)"真"
        else "假"
    }

    /**
     * Colours the plain text form blue, so true renders as a blue 真.
     */
    override fun toHtmlStr(): String {
        return "<font color='#3385ff'>" + toStr(0) + "</font>"
    }
}
