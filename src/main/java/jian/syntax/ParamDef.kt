/*
 * Describes a parameter with a name, a type that defaults to 通用, and nested subParams. Both
 * renderings add " : type" only when the type name is not 通用. pEex and toEex use the keys "name",
 * "ctype" and "pars".
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils

class ParamDef : Node2 {

    constructor()

    /**
     * The type string is wrapped in a new TypeNode.
     */
    constructor(name: String, type: String, notes: String = "") {
        paramName = name
        paramType = TypeNode(type)
        this.notes = notes
    }

    constructor(name: String,type: TypeNode, notes: String) {
        paramName = name
        paramType = type
        this.notes = notes
    }


    override fun toHtmlStr(): String {
        val out = StringBuilder()
        out.append(color("#C44193" , paramName))
        if (paramType.name != "通用") {
            out.append(" : ")
                .append(paramType.toHtmlStr())
        }
        return out.toString()
    }

    // 参数定义
    var paramName = ""
    var paramType: TypeNode = TypeNode("通用")
    var subParams = ArrayList<ParamDef>() // 子参数数组

    override fun toStr(level: Int, tabStr: String): String {
        val out = StringBuilder()
        out.append(paramName)
        // For name "a" with type 通用 the text is just "a"; any other type gives "a : " followed by
        // that type's own text.
        if (paramType.name != "通用") {
            out.append(" : ")
                .append(paramType.toStr(0))
        }
        return out.toString()
    }

    override fun pEex(obj: EONObj) {
        paramName = obj.getStr("name") ?: ""
        paramType = TypeNode("通用")
        // If "ctype" is missing, or does not parse to a TypeNode, the type stays 通用.
        obj.getStr("ctype")?.also {
            val b = JianNodeUtils.parseNode(it)
            if (b is TypeNode) {
                paramType = b
            }
        }
        subParams.clear()
        val l1 = obj.getArrayObj("pars")
        l1?.getDatas()?.forEach {
            if (it is String) {
                JianNodeUtils.parseNode(it)?.also {
                    if (it is ParamDef) {
                        subParams.add(it)
                    }
                }
            }
        }
    }

    override fun toEex(obj: EONObj) {
        obj.put("name" , paramName)
        obj.put("ctype" , paramType.toEx())
        val l1 = EONArray()
        subParams.forEach {
            l1.put(it.toEx())
        }
        // "pars" is written only when there is at least one sub-parameter. When it is absent, pEex
        // leaves subParams empty.
        if (l1.size() > 0) {
            obj.put("pars" , l1)
        }
    }
}
