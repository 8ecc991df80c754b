/*
 * Base for syntax nodes: subclasses supply toEex and pEex for EON fields and toStr for indented
 * source, and the base adds the type tag, indentation and default HTML.
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils

abstract class Node2 {
    open fun gErrotTips(): String? = null
    var notes = ""

    /**
     * One space per level, so level 3 yields three spaces, used as the tabStr in toStr(level).
     */
    fun getLevelPos(lvl: Int): String {
        var res = ""
        for (i in 0 until lvl) {
            res+=' '
        }
        return res
    }

    fun color(color: String, str: String): String {
        return "<font color='$color'>$str</font>"
    }

    abstract fun toStr(lvl: Int, tabStr: String): String

    abstract fun toEex(obj: EONObj)
    abstract fun pEex(obj: EONObj)

    fun toEx(): String{
        val obj = EONObj()
        // Each serialized node carries the "类型" entry from JianNodeUtils.typeNameOf, written
        // before its subclass fields.
        obj["类型"] = JianNodeUtils.typeNameOf(this)
        toEex(obj)
        return obj.toString()
    }

    fun pEx(obj: EONObj) {
        pEex(obj)
    }

    open fun toHtmlStr(): String {
        return toStr(0)
    }

    override fun toString(): String {
        return toStr(0)
    }



    fun toStr(level: Int): String {
        return toStr(level, getLevelPos(level))
    }
}
