/*
 * Keeps a flat sequence of nodes, such as an operator with its operands, and renders them
 * separated by spaces. It shares the "line" EON layout with BlockNode, and in source output wraps
 * nested multi-item lists in parentheses when they sit beside other items.
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils

class ListNode(): Node2() {
    val items = ArrayList<Node2>()

    constructor(ls: List<Node2>): this() {
        items.addAll(ls)
    }

    constructor(node: Node2): this() {
        items.add(node)
    }

    /**
     * Builds a three-item list with the operator text in the middle, for example a, TextNode("+"),
     * b.
     */
    constructor(l: Node2, r: Node2, str: String): this() {
        items.addAll(listOf(l,TextNode(str),r))
    }

    override fun toStr(lvl: Int, tabStr: String): String {
        return buildString {
            append(tabStr)
            for(e in items)  {
                val tsList = if(e is ListNode) e.items else null
                val multi = items.size>1
                // Nested lists are parenthesized only when both they and this list hold more than
                // one item; items a and list(b,+,c) give "a (b + c ) ", since each item is
                // followed by a space. A nested empty list renders as nothing.
                val main=if(tsList != null && tsList.size==1) e.toStr(0)
                else if(tsList!=null && tsList.size > 1) {
                    if (multi) buildString {
                        append('(')
                        append(e.toStr(0))
                        append(')') }
                    else e.toStr(0)
                } else if(tsList==null) e.toStr(0)
                else ""
                append(main)
                append(" ")
            }
        }
    }

    override fun pEex(obj: EONObj) {
        items.clear()
        obj.getArrayObj("line")?.also { arr->
            arr.getDatas()?.forEach {
                if(it is String) {
                    JianNodeUtils.parseNode(it)?.also {
                        items.add(it)
                    }
                }
            }
        }
    }

    override fun toEex(obj: EONObj) {
        EONArray().also { arr->
            items.forEach {
                arr.put(it.toEx())
            }
            if(arr.size()>0)
            obj["line"] = arr
        }
    }

    override fun toHtmlStr(): String {
        return buildString {
            for(e in items) {
                val multi = items.size>1
                append(JianNodeUtils.nodeToHtml(e, multi))
                append(" ")
            }
        }
    }
}
