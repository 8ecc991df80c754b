/*
 * Models an if / else-if / else chain in which conditions[i] guards bodies[i], and one extra body
 * past the last condition is a final 否则. pEex and toEex keep both lists in order under "ifxs" and
 * "stats". toStr prints the full code; toHtmlStr prints a one-line summary per branch, without
 * bodies.
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils

class IfChain : Node2() {

    var conditions = ArrayList<Node2>()
    var bodies = ArrayList<BlockNode>()


    /**
     * Non-string entries and unparsable text are skipped, as are bodies that are not BlockNode.
     * This shifts the pairing of later items.
     */
    override fun pEex(obj: EONObj) {
        conditions.clear()
        bodies.clear()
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
        obj.put("ifxs" , l1)

        val l2 = EONArray()
        bodies.forEach {
            l2.put(it.toEx())
        }
        obj.put("stats" , l2)
    }

    override fun toHtmlStr(): String {
        val out = StringBuilder()

        for (i in conditions.indices) {
            out.append(color("#0031B4" , if (i > 0) "\n否则若" else "若")).append(" ")
                .append(conditions[i].toHtmlStr())
                .append(color("#0031B4" , " 则"))
                .append(" ... ")
        }

        // A body at index conditions.size exists only when bodies outnumber conditions, and it is
        // shown as a trailing 否则.
        if (bodies.size > conditions.size) {
            out.append("\n").append(color("#0031B4" , "否则")).append(" ... ")
        }
        return out.toString()
    }

    override fun toStr(level: Int, tabStr: String): String {
        val out = StringBuilder()

        out.append(tabStr)

        conditions.indices.forEach { i ->
            var s = conditions[i].toStr(0).trim()
            // The label depends on the trimmed condition. The first branch always prints 若, using
            // 真 when the condition is empty. A non-empty later one prints 否则若, an empty last one
            // becomes a plain 否则, and an empty middle one becomes 否则若(真). Bodies are printed only
            // when there is at least one per condition. For conditions [a, ""] the result is
            // 若(a){...} then 否则 {...}.
            out.append(if (i == 0) {
                """若(${ s.ifEmpty { "真" }}){"""
            } else if (s.isNotEmpty()) {
                """${tabStr}否则若($s) {"""
            }  else if (i == conditions.size - 1) {
                """${tabStr}否则 {"""
            } else {
                """${tabStr}否则若(真){"""
            })
            .append("\n")
                .append(if (bodies.size < conditions.size) "" else bodies[i].toStr(level = level + 1))
                .append(tabStr + "}")
        }



        if (bodies.size > conditions.size) {
            out.append(tabStr)
                .append("否则")
                .append(" { \n")
                .append(tabStr)
                .append(bodies[conditions.size].toStr(level = level + 1))
                .append(tabStr + "}")
        }

        return out.toString()
    }
}
