/*
 * Fills a list with template nodes and in-scope names and reports the picked node through
 * SelectDialogCallback. showData chooses the templates by type and appends names through
 * loadItems, which climbs the container parent chain. handleObj and parseAndShow put a given node
 * at the top of the list. A click resolves the row's node, and select reports it at once or, for a
 * TextNode, only after asking for its text.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.content.Context
import android.widget.LinearLayout
import cn.obsavan.apps.extend.kr.editor.jian.JianNodeUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.toolutils.listview.ListView
import eon.node.ContainerNode
import jian.syntax.BlockNode
import jian.syntax.CommentStat
import jian.syntax.CondChain
import jian.syntax.EventNode
import jian.syntax.ExtendsNode
import jian.syntax.FunctionNode
import jian.syntax.IfChain
import jian.syntax.ImportNode
import jian.syntax.LayoutNode
import jian.syntax.NameNode
import jian.syntax.RangeLoop
import jian.syntax.ReturnNode
import jian.syntax.ScriptNode
import jian.syntax.TextNode
import jian.syntax.VarDecl

/**
 * The jian editor's node chooser. Type 0 lists statements for a body, type 1 also the class-level
 * ones, type 5 the events of the class, and every other type values; all but type 5 add the names
 * in scope. Picking a row hands its node to the listener.
 */
class JianObjSelectView(context: Context) : LinearLayout(context) {

    private var listener: SelectDialogCallback? = null
    var onClickContinue: (() -> Unit)? = null
    val listCur = ListView(context, null)

    init {
        orientation = VERTICAL
        listCur.setupAdapter(R.layout.edlist_item_mini_item)
        // Rows whose stored object is not a ScriptNode ignore the click.
        listCur.setOnItemClickListener { _, _, pos -> (listCur.getItem(pos)?.`object` as? ScriptNode)?.let { select(it) } }
        addView(listCur, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setListener(l: SelectDialogCallback?) {
        listener = l
    }

    private fun select(node: ScriptNode) {
        // With no listener set, a pick does nothing.
        val l = listener ?: return
        if (node is TextNode) {
            // Reporting waits for the entered text, which overwrites the node's text before
            // onSelected and complete run.
            l.getEditContext().askText(node.text) { node.text = it; l.onSelected(node, null); l.complete() }
            return
        }
        l.onSelected(node, null)
        l.complete()
    }

    private fun add(name: String, node: ScriptNode) = listCur.list.add(ListItem2(name).also { it.putValue("obj", node) })

    fun showData(data: ContainerNode, type: Int) {
        listCur.list.clear()
        when (type) {
            0, 1 -> {
                add("变量", VarDecl())
                add("若", IfChain())
                add("判断", CondChain())
                add("循环", RangeLoop())
                add("返回", ReturnNode())
                add("注释", CommentStat())
                if (type == 1) {
                    add("功能", FunctionNode().also { it.body = BlockNode() })
                    add("事件", EventNode().also { it.body = BlockNode() })
                    add("引用", ImportNode())
                    add("继承", ExtendsNode(""))
                    add("布局", LayoutNode())
                }
            }
            // Type 5 lists only the items from data.collectInits(), labelled by name, and skips
            // the scope names.
            5 -> data.collectInits().forEach { add(it.name, it) }
            else -> add("文本", TextNode(""))
        }
        // Template nodes are created anew on each call, so a picked row never shares its node with
        // an earlier pick.
        if (type != 5) loadItems(data, null, data, true)
        listCur.re()
    }

    /**
     * Lists the names that data and its parents declare; without append the list is replaced.
     */
    fun loadItems(obj: ScriptNode, parent: ScriptNode?, data: ContainerNode?, append: Boolean) {
        if (!append) listCur.list.clear()
        // Walks from the innermost container outward, so inner names come first and one name in
        // two scopes gives two rows. A function f appears as "f()", but its NameNode is named f
        // and takes the return type as ctype.
        var c = (obj as? ContainerNode) ?: data
        while (c != null) {
            c.props.forEach { add(it.varName, NameNode().also { n -> n.name = it.varName; n.ctype = it.varType }) }
            c.raws.forEach { add(it.paramName, NameNode().also { n -> n.name = it.paramName; n.ctype = it.paramType }) }
            c.funcs.forEach { add(it.name + "()", NameNode().also { n -> n.name = it.name; n.ctype = it.returnType }) }
            c = c.parent
        }
        if (!append) listCur.re()
    }

    fun parseAndShow(name: String) {
        JianNodeUtils.parseNode(name)?.let { handleObj(it) }
    }

    /**
     * The current node comes first, so it can be kept as it is.
     */
    fun handleObj(obj: ScriptNode) {
        // The row is labelled with the node's toStr(0) text.
        listCur.list.add(0, ListItem2(obj.toStr(0)).also { it.putValue("obj", obj) })
        listCur.re()
    }
}
