/*
 * Models a 变量 declaration with a name, an optional type and an optional initial value.
 * ExtUtils.isValidIdentifier checks the name both for the error tip and in toStr, which prints an
 * UnknownCommandNode when the check fails. pEex and toEex use the keys "name", "type" and "值".
 */
package jian.syntax

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils
import cn.obsavan.apps.extend.utils.ExtUtils

// 变量声明语句
class VarDecl : Node2() {
    var varName = ""
    var varType: TypeNode? = null
    var initValue: Node2? = null

    override fun gErrotTips(): String? {
        if (!ExtUtils.isValidIdentifier(varName)){
            return "变量名不可含特殊字符或为空"
        }
        return null
    }
    /**
     * Only a parsed TypeNode is kept as the type; anything else leaves it null.
     */
    override fun pEex(obj: EONObj) {
        varName = obj.getStr("name") ?: ""
        varType = null
        obj.getStr("type")?.also {
            val b = JianNodeUtils.parseNode(it)
            if (b is TypeNode) {
                varType = b
            }
        }

        initValue = JianNodeUtils.parseNode(obj.getStr("值"))
    }

    /**
     * The type and initial value are written only when set, so reading the result back leaves
     * unset ones null.
     */
    override fun toEex(obj: EONObj) {
        initValue?.also {
            obj.put("值" , it.toEx())
        }
        obj.put("name" , varName)
        varType?.also {
            obj.put("type" , it.toEx())
        }
    }

    override fun toHtmlStr(): String {
        val out = StringBuilder()
        out.append(color("#0031B4" , "变量"))
            .append(" ")
            .append(varName).append(" ")

        varType?.also {
            out.append(" : ").append(it.toHtmlStr()).append(" ")
        }
        initValue?.also {
            out.append(" = ")
            out.append(it.toHtmlStr())
        }
        return out.toString()
    }

    override fun toStr(level: Int, tabStr: String): String {
        if (!ExtUtils.isValidIdentifier(varName)) {
            return UnknownCommandNode(this).toStr(level = level)
        }
        val out = StringBuilder().append(tabStr).append("变量 ").append(varName)
        varType?.also {
            // With name x, a type and value 5, the output is "变量 x : ", then the type text, then "
            // = 5". There are two spaces before "=" because the type part ends in one.
            out.append(" : ").append(it.toStr(0)).append(" ")
        }
        initValue?.also {
            out.append(" = ")
                .append(it.toStr(0))
        }
        return out.toString()
    }
}
