/*
 * Holds an assignment of a parsed value to a name with an operator and a value type. It is read
 * from and written to an EONObj under fixed keys, and rendered either as coloured HTML or as plain
 * text in the form name, operator, value.
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils

class AssignNode : Node2() {
    var value: Node2? = null
    var name: String = ""
    var assignOp: String = "="
    var valueType: TypeNode = TypeNode()

    override fun pEex(obj: EONObj) {
        this.name = obj.getStr("名称") ?: ""
        this.value = JianNodeUtils.parseNode(obj.getStr("值")?: "")
        this.assignOp = obj.getStr("赋值方式") ?: "="
        // The default type is set first, so a missing 值类型 entry, or one that does not parse to a
        // TypeNode, still leaves a fresh TypeNode rather than the previous one.
        this.valueType = TypeNode("通用")
        JianNodeUtils.parseNode(obj.getStr("值类型")).let{
            if(it is TypeNode)
                this.valueType = it
        }
    }

    override fun toEex(obj: EONObj) {
        obj.put("名称",name)
        value?.let {
            obj.put("值",it.toEx())
        }
        obj.put("赋值方式", assignOp)
        obj.put("值类型", valueType.toStr(0))
    }

    override fun toHtmlStr(): String {
        return StringBuilder()
            .append(color("#C44193", name))
            .append(" ")
            .append(assignOp)
            .append(" ")
            .append(value?.toHtmlStr())
            .toString()
    }

    override fun toStr(depth: Int,tabStr:String): String {
        val tab = tabStr
        return StringBuilder(tab)
            .append(name)
            .append(" ")
            .append(assignOp)
            .append(" ")
            .append(value?.toStr(0))
            .toString()
    }

}
