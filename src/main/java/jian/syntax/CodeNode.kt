/*
 * Holds a piece of code text with an optional kind: kinds "e2" and "js" are wrapped in matching
 * tags, and any other kind is written as the bare text. The EON form stores only the toStr(0)
 * string, under 值.
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.toolutils.StringUtils

class CodeNode : Node2 {
    var kind = ""
    var text = ""

    constructor()

    constructor(codeStr:String){
        text = codeStr
    }

    constructor(kind:String, codeStr:String, notes:String = "") {
        this.kind = kind
        text = codeStr
    }

    override fun pEex(obj: EONObj) {
        // The helper is built with the one-argument constructor, so kind ends up empty and any
        // tags in the stored string stay inside text.
        val h = CodeNode(obj.getStr("值") ?: "")
        this.kind = h.kind
        this.text = h.text
    }

    override fun toEex(obj: EONObj) {
        obj.put("值", toStr(0))
    }

    override fun toHtmlStr(): String {
        var t = ""
        var clr : String
        if(kind.isEmpty()) {
            t = toStr(0)
            if(t.trim().isEmpty()) return t
            clr = "#3385ff"
        } else {
            t = toStr(0)
            // long embedded code is shortened for display
            if(t.length > 55) t = t.substring(0,50)+"..."
            if(t.trim().isEmpty()) return t
            clr = "#dd001b"
        }
        return StringBuilder()
            .append("<font color='")
            .append(clr)
            .append("'>")
            .append(t)
            .append("</font>")
            .toString()
    }

    override fun toStr(depth: Int,tabStr:String): String {
        val tab = tabStr
        val out =  when(kind) {
            "e2" -> {
                 // The text is passed to StringUtils.escapeDelimiter together with its own closing
                 // tag before it is wrapped; the js branch does the same with its tag.
                 StringBuilder(tab)
                     .append("<e2>")
                     .append(StringUtils.escapeDelimiter(text,"</e2>"))
                     .append("</e2>")
            }
            "js" -> {
                 StringBuilder(tab)
                     .append("<js>")
                     .append(StringUtils.escapeDelimiter(text,"</js>"))
                     .append("</js>")
            }
            else -> {
                StringBuilder(tab)
                    .append(text)
            }
        }
        return out.toString()
    }
}
