/*
 * Represents an indexing expression key[par], with both operands stored as nested EON strings
 * under "key" and "par".
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils

class IndexNode: Node2() {
    var key: Node2? = null
    var par: Node2? = null

    override fun pEex(obj: EONObj) {
        key = JianNodeUtils.parseNode(obj.getStr("key") ?: "")
        par = JianNodeUtils.parseNode(obj.getStr("par") ?: "")
    }

    override fun toEex(obj: EONObj) {
        key?.also {
            obj["key"] = it.toEx()
        }
        par?.also {
            obj["par"] = it.toEx()
        }
    }

    override fun toHtmlStr(): String {
        // Both operands are required; if either is null, both renderings return an empty string
        // rather than a partial index.
        if(key != null && par != null) return key!!.toHtmlStr()+"["+par!!.toHtmlStr()+"]"
        return ""
    }

    override fun toStr(lvl: Int, tabStr: String): String {
        return buildString {
            append(tabStr)
            // The elvis return leaves the whole toStr, discarding the indent already appended.
            append(key?.toStr(0) ?: return "")
            append('[')
            append(par?.toStr(0) ?: return "")
            append(']')
        }
    }
}
