/*
 * Models a range loop: a left bound and an optional right bound joined by separator, a loop
 * variable and an optional body. toStr prints 循环(left separator right){loopVar -> body}, and
 * toHtmlStr prints the same header without the body. Both fall back to UnknownCommandNode when
 * left is null.
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils

class RangeLoop : Node2() {

    var separator = ".."

    var left : Node2? = null
    var right : Node2? = null
    var loopVar = "it"
    var body : BlockNode? = null



    override fun pEex(obj: EONObj) {
        // A missing "type" sets the separator to an empty string rather than the ".." default.
        separator = obj.getStr("type") ?: ""
        left = JianNodeUtils.parseNode(obj.getStr("left"))
        right = JianNodeUtils.parseNode(obj.getStr("right"))
        loopVar = obj.getStr("par") ?: "it"
        body = null
        val b = JianNodeUtils.parseNode(obj.getStr("stat") ?: "")
        if (b is BlockNode) {
            body = b
        }
    }

    /**
     * Null bounds and a null body are left out, while "type" and "par" are always written.
     */
    override fun toEex(obj: EONObj) {
        obj.put("type" , separator)
        left?.also { obj.put("left" , it.toEx()) }
        right?.also { obj.put("right" , it.toEx()) }
        obj.put("par" , loopVar)
        body?.also { obj.put("stat" , it.toEx()) }
    }

    override fun toHtmlStr(): String {
        val out = StringBuilder()
        if (left == null) {
            return UnknownCommandNode(this).toHtmlStr()
        }
        out.append(color("#0087C5" , "循环"))
        out.append("""(${left!!.toStr(0)}""")
        right?.also {
            out.append(" ").append(separator)
                .append(" ").append(it.toStr(0))
        }
        out.append("){$loopVar -> ")
            .append("}")
        return out.toString()
    }

    override fun toStr(level: Int, tabStr: String): String {
        val out = StringBuilder()

        if (left == null) {
            return UnknownCommandNode(this).toStr(level = level)
        }

        // With left 1, right 10, separator ".." and loopVar "i", the header is 循环(1 .. 10){i -> .
        // Without a right bound, only the left value appears and no separator is printed.
        out.append(tabStr).append("循环(${left!!.toStr(0)}")
        right?.also {
            out.append(" ").append(separator)
                .append(" ").append(it.toStr(0))
        }

        out.append("){$loopVar -> \n")
            .append(body?.toStr(level + 1) ?: "")
            .append(tabStr).append("}")
        return out.toString()
    }


}
