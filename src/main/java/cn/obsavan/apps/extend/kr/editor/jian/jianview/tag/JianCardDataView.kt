/*
 * Turns one script node into a row of tag views and, through collectData, turns those views back
 * into a node. bindObj clears the card and builds a layout for each node type. Its click handlers
 * and callbacks either write edits straight into the bound node or rebind the card. collectData
 * reads parameters, conditions and bodies back by child position, so the view order built in
 * bindObj and the indices read in collectData must change together. Nested bodies and branch lists
 * are kept in fields, and measureContent packs all children into wrapping lines stored in
 * drawData.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.ColorPalette
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView
import cn.obsavan.toolutils.ViewUtils
import eon.node.ContainerNode
import jian.syntax.AssignNode
import jian.syntax.BlockNode
import jian.syntax.CommentStat
import jian.syntax.CondChain
import jian.syntax.EventNode
import jian.syntax.ExtendsNode
import jian.syntax.FunctionNode
import jian.syntax.IfChain
import jian.syntax.ImportNode
import jian.syntax.LayoutNode
import jian.syntax.ListNode
import jian.syntax.ModeBranch
import jian.syntax.NameNode
import jian.syntax.ParamDef
import jian.syntax.RangeLoop
import jian.syntax.ScriptNode
import jian.syntax.TypeNode
import jian.syntax.VarDecl

/**
 * One card of the jian editor: the tags of a single node, laid out as flowing lines. Function and
 * event cards keep four header views before their parameters and five (function) or two (event)
 * views after them, which the parameter callbacks count on.
 */
@SuppressLint("ViewConstructor")
class JianCardDataView(context: Context, attrs: AttributeSet?) : JianTagViewGroup(context, attrs) {

    /**
     * The nested statement view that addBody builds for functions, events, loops and if chains; it
     * stays null for other node types and is reset on every bindObj.
     */
    private var body: JianView? = null
    /**
     * The vertical layout holding the JianCardIfxView branches of an if or when chain; collectData
     * reads branches only from here.
     */
    private var branches: LinearLayout? = null

    /**
     * The card's own cData is linked under the passed container, and a null node is shown as an
     * empty ListNode.
     */
    override fun bindCard(obj: ScriptNode?, jianCtx: JianEditViewContext, cData: ContainerNode, update: ((ScriptNode) -> Unit)?) {
        this.jianCtx = jianCtx
        this.cData.parent = cData
        upDataListenr = update
        // isInit is false only while bindObj builds the views for this bind.
        isInit = false
        bindObj(obj ?: ListNode())
        isInit = true
    }

    /**
     * Rebuilds the views from the node that collectData assembles, so edits held in child views
     * are gathered before the card is redrawn.
     */
    fun reloadData() = bindObj(collectData())

    /**
     * Removing a branch only schedules an update; the card is not rebuilt here.
     */
    fun onIfxChanged() = scheduleUpdateLater()

    /**
     * Every rebind starts from an empty card and forgets the previous body and branch views, so
     * nothing from a former node reaches collectData.
     */
    override fun bindObj(obj: ScriptNode) {
        removeAllViews()
        OBJ = obj
        body = null
        branches = null
        data4UiIsUpdata = true
        when (obj) {
            is ListNode -> {
                obj.items.forEach { addTAG(it) }
                addAddTagButton(true)
            }
            is CommentStat -> {
                addText("//")
                addEditText(obj.text, contentChangeCallback = CommentTextCallback(obj))
            }
            is NameNode -> {
                addText(obj.name)
                // The [=] tag replaces this card's node with a new AssignNode of the same name,
                // through NameAssignClickListener.
                setClickHandler(createTextView("[=]", ColorPalette.msgColor), NameAssignClickListener(obj, this))
            }
            is AssignNode -> {
                addText(obj.name)
                createTextView(obj.assignOp).also { setClickHandler(it, ArithmeticAssignClick(obj, it)) }
                // A missing value is shown as an empty ListNode and is stored on the node only
                // once the tag reports a change.
                createTag(obj.value ?: ListNode()) { obj.value = it; scheduleUpdateLater() }
            }
            is TypeNode -> createTextView(obj.toStr(0), ColorPalette.tagColor).also { tv ->
                setClickHandler(tv) { showEditDataDialog(tv, obj, DEFAULT_POS, TypeSelectCallback(this)) }
            }
            is ParamDef -> {
                addEditText(obj.paramName, contentChangeCallback = ParamNameCallback(obj))
                addText(":")
                // A returned node that is not a TypeNode leaves paramType unchanged, yet an update
                // is still scheduled.
                createTag(obj.paramType) { (it as? TypeNode)?.let { t -> obj.paramType = t }; scheduleUpdateLater() }
            }
            is VarDecl -> {
                addKEY("变量")
                addEditText(obj.varName, contentChangeCallback = VarNameCallback(obj))
                addText(":")
                // The generic type is displayed when varType is null, but a later non-TypeNode
                // result sets varType back to null.
                createTag(obj.varType ?: TypeNode("通用")) { obj.varType = it as? TypeNode; scheduleUpdateLater() }
                addText("=")
                createTag(obj.initValue ?: ListNode()) { obj.initValue = it; scheduleUpdateLater() }
            }
            is ImportNode -> {
                addKEY("引用")
                createTextView(obj.url, tips = "文件").also { tv ->
                    setClickHandler(tv) {
                        jianCtx!!.showInputDialog(ViewUtils.getScreenX(tv), ViewUtils.getScreenY(tv), "jian", false, ImportUrlCallback(obj, tv, this))
                    }
                }
                addText("为")
                createTextView(obj.alias, tips = "别名").also { setClickHandler(it, ImportAliasClickListener(obj, this, it)) }
            }
            is ExtendsNode -> {
                addKEY("继承")
                createTextView(obj.superName).also { setClickHandler(it, SuperClassClickListener(obj, it, this)) }
            }
            is LayoutNode -> {
                addStateBtn()
                addKEY("布局")
                setClickHandler(createTextView("[...]", ColorPalette.msgColor)) { App.runWithActivity(LayoutEditAction(this, obj)) }
                createTextView(obj.layout)
            }
            is FunctionNode -> {
                addStateBtn()
                addKEY("功能")
                val name = createTextView(obj.name, ColorPalette.linkColor)
                setClickHandler(name) {
                    jianCtx!!.showInputDialog(ViewUtils.getScreenX(name), ViewUtils.getScreenY(name), obj.name, false, FunNameCallback(obj, this))
                }
                addText("(")
                obj.params.forEachIndexed { i, par ->
                    if (i > 0) createTextView(",", 0, "", 0, true)
                    createTag(par).also { setClickHandler(it, FunItemMenuClickListener(this, it)) }
                }
                addText(")")
                setClickHandler(createTextView("[+]", ColorPalette.msgColor), FunAddParamClickListener(this, name))
                addText(":")
                createTag(obj.returnType ?: TypeNode("通用")) { obj.returnType = it as? TypeNode; scheduleUpdateLater() }
                addBody(obj.body)
            }
            is EventNode -> {
                addStateBtn()
                addKEY("事件")
                createTextView(obj.name, ColorPalette.linkColor).also { setClickHandler(it, EventButtonClickListener(this, it, obj)) }
                addText("(")
                obj.pars.forEach { createTag(it) }
                addText(")")
                addBody(obj.body)
            }
            is RangeLoop -> {
                addKEY("循环")
                addEditText(obj.loopVar, contentChangeCallback = LoopVarNameCallback(obj, this))
                addText("从")
                createTag(obj.left ?: ListNode()) { obj.left = it; scheduleUpdateLater() }
                createTextView(obj.separator).also { setClickHandler(it, SeparatorClickListener(it, obj)) }
                createTag(obj.right ?: ListNode()) { obj.right = it; scheduleUpdateLater() }
                addBody(obj.body)
            }
            is IfChain -> {
                addKEY("若")
                createTag(obj.conditions.getOrNull(0) ?: ListNode())
                addBody(obj.bodies.getOrNull(0))
                val layout = addBranches()
                for (i in 1 until obj.conditions.size) {
                    // Condition i pairs with body i: with conditions [a, b] and bodies [x, y, z],
                    // this adds one mode 2 branch (b, y).
                    addBranch(layout, IfxRemoveNestedCallback(layout, this), ModeBranch(2, obj.conditions[i], obj.bodies.getOrNull(i)))
                }
                // A body beyond the last condition is the otherwise part, shown as a mode 1
                // branch; in the example above that is z.
                if (obj.bodies.size > obj.conditions.size) {
                    addBranch(layout, IfxRemoveNestedCallback(layout, this), ModeBranch(1, null, obj.bodies.last()))
                }
                createTextView("[+]", ColorPalette.msgColor).also { it.setOnClickListener(CardIfClickListener(it, this, layout)) }
            }
            is CondChain -> {
                setClickHandler(addText("判断"), WhenReloadClickListener(this))
                createTag(obj.conditions.getOrNull(0) ?: ListNode())
                val layout = addBranches()
                for (i in 1 until obj.conditions.size) {
                    // conditions[0] is the subject, so case condition i takes body i - 1:
                    // conditions [s, c1, c2] with bodies [b1, b2, d] give mode 4 branches (c1, b1)
                    // and (c2, b2).
                    addBranch(layout, IfxRemoveNestedCallback(layout, this), ModeBranch(4, obj.conditions[i], obj.bodies.getOrNull(i - 1)))
                }
                // A body count that reaches the condition count marks a default body, so d above
                // becomes a mode 3 branch; bodies [b1, b2] give none.
                if (obj.bodies.size >= obj.conditions.size && obj.conditions.isNotEmpty()) {
                    addBranch(layout, IfxRemoveNestedCallback(layout, this), ModeBranch(3, null, obj.bodies.last()))
                }
                createTextView("[+]", ColorPalette.msgColor).also { it.setOnClickListener(CardWhenClickListener(it, this, layout)) }
            }
            else -> addTAG(obj)
        }
    }

    private fun addBody(block: BlockNode?) {
        body = JianView(context, null).also {
            it.loadData(block, jianCtx!!, cData)
            addView(it)
        }
    }

    private fun addBranches(): LinearLayout = LinearLayout(context).also {
        it.orientation = LinearLayout.VERTICAL
        branches = it
        addView(it)
    }

    /**
     * Branches get no update listener; their edits are read back when collectData walks the
     * layout.
     */
    private fun addBranch(layout: LinearLayout, remove: (JianCardIfxView) -> Unit, branch: ModeBranch) {
        layout.addView(JianCardIfxView(context, remove).also { it.bindCard(branch, jianCtx!!, cData, null) })
    }

    /**
     * Children that are not JianCardDataView are dropped, and a range with to not above from
     * yields an empty list.
     */
    private fun nodesBetween(from: Int, to: Int) = (from until to).mapNotNull { (getChildAt(it) as? JianCardDataView)?.collectData() }

    /**
     * Leaf nodes are returned unchanged because their callbacks already wrote into them. Container
     * nodes are rebuilt from child positions and the body view. A ListNode becomes a fresh
     * ListNode of each child's getObjAt result, with nulls skipped. Any other type returns the
     * node from child 0, or else the bound node.
     */
    override fun collectData(): ScriptNode {
        val obj = OBJ ?: return ListNode()
        val ifxs = branches?.let { l -> (0 until l.childCount).mapNotNull { (l.getChildAt(it) as? JianCardIfxView)?.collectData() } }.orEmpty()
        when (obj) {
            is ListNode -> return ListNode().also { list -> (0 until childCount).forEach { i -> getObjAt(i)?.let { list.items.add(it) } } }
            is FunctionNode -> obj.params = ArrayList(nodesBetween(4, childCount - 5).filterIsInstance<ParamDef>())
            is EventNode -> obj.pars = ArrayList(nodesBetween(4, childCount - 2).filterIsInstance<ParamDef>())
            is IfChain -> {
                // Child 1 is the condition tag after the keyword; the lists are replaced, so
                // removed branches disappear from the node.
                obj.conditions = arrayListOf(getObjAt(1) ?: ListNode())
                obj.bodies = arrayListOf(body!!.collectData())
                // Mode 2 branches append their condition and body in layout order, and only the
                // last mode 1 branch becomes the trailing body; missing parts become empty nodes.
                ifxs.filter { it.mode == 2 }.forEach { obj.conditions.add(it.condition ?: ListNode()); obj.bodies.add(it.body ?: BlockNode()) }
                ifxs.lastOrNull { it.mode == 1 }?.let { obj.bodies.add(it.body ?: BlockNode()) }
            }
            is CondChain -> {
                // Bodies restart empty because the subject has none, which keeps bodies one
                // shorter than conditions until a mode 3 default is appended.
                obj.conditions = arrayListOf(getObjAt(1) ?: ListNode())
                obj.bodies = ArrayList()
                ifxs.filter { it.mode == 4 }.forEach { obj.conditions.add(it.condition ?: ListNode()); obj.bodies.add(it.body ?: BlockNode()) }
                ifxs.lastOrNull { it.mode == 3 }?.let { obj.bodies.add(it.body ?: BlockNode()) }
            }
            is ParamDef, is VarDecl, is AssignNode, is RangeLoop, is CommentStat, is NameNode, is TypeNode,
            is ImportNode, is ExtendsNode, is LayoutNode -> {}
            else -> return getObjAt(0) ?: obj
        }
        // Bodies are read after the first step; a card without a body view stores null.
        when (obj) {
            is FunctionNode -> obj.body = body?.collectData()
            is EventNode -> obj.body = body?.collectData()
            is RangeLoop -> obj.body = body?.collectData()
        }
        return obj
    }

    override fun measureContent(widthSize: Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Boolean {
        val maxWidth = widthSize - paddingLeft2Right
        var left = paddingLeft2Right
        var lineHeight = 0
        var line = ArrayList<View>()
        var usedWidth = 0
        fun endLine() {
            if (line.isEmpty()) return
            drawData.lineHeights.add(lineHeight)
            drawData.lineViews.add(line)
            drawData.lineLeft.add(paddingLeft2Right)
            usedWidth = maxOf(usedWidth, left)
            line = ArrayList()
            left = paddingLeft2Right
            lineHeight = 0
        }
        for (child in children()) {
            if (child.visibility == View.GONE) continue
            // Bodies and branch lists take a whole line of their own.
            val block = child is JianView || child is LinearLayout
            // A block child closes the current line, is given the full inner width and measured,
            // then closes its own line.
            if (block) {
                endLine()
                child.layoutParams.width = maxWidth - paddingLeft2Right
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
            }
            // A line wraps only if it already holds a view, so one view wider than maxWidth still
            // gets a line to itself. With widthSize 500 and padding 10, maxWidth is 490, and views
            // of 200, 200 and 150 reach 410 before the third starts a new line.
            if (left + child.measuredWidth > maxWidth && line.isNotEmpty()) endLine()
            line.add(child)
            left += child.measuredWidth
            lineHeight = maxOf(lineHeight, child.measuredHeight)
            if (block) endLine()
        }
        endLine()
        // With paddings of 8, line heights 40 and 30 and lineMargin 4, the height is 16 + 70 + 4 =
        // 90.
        val height = paddingTop2Bottom * 2 + drawData.lineHeights.sum() + lineMargin * maxOf(0, drawData.lineHeights.size - 1)
        // usedWidth already includes the left padding, so adding it once more leaves the same
        // space on the right; enableParentWidth takes the whole offered width instead.
        drawData.rowCount = if (enableParentWidth) widthSize else usedWidth + paddingLeft2Right
        drawData.columnCount = height
        setMeasuredDimension(drawData.rowCount, drawData.columnCount)
        return true
    }

    private fun children() = (0 until childCount).map { getChildAt(it) }
}
