/*
 * Wraps another node as a fallback, shown in HTML as a coloured 不规范命令 label with the node's type
 * name and in source text as its toEx form between <ex> tags. FunctionNode uses it for functions
 * with no name.
 */
package jian.syntax

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils

class UnknownCommandNode : Node2 {
    var node: Node2? = null

    constructor(txt: String){
        node = null
        // Blank text and parse failures both leave node null, which makes both renderings return
        // an empty string.
        if (txt.trim().isEmpty()) return
        try {
            node = JianNodeUtils.parseNode(txt)
        } catch (e: Exception) {
            e.printStackTrace()
            App.log("无法解析哟 $e",txt)
        }
    }

    constructor(node:Node2?){
        this.node = node
    }

    override fun pEex(obj: EONObj) {
        obj.getStr("项目").let{
            node = JianNodeUtils.parseNode(it ?: "")
        }
    }

    override fun toEex(obj: EONObj) {
        obj.put("项目",node?.toEx())
    }

    override fun toHtmlStr(): String {
        if(node == null) return ""
        val out = StringBuilder("不规范命令 ")
            .append(JianNodeUtils.typeNameOf(node!!))

        return color("#B00020",out.toString())
    }

    override fun toStr(depth: Int,tabStr:String): String {
        if(node == null) return ""
        val tab = tabStr
        // The tab string is not used here, so this text is never indented.
        val out =  StringBuilder().append("<ex>").append(node!!.toEx()).append("</ex>")
        return out.toString()
    }
}
