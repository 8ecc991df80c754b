/*
 * Models a 判断 statement. conditions[0] is the tested value, each later condition is a case paired
 * with bodies[i - 1], and a body at index conditions.size - 1 is the 否则 branch. pEex and toEex
 * keep both lists in order under "ifxs" and "stats", so the pairing survives a round trip.
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils
import eon.value.BoolValue

// 判断语句节点
class CondChain : Node2() {
    var conditions = ArrayList<Node2>() // 条件表达式列表
    var bodies = ArrayList<BlockNode>() // 对应代码块

    override fun toStr(level: Int, tabStr: String): String {
        val out = StringBuilder()
        // An empty chain gets a literal true subject added to conditions itself, so calling toStr
        // changes the node.
        if (conditions.size == 0) {
            conditions.add(BoolValue(true))
        }
        out.append(tabStr).append("判断(").append(conditions[0].toStr(0)).append("){\n")
        val ntab = getLevelPos(level + 1)
        // With conditions [x, 1, 2] and bodies [a, b, c], this loop prints "1 : a" and "2 : b",
        // and c is left for the 否则 line below.
        for (i in 1 until conditions.size) {
            out.append(ntab)
            out.append(conditions[i].toStr(0).trim())
            out.append(" : ")
            val body = bodies[i - 1]
            // A body of zero or one line is printed inline after the colon. Longer bodies go in
            // braces at level + 1, closed at the case indentation.
            if (body.lines.size <= 1) {
                out.append(body.toStr(0))
            } else {
                out.append("{\n")
                out.append(body.toStr(level + 1))
                out.append("\n").append(ntab)
                out.append("}")
            }
            out.append("\n")
        }
        // The else body is read at index conditions.size - 1, and only when bodies are at least
        // as many as conditions.
        if (bodies.size >= conditions.size) {
            val l2 = bodies[conditions.size - 1]
            // An empty else body prints nothing, so no bare 否则 appears.
            if (l2.lines.size > 0) {
                out.append("否则").append(" : ")
                if (l2.lines.size == 1) {
                    out.append(l2.toStr(0))
                } else {
                    out.append("{\n")
                    out.append(l2.toStr(level + 1))
                    out.append("\n").append(ntab)
                    out.append("}")
                }
            }
        }
        out.append(tabStr).append("}")
        return out.toString()
    }

    override fun pEex(obj: EONObj) {
        conditions.clear()
        bodies.clear()
        // Entries that are not strings, or that do not parse, are dropped, so later conditions
        // move down an index.
        val l1 = obj.getArrayObj("ifxs")
        l1?.getDatas()?.forEach {
            if (it is String) {
                JianNodeUtils.parseNode(it)?.also {
                    conditions.add(it)
                }
            }
        }
        val l2 = obj.getArrayObj("stats")
        l2?.getDatas()?.forEach {
            if (it is String) {
                JianNodeUtils.parseNode(it)?.takeIf { it is BlockNode }?.also {
                    bodies.add(it as BlockNode)
                }
            }
        }
    }

    override fun toEex(obj: EONObj) {
        val l1 = EONArray()
        conditions.forEach {
            l1.put(it.toEx())
        }
        obj.put("ifxs", l1)

        val l2 = EONArray()
        bodies.forEach {
            l2.put(it.toEx())
        }
        obj.put("stats", l2)
    }

    override fun toHtmlStr(): String {
        val out = StringBuilder()

        // Bodies are not shown here; each condition becomes its own 判断(...) ... segment.
        for (i in conditions.indices) {
            out.append(color("#0031B4", if (i > 0) "判断" else "判断")).append("(")
                .append(conditions[i].toHtmlStr())
                .append(")")
                .append(" ... ")
        }

        return out.toString()
    }
}
