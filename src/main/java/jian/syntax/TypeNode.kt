/*
 * Names a type with optional type arguments and renders it as name<arg,arg>. The EON methods are
 * empty, so other nodes store it through its text form.
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils
import cn.obsavan.toolutils.StringUtils
import eon.node.ContainerNode
import eon.node.TypeRef

class TypeNode : Node2 {
    var info: ContainerNode? = null
    var name: String = ""
    var typeArgs: ArrayList<TypeNode> = ArrayList()

    constructor()

    constructor(str: String) {
        // Text after the first < is dropped, so List<Int> gives the name List with no type
        // arguments, and in that case the name is not trimmed.
        name = if (str.contains("<")) {
            StringUtils.substringBeforeFirst(str, "<")!!
        } else {
            str.trim()
        }
    }

    constructor(alias:String,obj: TypeRef) {
        name = if(alias.isEmpty()) obj.name else alias
        // Each argument goes through the string constructor, so any arguments nested inside it are
        // dropped the same way.
        obj.typeArgs?.forEach {
            typeArgs.add(TypeNode(it))
        }
    }

    override fun pEex(obj: EONObj) {
    }

    override fun toEex(obj: EONObj) {
    }

    override fun toHtmlStr(): String {
        return toStr(0)
    }
    override fun toStr(depth: Int,tabStr:String): String {
        val tab = tabStr
        val out =  StringBuilder()
        out.append(name)
        if(typeArgs.size > 0) {
            out.append("<")
            .append(JianNodeUtils.joinStr(typeArgs, ","))
            .append(">")
        }
        return out.toString()
    }

    override fun toString(): String {
        return toStr(0)
    }
}
