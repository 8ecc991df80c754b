/*
 * Represents a name with an optional TypeNode, whose text renderings show only the name, without
 * indent or type.
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils

class NameNode(): Node2() {
    var name = ""
    var ctype: TypeNode? = null
    constructor(name: String): this() {
        this.name = name
    }

    override fun pEex(obj: EONObj) {
        name = obj.getStr("name") ?: ""
        ctype = null
        obj.getStr("ctype")?.also {
            JianNodeUtils.parseNode(it)?.also {
                if(it is TypeNode)
                    ctype = it
            }
        }
    }

    override fun toEex(obj: EONObj) {
        obj["name"] = name
        ctype?.also {
            // The type is stored as its level-0 source text rather than its toEx string, and on
            // load it is kept only if parseNode returns a TypeNode.
            obj["ctype"] = it.toStr(0)
        }
    }

    override fun toHtmlStr(): String {
        return color("#C44193", "$name")
    }

    override fun toStr(lvl: Int, tabStr: String): String {
        return name
    }
}
