/*
 * Represents a dotted path whose parts are stored as nested EON strings under "objs" and joined
 * with "." in both HTML and source output.
 */
package jian.syntax

import app.jian.builder.JianAstBuilder
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils

class PathNode(): Node2() {
    val parts = ArrayList<Node2>()

    /**
     * Parses the text with JianAstBuilder: a single PathNode line contributes its parts, any other
     * single line becomes the only part, and a null result, several lines or a thrown exception
     * leave the path empty without reporting.
     */
    constructor(name: String): this() {
        try {
            val b = JianAstBuilder().parse(name)
            if(b != null && b.lines.size==1) {
                if(b.lines[0] is PathNode) {
                    parts.addAll((b.lines[0] as PathNode).parts)
                } else parts.add(b.lines[0])
            }
        } catch (e: Exception) {
        }
    }

    override fun pEex(obj: EONObj) {
        parts.clear()
        obj.getArrayObj("objs")?.also { arr->
            arr.getDatas()?.forEach {
                if(it is String) {
                    JianNodeUtils.parseNode(it)?.also {
                        parts.add(it)
                    }
                }
            }
        }
    }

    override fun toEex(obj: EONObj) {
        EONArray().also {
            arr->
            parts.forEach {
                arr.put(it.toEx())
            }
            // "objs" is written even when there are no parts.
            obj["objs"] = arr
        }
    }

    override fun toHtmlStr(): String {
        return JianNodeUtils.joinHtml(parts,".")
    }

    override fun toStr(lvl: Int, tabStr: String): String {
        return tabStr+JianNodeUtils.joinStr(parts,".")
    }
}
