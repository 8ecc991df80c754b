/*
 * Describes a named function with parameters, an optional return type and an optional block body.
 * Each part is a child node that JianNodeUtils.parseNode rebuilds from strings in the EON form and
 * toEx writes back. HTML shows only the name and parameters, while source text adds the body one
 * depth deeper. A function with no name is rendered through UnknownCommandNode and reported by
 * gErrotTips.
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils

class FunctionNode : Node2() {
    var body: BlockNode? = null
    var returnType: TypeNode? = null
    var name: String = ""
    var params: ArrayList<ParamDef> = ArrayList()

    override fun pEex(obj: EONObj) {
        // Body and return type are reset before parsing, so a missing or mistyped entry does not
        // leave values from an earlier call.
        this.body = null
        obj.getStr("stat").let{
            val node2 = JianNodeUtils.parseNode(it ?: "")
            if(node2 is BlockNode)
                body = node2
        }
        // Only string entries that parse to a ParamDef are kept. Any other entry is skipped
        // without notice.
        params.clear()
        obj.getArrayObj("pars")?.datas?.let {
            it.forEach { value ->
                if(value is String){
                    val node2 = JianNodeUtils.parseNode(value)
                    if(node2 is ParamDef){
                        params.add(node2)
                    }
                }
            }
        }
        name = obj.getStr("name")?: ""
        this.returnType = null
        obj.getStr("ctype")?.let {
            val node2 = JianNodeUtils.parseNode(it)
            if(node2 is TypeNode){
                this.returnType = node2
            }
        }
    }

    override fun toEex(obj: EONObj) {
        obj.put("name", name)
        returnType?.let {
            obj.put("ctype", it.toEx())
        }
        val array = EONArray()
        params.forEach {
            array.put(it.toEx())
        }
        // The parameter array is written even when empty, while return type and body are left out
        // when null.
        obj.put("pars", array)
        body?.let {
            obj.put("stat", it.toEx())
        }
    }

    override fun toHtmlStr(): String {
        if (name.isEmpty()) return ""
        val out = StringBuilder()
        out.append(color("#0031B4","功能"))
        out.append(" ")
        out.append("<font color='#0087C5'>")
            .append(name).append("</font>").append("(")
        params.forEach {
            out.append(color("#C44193", it.toHtmlStr()))
            out.append(",")
        }

        // Each parameter is followed by a comma, so the last comma is removed: parameters a and b
        // give a,b. With no parameters the text ends in ( and nothing is deleted.
        if(out.endsWith(",")) {
            out.deleteCharAt(out.length - 1)
        }
        out.append(")")

        return out.toString()
    }
    override fun toStr(depth: Int,tabStr:String): String {
        val tab = tabStr

        val out = StringBuilder(tab)
        if (name.isEmpty()) return UnknownCommandNode(this).toStr(depth)
        out.append("功能 $name(")
        params.forEach {
            out.append(it.toStr(0))
                .append(",")
        }

        if(out.endsWith(",")) {
            out.deleteCharAt(out.length - 1)
        }

        out.append(")")
        // Only the type's name is used, so type arguments of the return type do not appear after
        // the colon.
        val returnType1 = returnType?.name
        if(!returnType1.isNullOrEmpty()){
            out.append(":").append(returnType1)
        }
        out.append("{\n")
            .append(body?.toStr(depth + 1) ?: "")
            .append(tab).append("}")
        return out.toString()
    }

    override fun gErrotTips(): String? {
        if (name.isEmpty()) {
            return "功能名不可为空"
        }
        return null
    }
}
