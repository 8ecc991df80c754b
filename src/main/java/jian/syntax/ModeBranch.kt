/*
 * Holds one branch with an integer mode, an optional condition and an optional body, stored under
 * "mode", "ifx" and "stat". Both text renderings return an empty string.
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils

class ModeBranch(var mode : Int, var condition: Node2? = null, var  body: BlockNode? = null) : Node2() {

    /**
     * Reading starts from an empty body and mode 0, and only a parsed BlockNode replaces that
     * body.
     */
    override fun pEex(obj: EONObj) {
        condition = null
        body = BlockNode()
        mode = obj.getInt("mode") ?: 0
        JianNodeUtils.parseNode(obj.getStr("ifx"))?.also {
            condition = it
        }
        JianNodeUtils.parseNode(obj.getStr("stat"))?.also {
            if (it is BlockNode) {
                body = it
            }
        }
    }

    override fun toEex(obj: EONObj) {
        condition?.also {
            obj.put("ifx" , it.toEx())
        }
        obj.put("stat" , body?.toEx())
        obj.put("mode" , mode)
    }

    override fun toHtmlStr(): String {
        return ""
    }

    override fun toStr(level: Int, tabStr: String): String {
        return ""
    }
}
