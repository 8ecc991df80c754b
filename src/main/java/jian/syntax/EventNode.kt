/*
 * Models an event definition with a name, a parameter list and a BlockNode body, loaded from and
 * saved to the EON fields "name", "pars" and "stat". Both text renderings print nothing while the
 * name is empty, and the source form puts the body one level deeper than the header.
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils

class EventNode(): Node2() {
    var retType: TypeNode?= null
    var body: BlockNode?= null
    var name: String = ""
    var pars = ArrayList<ParamDef>()

    override fun pEex(obj: EONObj) {
        // Resetting first means the body ends up null unless "stat" parses to a BlockNode.
        body = null
        (JianNodeUtils.parseNode(obj.getStr("stat") ?: "") as? BlockNode)?.also {
            body = it
        }
        // Entries that do not parse to a ParamDef are dropped.
        pars.clear()
        obj.getArrayObj("pars")?.also { arr->
            arr.getDatas()?.forEach {
                if(it is String) {
                    (JianNodeUtils.parseNode(it) as? ParamDef)?.also {
                        pars.add(it)
                    }
                }
            }
        }
        name = obj.getStr("name") ?: ""
    }

    override fun toEex(obj: EONObj) {
        EONArray().also {  arr->
            pars.forEach {
                arr.put(it.toEx())
            }
            // Unlike the body, "pars" is written even when the list is empty.
            obj["pars"] = arr
        }
        body?.also {
            obj["stat"] = it.toEx()
        }
        obj["name"] = name
    }

    override fun toHtmlStr(): String {
        if(name.isEmpty()) return ""
        return buildString {
            append(color("#0031B4","事件"))
            append(" ")
            append(buildString {
                append("<font color='#0087C5'>")
                append(name)
                append("</font>")
                append("(")
                pars.forEach {
                    append(it.toHtmlStr())
                    append(",")
                }
                // Drops the comma left after the last parameter, so parameters a and b give "a,b";
                // with no parameters the text ends in "(" and nothing is removed.
                if(endsWith(","))
                    deleteCharAt(length-1)
                append(")")
            })
        }
    }

    override fun toStr(lvl: Int, tabStr: String): String {
        if(name.isEmpty()) return ""
        return buildString {
            append(tabStr)
            append("事件 ")
            append(name)
            append("(")
            pars.forEach {
                append(it.toStr(0))
                append(",")
            }
            if(endsWith(","))
                deleteCharAt(length-1)
            append("){\n")
            // The body is rendered at lvl+1 and each of its lines ends with a newline, so the
            // closing brace starts its own line at the header's indent.
            append(body?.toStr(lvl+1) ?: "")
            append(tabStr)
            append("}")
        }
    }
}
