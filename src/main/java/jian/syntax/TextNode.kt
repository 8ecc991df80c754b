/*
 * Holds literal text that is output as is, with only the indent prepended in source form; the "+"
 * default is always replaced by the constructor value.
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONObj

class TextNode(value: String): Node2() {
    var text = "+"
    init {
        text = value
    }

    override fun pEex(obj: EONObj) {
        text = obj.getStr("value") ?: ""
    }

    override fun toEex(obj: EONObj) {
        obj["value"] = text
    }

    override fun toHtmlStr(): String {
        return text
    }

    override fun toStr(lvl: Int, tabStr: String): String {
        return tabStr+text
    }
}
