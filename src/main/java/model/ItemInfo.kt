package model

import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.eon.eonobj.EonKey
import cn.obsavan.apps.extend.eon.eonobj.EonText
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils
import jian.syntax.BlockNode
import jian.syntax.FunctionNode
import jian.syntax.ParamDef
import jian.syntax.TypeNode

/**
 * One function or event of a module card: its name, parameters (EonK2V name to type key), action
 * code, return type and notes. Stored in EON under 名称, 参数, 操作, 返回类型 and 注释.
 */
class ItemInfo {
    var name: String = ""
    var params: EONArray? = null
    var action: Any? = null
    var returnType: String? = null
    var notes: String = ""

    /** name(par:type, …) */
    fun displayName(): String =
        name + "(" + (params?.datas?.filterIsInstance<EonK2V>()?.joinToString(", ") ?: "") + ")"

    /** The function node that the jian editor and the interpreter read; E3 code becomes its body. */
    fun toFunctionNode(): FunctionNode = FunctionNode().also { f ->
        f.name = name
        params?.datas?.forEach { p ->
            if (p is EonK2V) f.params.add(ParamDef().apply {
                paramName = p.name
                (p.value as? EonKey)?.let { paramType = TypeNode(it.value) }
            })
        }
        f.returnType = returnType?.let { TypeNode(it) }
        (action as? EonE3)?.let { f.body = JianNodeUtils.parseNode(it.value) as? BlockNode }
    }

    /** Its E3 definition, `功能 name(par:type, …):type { code }` (kind 功能 or 事件). */
    fun toCode(kind: String): String {
        val pars = params?.datas?.filterIsInstance<EonK2V>()?.joinToString(", ") { k2v ->
            val type = (k2v.value as? EonKey)?.value
            if (type.isNullOrEmpty()) k2v.name else "${k2v.name}:$type"
        } ?: ""
        val ret = if (returnType.isNullOrEmpty()) "" else ":$returnType"
        val code = (action as? EonE3)?.value ?: (action as? EonText)?.value ?: ""
        return "$kind $name($pars)$ret {\n$code\n}"
    }

    companion object {
        fun fromObj(obj: EONObj, keepNotes: Boolean): ItemInfo = ItemInfo().apply {
            name = obj.getStr("名称") ?: ""
            params = obj.getArrayObj("参数")
            action = obj["操作"]
            returnType = obj.getStr("返回类型")
            if (keepNotes) notes = obj.getStr("注释") ?: ""
        }
    }
}
