/*
 * Keeps a raw layout string under the 布局 key. HTML shows it as coloured text, and source text puts
 * it unescaped between <布局> tags.
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONObj

class LayoutNode : Node2 {
    var layout = ""

    constructor()

    constructor(layout:String){
        this.layout = layout
    }

    override fun pEex(obj: EONObj) {
        this.layout = obj.getStr("布局") ?: ""
    }

    override fun toEex(obj: EONObj) {
        obj.put("布局", this.layout)
    }

    override fun toHtmlStr(): String {
        return color("#dd001b",layout)
    }

    /**
     * The tab string is the only prefix; depth is not used.
     */
    override fun toStr(depth: Int,tabStr:String): String {
        val tab = tabStr
        val out =
            StringBuilder(tab)
                .append("<布局>")
                .append(layout)
                .append("</布局>")
        return out.toString()
    }
}
