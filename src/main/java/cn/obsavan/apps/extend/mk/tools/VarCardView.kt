/*
 * Shows a collapsible list of layout entries parsed from a layout script and turns the named ones
 * into variable declarations. loadLayout stores the script and runs it through CardRuleParser.
 * That parser's buildLayout clears and refills listView.list, the same list the adapter was bound
 * to in init. The list is then redrawn and hidden behind the hide button. Parse errors go to
 * ParseErrorHandler, which shows a text dialog. getVarNames reads the filled list back.
 */
package cn.obsavan.apps.extend.mk.tools

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import app.parse.E3Parser
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Interpreter
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherD
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListItemAdapter
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import jian.syntax.TypeNode
import jian.syntax.VarDecl

class VarCardView(context: Context): LinearLayout(context) {
    val listView: ListView
    private var layoutCode = ""
    /**
     * Reads and writes the same string that loadLayout stores; setting it does not reparse or
     * redraw.
     */
    var CODE : String
    get() = layoutCode
    set(code) {
        layoutCode = code
    }
    inner class CardRuleParser(
            data: TaskData,
            isChild: Boolean = false
    ) : E3Interpreter(data, isChild) {
        /**
         * Keeps any interpreter the base creates through this method as a CardRuleParser, so the
         * layout overrides still apply.
         */
        override fun newInterpreter(data: TaskData, isChild: Boolean): E3Interpreter {
            return CardRuleParser(data, isChild)
        }

        override fun buildLayout(ctx: E3Parser.LayoutContext): Any {
            // Clearing first makes each load replace the previous entries rather than append to
            // them.
            listView.list.clear()
            for (i in 0 until ctx.layoutrule().size) {
                listView.list.add(visitLayout(ctx.layoutrule(i)))
            }
            return listView.list
        }

        override fun visitLayout(ctx: E3Parser.LayoutItemContext): ListItem {
            val item = ListItem()
            // The first token's text is the name; a null text becomes an empty name.
            item.name = ctx.token(0).text ?: ""
            // The count of GT tokens becomes t2. The adapter draws that many " >" markers
            // before the name.
            item.t2 = ctx.getTokens(E3Parser.GT).size
            // For each child index i, if token(i + 1) exists and reads 标识, child i is visited. Its
            // result must be a String or the cast throws. A later match overwrites an earlier one.
            ctx.children().indices.forEach {
                val token = ctx.token(it + 1)
                if (token != null && token.text == "标识") {
                    item.t = visit(ctx.child(it)) as String
                }
            }
            return item
        }

    }
    fun loadLayout(layout: String) {
        layoutCode = layout
        val parser = CardRuleParser(TaskData(0f, 0f, ParseErrorHandler()))
        // The script is embedded in a layout literal inside a variable declaration, so the
        // interpreter parses it as a layout.
        parser.runCode("变量 界面=<布局>$layout</布局>")
        listView.re()
        // The list starts hidden after every load, and the hide button is set up again each time.
        listView.visibility = View.GONE
        ViewUtils.setupHideButton(findViewById(R.id.btnHide), listView)
    }
    /**
     * Only items with a non-empty t become declarations. An item named Int with t equal to x
     * yields variable x of type Int.
     */
    fun getVarNames(): List<VarDecl> {
        val decls = ArrayList<VarDecl>()
        listView.list.forEach {
            if (it.t.isNotEmpty()) {
                        val varDecl = VarDecl()
                varDecl.varName = it.t
                varDecl.varType = TypeNode(it.name)
                decls.add(varDecl)
            }
        }
        return decls
    }
    fun getCode(): String {
        return ""
    }

    class ParseErrorHandler : E3Interpreter.ErrorHandler() {
        override fun onError(e: E3Exception) {
            DiaUtils.showText("解析视图失败 $e")
        }

    }

    class CardItemAdapter(layoutId: Int, list: MutableList<ListItem>) : ListItemAdapter(layoutId, list) {
        override fun convert(myItemViewHolder: MyItemBaseViewHolder?, item: ListItem?) {
            if (myItemViewHolder == null) return
            if (item == null) return
            myItemViewHolder.setText(R.id.name, item.name)
            // Items without t show a placeholder in the msg colour; items with t show t in the
            // tNum colour.
            val value = if (item.t.isNotEmpty()) item.t else App.getStringRes(R.string.未定义标识)
            myItemViewHolder.setText(R.id.value, value)
            myItemViewHolder.setTextColor(R.id.value, App.getColor(
                    if (item.t.isNotEmpty()) R.color.tNum else R.color.msg
            ))
            // For example, t2 = 2 gives " > >".
            var padding = ""
            repeat(item.t2) {
                padding += " >"
            }
            myItemViewHolder.setText(R.id.padding, padding)
        }

    }

    init {
        View.inflate(context, R.layout.qr_ev_card_layout, this)
        listView = findViewById(R.id.listView)
        layoutCode = ""
        // The adapter shares listView.list itself, so changes made by buildLayout appear after
        // re().
        listView.bindAdapter(CardItemAdapter(R.layout.qr_ev_card_layout_item, listView.list))

        findViewById<View>(R.id.btnHide).setOnClickListener(EditorClickDispatcherD(this, 8))
    }

    companion object {
        const val DEFAULT_MODE = 0
    }
}
