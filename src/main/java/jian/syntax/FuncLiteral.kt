/*
 * Holds a function literal node made of a parameter list and an optional block body. pEex rebuilds
 * it from an EONObj by parsing the "stat" string and each "pars" string through
 * JianNodeUtils.parseNode, and it keeps only results of the expected type. toEex writes the same
 * keys back. toHtmlStr and toStr both render the node as "(params){body}".
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils

class FuncLiteral: Node2() {

    var statement: BlockNode? = null
    var pars = arrayListOf<ParamDef>()
    override fun gErrotTips(): String? {
        return null
    }

    override fun pEex(obj: EONObj) {
        // Both fields are reset first, so a missing or mistyped entry leaves the node empty rather
        // than keeping values from an earlier load.
        statement = null
        (JianNodeUtils.parseNode(obj.getStr("stat") ?: "") as?BlockNode)?.let { statement=it  }
        pars.clear()
        // Array entries that are not strings, or that do not parse to a ParamDef, are dropped
        // without notice.
        obj.getArrayObj("pars")?.datas?.forEach {
            (it as? String)?.let { s -> (JianNodeUtils.parseNode(s) as? ParamDef)?.let { it1 -> pars.add(it1) } }
        }

    }

    override fun toEex(obj: EONObj) {
        val pars = EONArray()
        this.pars.forEach {
            pars.put(it.toEx())
        }
        obj.put("pars", pars)
        // "stat" is written only when a body exists.
        statement?.let { obj.put("stat", it.toEx()) }
    }
    override fun toHtmlStr(): String {
        val s = StringBuilder("(")
        pars.forEach {p->
            s.append(color("#C44193",p.toHtmlStr()))
            s.append(",")
        }
        // Drops the trailing separator: params a and b give "(a,b," trimmed to "(a,b", and with no
        // params nothing is removed.
        if(s.endsWith(",")) s.deleteCharAt(s.length - 1)
        // The body is shown only as "...", so two params with a body render as "(a,b){ ... }" and
        // without a body as "(a,b){   }".
        s.append("){ ").append(if (statement != null) "..." else " ").append(" }")
        return s.toString()
    }

    override fun toStr(tab: Int, tabStr: String): String {
        val sb = StringBuilder()
        sb.append(tabStr)
        sb.append("(")
        pars.forEach { par->
            sb.append(par.toStr(0))
            sb.append(",")
        }
        if(sb.endsWith(",")) {
            sb.deleteCharAt(sb.length-1)
        }
        // The body is rendered one tab level deeper, and tabStr is appended before the closing
        // brace so that it lines up with the opening line.
        sb.append(")").append("{\n").append(statement?.toStr(tab + 1) ?: "").append(tabStr).append("}")
        return sb.toString()
    }
}
