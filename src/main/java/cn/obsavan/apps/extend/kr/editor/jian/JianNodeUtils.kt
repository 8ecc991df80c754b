/*
 * Converts script nodes to and from text. nodeToHtml and nodeToStr render one node, optionally
 * parenthesising multi-item lists, and joinHtml and joinStr join several rendered nodes with a
 * separator. typeNameOf maps a node to a type label, and createNodeByType goes the other way, so
 * parseNode can read an EON object's 类型 field, build that kind of node and let pEx fill it.
 */
package cn.obsavan.apps.extend.kr.editor.jian

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.jusou.R
import jian.syntax.AssignNode
import jian.syntax.CodeNode
import jian.syntax.CondChain
import jian.syntax.EventNode
import jian.syntax.ExtendsNode
import jian.syntax.FunctionNode
import jian.syntax.IfChain
import jian.syntax.ImportNode
import jian.syntax.LayoutNode
import jian.syntax.ListNode
import jian.syntax.NameNode
import jian.syntax.NamedCall
import jian.syntax.ParamDef
import jian.syntax.PathNode
import jian.syntax.RangeLoop
import jian.syntax.ScriptNode
import jian.syntax.TextNode
import jian.syntax.VarDecl
import eon.value.BoolValue
import eon.value.StringValue

// 脚本节点与文本、类型名、EON 数据之间的转换
object JianNodeUtils {


/**
 * Returns "" for null or an empty list. A one-item list renders bare whatever append is. A list of
 * several items is wrapped only when append is true, so a rendering X becomes (X).
 */
fun nodeToHtml(node: ScriptNode?, append: Boolean): String {
    if (node == null) return ""
    val lstNd: ArrayList<ScriptNode>? = if (node is ListNode) node.items else null
    if (lstNd != null) {
        if (lstNd.size == 1) {
            return node.toHtmlStr()
        } else if (lstNd.size > 1) {
            return if (append) {
                StringBuilder().append('(').append(node.toHtmlStr()).append(')').toString()
            } else {
                node.toHtmlStr()
            }
        } else {
            return ""
        }
    } else {
        return node.toHtmlStr()
    }
}

/**
 * Uses the same rules as nodeToHtml, but renders through toStr(0).
 */
fun nodeToStr(node: ScriptNode?, append: Boolean): String {
    if (node == null) return ""
    val lstNd: ArrayList<ScriptNode>? = if (node is ListNode) node.items else null
    if (lstNd != null) {
        if (lstNd.size == 1) {
            return node.toStr(0)
        } else if (lstNd.size > 1) {
            return if (append) {
                StringBuilder().append('(').append(node.toStr(0)).append(')').toString()
            } else {
                node.toStr(0)
            }
        } else {
            return ""
        }
    } else {
        return node.toStr(0)
    }
}

/**
 * Unmatched node types yield an empty string, and PathNode and CodeNode can return fixed literals
 * instead of resource labels.
 */
fun typeNameOf(node: ScriptNode): String {
    return when(node) {
        is FunctionNode -> {App.getStringRes(R.string.创建功能)}
        is VarDecl -> {App.getStringRes(R.string.创建变量)}
        is AssignNode -> {App.getStringRes(R.string.赋值)}
        is NamedCall -> {App.getStringRes(R.string.执行功能)}
        is EventNode -> {App.getStringRes(R.string.执行事件)}
        is NameNode -> {App.getStringRes(R.string.引用变量)}
        is IfChain -> {App.getStringRes(R.string.如果真)}
        is RangeLoop -> {App.getStringRes(R.string.循环)}
        is CondChain -> {App.getStringRes(R.string.判断)}
        is StringValue -> {App.getStringRes(R.string.文本)}
        is BoolValue -> {App.getStringRes(R.string.逻辑)}
        is ListNode -> {App.getStringRes(R.string.自由组合)}
        is ParamDef -> {App.getStringRes(R.string.参数)}
        is ExtendsNode -> {App.getStringRes(R.string.继承)}
        is ImportNode -> {App.getStringRes(R.string.引用)}
        is LayoutNode -> {App.getStringRes(R.string.布局)}
        is PathNode -> {
            // An empty path gives the literal "e3". Otherwise the last part is labelled
            // recursively, so nested paths resolve through their last parts.
            if (node.parts.size == 0) {
                "e3"
            } else {
                // 路径取最后一段的类型
                typeNameOf(node.parts[node.parts.size - 1])
            }
        }
        is TextNode -> {
            App.getStringRes(R.string.符号)
        }
        is CodeNode -> {
            // Case variants of js and e2 fold to lowercase; every other kind, including the single
            // quote, gives e3.
            when (node.kind) {
                "js", "JS" -> "js"
                "e2", "E2" -> "e2"
                "'" -> "e3"
                else -> "e3"
            }
        }
        else -> ""
    }
}

/**
 * Branches are tried top to bottom, so the first equal label wins. Hard-coded aliases sit beside
 * the resource labels, and any unmatched name builds a fresh CodeNode.
 */
fun createNodeByType(name: String): ScriptNode {
    return when (name) {
        "赋值", "变量赋值", App.getStringRes(R.string.赋值) -> AssignNode()
        App.getStringRes(R.string.创建变量) -> VarDecl()
        App.getStringRes(R.string.创建功能) -> FunctionNode()
        App.getStringRes(R.string.执行功能) -> NamedCall()
        App.getStringRes(R.string.引用变量) -> NameNode()
        // Both 运算 and 自由组合 build a ListNode, so typeNameOf maps either one back to the 自由组合 label.
        App.getStringRes(R.string.运算) -> ListNode()
        App.getStringRes(R.string.自由组合) -> ListNode()
        App.getStringRes(R.string.循环) -> RangeLoop()
        App.getStringRes(R.string.如果真) -> IfChain()
        App.getStringRes(R.string.判断) -> CondChain()
        App.getStringRes(R.string.参数) -> ParamDef()
        App.getStringRes(R.string.文本) -> StringValue()
        App.getStringRes(R.string.布局) -> LayoutNode()
        App.getStringRes(R.string.继承) -> ExtendsNode("")
        "逻辑", App.getStringRes(R.string.逻辑) -> BoolValue()
        "引用", App.getStringRes(R.string.引用类) -> ImportNode("")
        App.getStringRes(R.string.执行事件), App.getStringRes(R.string.事件) -> EventNode()
        "符号", App.getStringRes(R.string.符号) -> TextNode("+")
        else -> CodeNode()
    }
}

/**
 * Any exception from parsing or pEx is printed and null is returned, which is the same result as
 * for null input.
 */
fun parseNode(data: String?): ScriptNode? {
    if (data == null) return null
    
    try {
        val obj = EONObj(data)
        val node = createNodeByType(obj.getStr("类型")?: "")
        node.pEx(obj)
        return node
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

/**
 * 用 join 连接各对象的 HTML 文本. 
 */
fun joinHtml(objs: List<ScriptNode>, join: String): String {
    val sb = StringBuilder()
    // Every node is asked for parentheses whenever more than one is joined. Nodes that render
    // empty are skipped with no separator.
    objs.forEach { obj ->
        val code = nodeToHtml(obj, objs.size > 1)
        if (code.isNotEmpty()) {
            sb.append(code)
            if (join.isNotEmpty()) {
                sb.append(join)
            }
        }
    }
    // Only one trailing separator is trimmed: with join ", " and parts A and B, the builder holds
    // "A, B, " and ends as "A, B".
    if (join.isNotEmpty()) {
        if (sb.endsWith(join)) {
            sb.delete(sb.length - join.length, sb.length)
        }
    }
    
    return sb.toString()
}


/**
 * Mirrors joinHtml, rendering through nodeToStr.
 */
fun joinStr(objs: List<ScriptNode>, join: String): String {
    val sb = StringBuilder()
    objs.forEach { obj ->
        val code = nodeToStr(obj, objs.size > 1)
        if (code.isNotEmpty()) {
            sb.append(code)
            if (join.isNotEmpty()) {
                sb.append(join)
            }
        }
    }
    if (join.isNotEmpty()) {
        if (sb.endsWith(join)) {
            sb.delete(sb.length - join.length, sb.length)
        }
    }
    
    return sb.toString()
}
}
