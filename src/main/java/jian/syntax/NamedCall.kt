/*
 * Holds a call node made of a name, argument nodes and an optional type node. pEex reads "name",
 * "ctype" and "pars" from an EONObj and parses the nested strings with JianNodeUtils.parseNode.
 * toEex writes those keys back, leaving out "pars" when there are no arguments and "ctype" when no
 * type is set. toHtmlStr and toStr render "name(arg,arg)".
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils

class NamedCall: Node2() {

    var type: TypeNode?=null
    var name = ""
    var params = arrayListOf<Node2>()
    override fun pEex(obj: EONObj) {
        // Fields are reset before reading so that absent or unparsable keys do not keep values
        // from a previous load.
        type = null
        obj.getStr("ctype")?.let { (JianNodeUtils.parseNode(it) as?TypeNode)?.let { t -> type = t } }
        name = obj.getStr("name") ?: ""

        params.clear()
        // Entries that are not strings or do not parse to a Node2 are dropped, so params can be
        // shorter than the stored array.
        obj.getArrayObj("pars")?.datas?.forEach {
           (it as? String)?.let { s -> (JianNodeUtils.parseNode(s) as? Node2)?.let { it1 -> params.add(it1) } }
        }
    }
    override fun toEex(obj: EONObj) {
        obj.put("name", name)
        if(params.size>0) {
            val pars = EONArray()
            params.forEach {p->
                pars.put(p.toEx())
            }
            obj.put("pars", pars)
        }
        type?.let {
            obj.put("ctype", it.toEx())
        }
    }
    override fun toHtmlStr(): String {
        // An empty name hides the whole call, arguments included; a name made only of spaces still
        // renders here, unlike in toStr.
        if(name.isEmpty()) return ""
        val sb = StringBuilder("<font color='#0087C5'>")
        sb.append(name).append("</font>")
        sb.append("(")
        params.forEach {p->
            sb.append(p.toHtmlStr()).append(",")
        }

        // With name f and args x and y this yields "<font color='#0087C5'>f</font>(x,y)".
        if(sb.endsWith(",")) sb.deleteCharAt(sb.length -1)
        sb.append(")")
        return sb.toString()
    }

    override fun toStr(tab: Int, tabStr: String): String {
        // A blank or whitespace-only name yields only the indentation.
        if(name.trim().isEmpty()) return tabStr
        val sb = StringBuilder(tabStr)
        sb.append(name)
        sb.append("(")
        params.forEach {p->
            sb.append(p.toStr(0)).append(",")
        }
        if(sb.endsWith(",")) sb.deleteCharAt(sb.length-1)
        sb.append(")")
        return sb.toString()
    }
}
