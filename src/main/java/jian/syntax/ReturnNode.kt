/*
 * Represents a return statement whose optional value is stored as a nested EON string under "值".
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils

class ReturnNode(): Node2() {
    var value: Node2?=null
    constructor(value: Node2): this() {
        this.value = value
    }

    override fun pEex(obj: EONObj) {
        value = JianNodeUtils.parseNode(obj.getStr("值") ?: "")
    }

    override fun toEex(obj: EONObj) {
        value?.also {
            obj["值"] = it.toEx()
        }
    }

    override fun toStr(lvl: Int, tabStr: String): String {
        return buildString {
            append(tabStr)
            append("返回")
            value?.also {
                val main = it.toStr(0)
                // The space is added only with a non-empty value, so a value rendering as x gives
                // "返回 x" and no value gives "返回".
                if(main.isNotEmpty()) {
                    append(" ")
                    append(main)
                }
            }
        }
    }
}
