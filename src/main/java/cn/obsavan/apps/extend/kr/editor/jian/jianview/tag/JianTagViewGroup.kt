/*
 * Lays out tag-like child views (text tags, image buttons, nested cards and lines) in wrapped
 * rows, where each text tag holds a ScriptNode under the R.id.eobj view tag and the user edits it
 * through dialogs. During measuring, every visible child is measured and capped in width, and then
 * the subclass's measureContent fills drawData with per-row views, heights and left offsets, which
 * onLayout uses to place them. Any edit, insertion or toggle calls notifyParents, which marks
 * data4UiIsUpdata dirty, posts a debounced what_upui message and walks up through a JianLine, a
 * JianTagViewGroup or a LinearLayout wrapping one. scheduleUpdateLater also debounces a
 * what_updatacallbak message, so bursts of edits collapse into one delayed update.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.SpannedString
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.ColorPalette
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjectSelectDialog
import cn.obsavan.apps.utils.ItemViewUtils
import cn.obsavan.apps.utils.DiaUtils as AppDiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.DiaUtils
import cn.obsavan.utils.DimenUtils
import eon.node.ContainerNode
import jian.syntax.BlockNode
import jian.syntax.CodeNode
import jian.syntax.CondChain
import jian.syntax.IfChain
import jian.syntax.LayoutNode
import jian.syntax.ListNode
import jian.syntax.ModeBranch
import jian.syntax.NameNode
import jian.syntax.NamedCall
import jian.syntax.PathNode
import jian.syntax.RangeLoop
import jian.syntax.ScriptNode
import jian.syntax.TextNode
import cn.obsavan.toolutils.ViewUtils

/**
 * 标签布局
 */
@SuppressLint("ViewConstructor")
abstract class JianTagViewGroup(
    context: Context,
    attrs: AttributeSet?
) : ViewGroup(context, attrs) {

    companion object {
        /**
         * Default both for the mode of created text views and for the pos given to the object
         * select dialog; as a mode it matches no tipsMode value, so the hint color is left as is.
         */
        const val DEFAULT_POS = 0
    }

    /**
     * Fired from dispatchTouchEvent only by the innermost group that the event reached; createTag
     * copies it to nested cards.
     */
    var dispatchTouchCallback: ((MotionEvent) -> Boolean)? = null
    abstract fun bindObj(obj: ScriptNode)
    /**
     * With nothing bound, this returns a fresh empty ListNode rather than null.
     */
    open fun collectData(): ScriptNode {
        return OBJ ?: ListNode()
    }

    var OBJ: ScriptNode? = null
        set(value) {
            field =value
        }
        get() {
            return field
        }

    var jianCtx: JianEditViewContext? = null
        set(value) {
            field =value
        }
    /**
     * Each direct child group receives the value and, through its own setter, passes it further
     * down. A long-click on a text tag sets this to true, which then hides that tag's menu.
     */
    var moveView: Boolean = false
        set(value) {
            for (v in this.children) {
                if (v is JianTagViewGroup) v.moveView = value
            }
            field = value
        }

    var isInit = false

    /**
     * The setter calls notifyParents, so toggling re-measures this group and its enclosing groups.
     */
    var isOpen = false
        set(value) {
            field = value
            notifyParents()
        }
    var upDataListenr: ((ScriptNode) -> Unit)? = null

    abstract fun bindCard(
        obj: ScriptNode?,
        jianCtx: JianEditViewContext,
        cData: ContainerNode,
        update: ((ScriptNode) -> Unit)? = null
    )

    /**
     * Shared with every dialog and with nested cards and lines created here.
     */
    val cData = ContainerNode()
    var textSize = 16f
    var paddingTop2Bottom: Int = ViewUtils.dpToPx(3)
    var paddingLeft2Right: Int = ViewUtils.dpToPx(10)
    var marginNewLineLeft: Int = ViewUtils.dpToPx(30)
    var paddingTag: Int = ViewUtils.dpToPx(3)
    var lineMargin = ViewUtils.dpToPx(1)
    var enableParentWidth = true
    var dataTypeWritable = true

    /**
     * Dirty flag: while it is true, onMeasure skips its first cached-size shortcut. notifyParents
     * and createTag set it, and the end of onMeasure recomputes it.
     */
    var data4UiIsUpdata = false

    var paint = Paint()
    var paint2 = Paint()

    var mPath = Path()

    init {
        this.setBackgroundColor(App.getColor(R.color.back))
        paint.color = App.getColor(R.color.xian)
        paint.strokeWidth = 1f
        this.paint.isAntiAlias = true
        this.paint.style = Paint.Style.STROKE
        paint2.color = ColorPalette.nameColor
        paint2.strokeWidth = 1f
        // Dashes are 3dp on and 3dp off with a 1px phase, and only paint gets them; paint2 stays
        // solid.
        val pe = DashPathEffect(floatArrayOf(DimenUtils.dp2pxFloat(3F), DimenUtils.dp2pxFloat(3F)), 1f)
        paint.pathEffect = pe
        this.isClickable = true
    }

    /**
     * measureContent fills lineViews, lineHeights and lineLeft for onLayout. onMeasure stores the
     * child count in startIndex and the width spec in endIndex as cache keys. It passes rowCount
     * as the measured width and columnCount as the measured height.
     */
    val drawData = JianLineLayoutState()

    val mHandler = Handler(
        TagHandlerCallback(
            this,
            0
        )
    )
    /**
     * Each send first removes any pending message with the same what, so several calls inside the
     * delay produce a single message.
     */
    val what_upui = -520
    val what_updatacallbak = -521

    val sign = System.nanoTime()

    /**
     * Hint colors: 1 gives red, 2 gives the kuanlv color and 3 gives the name color; any other
     * mode keeps the default hint color.
     */
    val tipsModeRed = 1
    val tipsModeGreen = 2
    val tipsModeGrey = 3

    /**
     * Set back to true at the start of each dispatchTouchEvent, and cleared by any descendant
     * group that handles the same event.
     */
    var callbackDispatchTouch = true
    var uptime:Long = 0
    /**
     * Called after all visible children are measured and the drawData lines are cleared. Returning
     * false falls back to super.onMeasure.
     */
    abstract fun measureContent(widthSize: Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Boolean

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // A row with zero height is skipped without moving y. Each child's left and top margins
        // shift it, and x then moves past its width plus both margins. For example, with lineLeft
        // 10 and a 50px child with no margins, the child covers 10..60 and the next one starts at
        // 60. Children whose params are not MarginLayoutParams get zero margins.
        var y = paddingTop2Bottom
        val heightList = drawData.lineHeights

        for (i in heightList.indices) {
            val lineHeight = drawData.lineHeights[i]
            val list = drawData.lineViews[i]
            var x = drawData.lineLeft[i]
            if (lineHeight == 0) continue // 跳过空行

            for (child in list) {
                val childRight = x + child.measuredWidth + (child.layoutParams as? MarginLayoutParams)?.leftMargin.let{ it ?: 0 }
                child.layout(
                    x + (child.layoutParams as? MarginLayoutParams)?.leftMargin.let{ it ?: 0 },
                    y + (child.layoutParams as? MarginLayoutParams)?.topMargin.let{ it ?: 0 },
                    childRight,
                    y + (child.layoutParams as? MarginLayoutParams)?.topMargin.let{ it ?: 0 } + child.measuredHeight
                )
                x = childRight + (child.layoutParams as? MarginLayoutParams)?.rightMargin.let{ it ?: 0 }
            }

            // Rows are stacked with lineMargin between them.
            y += lineHeight + lineMargin
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // 宽度与子项数量未变时沿用上次的测量结果
        if (!data4UiIsUpdata && drawData.endIndex == widthMeasureSpec && drawData.startIndex == childCount && drawData.columnCount != 0 && drawData.lineHeights.size != 0) {
            if (drawData.rowCount != 0) {
                setMeasuredDimension(drawData.rowCount, drawData.columnCount)
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
            return
        }
        // Once any lines exist, this branch reuses the stored size whenever
        // ItemViewUtils.isStatusBarVisible returns true, whatever the width or child count.
        // App.getAc() must not be null here.
        if (drawData.lineHeights.size != 0 && ItemViewUtils.isStatusBarVisible(App.getAc()!!)) {
            if (drawData.rowCount != 0) {
                setMeasuredDimension(drawData.rowCount, drawData.columnCount)
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
            return
        }

        drawData.columnCount

        // These become the cache keys for the first shortcut on the next pass.
        drawData.startIndex = childCount
        drawData.endIndex = widthMeasureSpec
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        //明确max 长度
        val maxTextWidth = widthSize - paddingLeft2Right

        // 先测量所有子项，全局对MaxWidth进行控制，其他数据不管
        this.children.filter{ it.visibility == View.VISIBLE }.forEach {
            if (it is TextView) it.maxWidth = maxTextWidth
            if (it is ImageView) {
                // ImageView无法直接约束宽度
                // 测量
                measureChild(it, widthMeasureSpec, heightMeasureSpec)
            } else {
                // Width is reset to WRAP_CONTENT on every pass, so a child clamped earlier is
                // measured at its natural size again when more room is available.
                it.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                // 测量
                measureChild(it, widthMeasureSpec, heightMeasureSpec)
                if (it.measuredWidth > maxTextWidth) {
                    // 需要控制宽度，
                    it.layoutParams.width = maxTextWidth
                    // 测量
                    measureChild(it, widthMeasureSpec, heightMeasureSpec)
                }
            }

        }


        // 清空数据
        drawData.lineViews.clear()
        // Cleared so that measureContent rebuilds the rows from scratch.
        drawData.lineHeights.clear()
        drawData.lineLeft.clear()

        // 不同类型计算方式不同
        val stat = measureContent(widthSize, widthMeasureSpec, heightMeasureSpec)

        if (!stat) super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The flag stays dirty, which forces a full measure next time, only when the result was
        // zero by zero even though there are children and OBJ renders non-blank text. A null OBJ
        // leaves it false.
        data4UiIsUpdata = (drawData.rowCount == 0 && drawData.columnCount == 0 && childCount > 0 && !OBJ?.toStr(0)?.trim()?.toString().isNullOrEmpty())
    }

    fun addTAG(obj: ScriptNode, pos: Int = -1): View {
        // LayoutNode, IfChain, CondChain and RangeLoop become nested cards that report changes to
        // upDataListenr. Every other node becomes a colored text tag storing the node under
        // R.id.eobj.
        val element: View = when (obj) {
            is LayoutNode,
            is IfChain,
            is CondChain,
            is RangeLoop -> {
                createTag(obj, false) {
                    upDataListenr?.invoke(it)
                }

            }
            else -> {
                // Created with add=false because it is attached only inside App.runWithActivity below.
                createTextView(
                    "",
                    0,
                    "",
                    tipsModeRed,
                    false
                ).apply {
                    val tv = this
                    this.setTextColor(tagColorOf(obj))
                    this.text = obj.toStr(0)
                    this.setTag(R.id.eobj, obj)
                    // A tap edits the node currently stored on the tag, not the one it was created
                    // with. It then stores the result, re-renders the text and notifies the
                    // parents.
                    setClickHandler(this) { v ->
                        fun update(newObj: ScriptNode) {
                            tv.setTag(R.id.eobj, newObj)
                            bindObjToView(tv, null)
                            notifyParents()
                        }
                        this@JianTagViewGroup.showEditDataDialog(
                            ViewUtils.getScreenX(v),
                            ViewUtils.getScreenY(v),
                            this.getTag(R.id.eobj) as? ScriptNode,
                            { result ->
                                update(result)
                            })
                    }
                    // The menu shows only while moveView is false. Either way, moveView becomes
                    // true for this group and its child groups, and the long press is consumed.
                    this.setOnLongClickListener { view1 ->
                        if (!moveView) {
                            tv.getTag(R.id.eobj)
                            val xx = ViewUtils.getScreenX(tv)
                            val yy = ViewUtils.getScreenY(tv)
                            AppDiaUtils.showRadioStrings(xx, yy, { i ->
                                val index = positionOf(tv)
                                when (i) {
                                    0 -> {
                                        var pos2 = index
                                        // Inserting before uses the tag's own index, so a tag at 2
                                        // moves to 3. A -1 index is clamped to 0, which makes the
                                        // new tag the first one instead of appending it.
                                        if (pos2 <= 0) pos2 = 0
                                        showNewDataDialog(xx, yy) { newobj ->
                                            addTAG(newobj, pos2)
                                        }
                                    }
                                    1 -> showNewDataDialog(xx, yy) { newobj ->
                                        addTAG(newobj, index + 1)
                                    }
                                    2 -> showNewDataDialog(xx, yy) { newobj ->
                                        bindObjToView(view1, newobj)
                                    }
                                    3 -> {
                                        // This runs through the overridden removeViewAt, which
                                        // schedules an update. Removing the last tag puts the [+]
                                        // button back.
                                        removeViewAt(index)
                                        if (childCount == 0) addAddTagButton(true)
                                    }
                                }
                            }, "向前插入", "向后加入", "重置", "删除")
                        }
                        moveView = true
                        true
                    }
                }
            }
        }
        // The view is returned at once, and attaching and binding happen inside App.runWithActivity.
        App.runWithActivity {
            // pos -1 appends, and any other value inserts at that index. The addView overrides
            // notify parents in both cases.
            if (pos == -1) {
                this.addView(
                    element,
                    FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
            } else {
                this.addView(
                    element,
                    pos,
                    FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
            }
            // Re-renders the text from the stored node, possibly as HTML, replacing the plain text
            // set earlier.
            bindObjToView(element, null)
            postInvalidate()
        }
        return element
    }


    fun tagColorOf(statement: ScriptNode): Int {
        return when (statement) {
            is NamedCall -> ColorPalette.linkColor
            is NameNode -> ColorPalette.tagColor
            is PathNode -> tagColorOf(statement.parts[statement.parts.size - 1])
            is CodeNode -> {
                if (statement.kind == "e2") {
                    App.getColor(R.color.tNum)
                } else if (statement.kind == "js") {
                    ColorPalette.errorColor
                } else {
                    ColorPalette.primaryColor
                }
            }
            else -> {
                ColorPalette.primaryColor
            }
        }
    }


    /**
     * Returns the statement block of the child at pos. A JianView gives its own collected data,
     * and a JianCardIfxView, alone or as a JianLine's dataView, gives its viewStat's. A JianLine
     * with any other dataView returns null without logging, and any other child is logged through
     * App.joinArgs.
     */
    fun getStatAt(pos: Int): BlockNode? {
        if (childCount <= pos) return null
        val v = getChildAt(pos) ?: return null
        if (v is JianView) return v.collectData()
        if (v is JianLine) {
            if (v.dataView is JianCardIfxView) return (v.dataView as JianCardIfxView).viewStat.collectData()
        } else if (v is JianCardIfxView) return v.viewStat.collectData()
        else App.joinArgs("content gstat", pos, OBJ?.javaClass, v.javaClass)
        return null
    }

    fun showEditDataDialog(
        x: Float,
        y: Float,
        its: ScriptNode?,
        l: (ScriptNode) -> Unit
    ) {
        // jianCtx must be set before any dialog is opened. This variant always passes 2 as the
        // dialog pos and hands the listener only the new node.
        val dg = JianObjectSelectDialog(

            context, AppData.screenWidth, jianCtx!!
        )
        dg.show(x, y, its, cData, 2,
            { newstat, _ ->
                l(newstat)
            })
    }

    fun showEditDataDialog(
        btn: View,
        deflObj: ScriptNode,
        pos: Int = DEFAULT_POS,
        callback: ((ScriptNode) -> Unit)? = null
    ) {
        val dg = JianObjectSelectDialog(
            context, AppData.screenWidth, jianCtx!!
        )
        dg.show(ViewUtils.getScreenX(btn), ViewUtils.getScreenY(btn), deflObj, cData, pos,
            { newStat, _ ->
                callback?.invoke(newStat) ?: run {
                    // 默认行为：替换根对象
                    removeAllViews()
                    isInit = false
                    bindObj(newStat)
                    isInit = true
                }
            })
    }

    fun showNewDataDialog(x: Float, y: Float, l: (ScriptNode) -> Unit) {
        // Opens the same dialog with no starting node.
        showEditDataDialog(x, y, null, l)
    }


    fun addKEY(key: String): TextView {
        // A tap toggles the open state.
        return createTextView(key, Color.parseColor("#0031B4"), "", 0, true).also {
            setClickHandler(it) {
                toggleOpen()
            }
        }
    }

    fun addText(key: String): TextView {
        return createTextView(key, ColorPalette.primaryColor, "", 0, true)
    }

    fun addEditText(
        name: String,
        color: Int = App.getColor(R.color.name),
        tips: String = "",
        mode: Int = DEFAULT_POS,
        contentChangeCallback: (String) -> Unit,
        add: Boolean = true,
    ): TextView {
        // Unlike createTextView, this aligns its text to the start and adds no TextWatcher. Text
        // changes only through the edit popup, which then calls contentChangeCallback and
        // schedules an update.
        return TextView(context).also {
            it.setTextSize(textSize)
            it.setTextColor(if (color == 0) App.getColor(R.color.name) else color)
            it.gravity = Gravity.CENTER_VERTICAL
            it.minHeight = ViewUtils.dpToPx(35)
            it.hint = ""
            if (mode == tipsModeGreen) {
                it.setHintTextColor(App.getColor(R.color.kuanlv))
            } else if (mode == tipsModeGrey) {
                it.setHintTextColor(App.getColor(R.color.name))
            } else if (mode == tipsModeRed) {
                it.setHintTextColor(App.getColor(R.color.red))
            }
            it.setTag(R.id.mode, mode)
            it.setPadding(paddingTag, ViewUtils.dpToPx(3), paddingTag, ViewUtils.dpToPx(3))
            it.text = name
            if (add) addView(it)
            // An empty name shows the placeholder " [ *** ] ", or the tips wrapped in spaces when
            // tips are given.
            if (name.isEmpty()) it.hint = if (tips.isEmpty()) " [ *** ] " else "  $tips  "
            setClickHandler(it) { _ ->
                DiaUtils.showEditPopup(it) { v ->
                    it.text = v
                    contentChangeCallback.invoke(v)
                    it.hint = if (v.isEmpty()) {
                        if (tips.isEmpty()) " [ *** ] " else "  $tips  "
                    } else {
                        ""
                    }
                    scheduleUpdateLater()
                }
            }
        }
    }

    fun addStateBtn() {
        ImageView(context).also {
            // toggleOpen swaps this icon only when the button is child 0, so it needs to be added
            // first.
            it.setImageResource(R.mipmap.zhankai)
            val dp6 = ViewUtils.dpToPx(6)
            it.setPadding(dp6, dp6, dp6, dp6)
            addView(
                it,
                ViewUtils.dpToPx(25),
                ViewUtils.dpToPx(35)
            )
            setClickHandler(it) {
                toggleOpen()
            }
        }
    }

    fun createTextView(
        name: String,
        color: Int = App.getColor(R.color.name),
        tips: String = "",
        mode: Int = DEFAULT_POS,
        add: Boolean = true,
    ): TextView {
        return TextView(context).also {
            // Only tags whose color differs from the default name color get the 25dp minimum
            // width.
            if (color != App.getColor(R.color.name))  it.minWidth = ViewUtils.dpToPx(25)
            it.setTextSize(textSize)
            it.setTextColor(if (color == 0) App.getColor(R.color.name) else color)
            it.gravity = Gravity.CENTER
            it.minHeight = ViewUtils.dpToPx(35)
            it.hint = ""
            if (mode == tipsModeGreen) {
                it.setHintTextColor(App.getColor(R.color.kuanlv))
            } else if (mode == tipsModeGrey) {
                it.setHintTextColor(App.getColor(R.color.name))
            } else if (mode == tipsModeRed) {
                it.setHintTextColor(App.getColor(R.color.red))
            }
            it.text = name
            if (name.isEmpty())  it.hint = if (tips.isEmpty()) " [ *** ] " else "  $tips  "
            else it.hint = ""
            it.setTag(R.id.mode, mode)
            // The watcher is added after the initial text is set, so that initial text schedules
            // nothing. Any later change, including one from bindObjToView, restores or clears the
            // placeholder and schedules an update.
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    s?.toString()?.let { str ->
                        it.hint = if (str.isEmpty()) {
                            if (tips.isEmpty()) " [ *** ] " else "  $tips  "
                        } else {
                            ""
                        }
                        scheduleUpdateLater()
                    }
                }
            })
            it.setPadding(paddingTag, ViewUtils.dpToPx(3), paddingTag, ViewUtils.dpToPx(3))
            // -2 is WRAP_CONTENT for both width and height.
            if (add) addView(it, -2, -2)
        }
    }

    fun addAddTagButton(inBack: Boolean): View {
        // inBack is used as the add flag, so false creates the button without attaching it.
        return createTextView("[+]",ColorPalette.msgColor, "",  0,inBack).also {
            val btn = it
            setClickHandler(it) {tv->
                fun addUpdateListener(v: ScriptNode) {
                    // The picked node is appended as a new tag, and this [+] button is removed.
                    addTAG(v)
                    removeView(btn)
                }
                this@JianTagViewGroup.showNewDataDialog(ViewUtils.getScreenX(tv), ViewUtils.getScreenY(tv)) { where ->
                    addUpdateListener(where)
                }
            }
        }
    }

    /**
     * A non-null bindObj replaces the stored node, and the text is then re-rendered from whatever
     * node is stored. A TextNode renders as plain text and other nodes render as HTML. An empty
     * HTML string clears the text and returns without scheduling an update, and views that are not
     * TextViews are left untouched.
     */
    fun bindObjToView(view: View, bindObj: ScriptNode?){
        bindObj?.let {
            view.setTag(R.id.eobj,bindObj)
        }
        val obj = view.getTag(R.id.eobj)
        if (obj is ScriptNode && view is TextView) {
            val spanned: Spanned = if (obj is TextNode) {
                SpannedString.valueOf(obj.toStr(0))
            } else {
                val html = obj.toHtmlStr()
                if (html.isEmpty()) {
                    view.text = ""
                    return
                }
                Html.fromHtml(html)
            }
            if (view.text != spanned) {
                scheduleUpdateLater()
            }
            view.text = spanned
        }
    }

    /**
     * Every addView overload notifies parents, so any insertion re-measures the enclosing groups.
     * Repeated notifications are absorbed because notifyParents replaces the pending what_upui
     * message.
     */
    override fun addView(child: View?) {
        super.addView(child)
        notifyParents()
    }

    override fun addView(child: View?, index: Int) {
        super.addView(child, index)
        notifyParents()
    }

    override fun addView(child: View?, params: ViewGroup.LayoutParams?) {
        super.addView(child, params)
        notifyParents()
    }

    override fun addView(child: View?, width: Int, height: Int) {
        super.addView(child, width, height)
        notifyParents()
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        notifyParents()
    }



    fun createTag(
        obj: ScriptNode,
        add: Boolean = true,
        listener: ((ScriptNode) -> Unit)? = null
    ): JianCardDataView {
        // Marked dirty so that the next onMeasure does not reuse a cached size.
        data4UiIsUpdata=true
        return JianCardDataView(context, null).also {
            it.dataTypeWritable = this.dataTypeWritable
            // Card changes go to the listener when one is given; otherwise they schedule this
            // group's update.
            it.bindCard(obj,jianCtx!!, cData) { stat ->
                if (listener != null)
                    listener(stat)
                else
                    scheduleUpdateLater()
            }
            it.dispatchTouchCallback = this.dispatchTouchCallback
            if (add) {
                this.addView(it)
            }
            // The card's reset() is called after binding and after the optional attach.
            it.reset()
        }
    }

    fun toggleOpen() {
        val first = getChildAt(0)
        // Goes through the isOpen setter, which notifies parents.
        isOpen = !isOpen
        if (first is ImageView) {
            first.setImageResource(if (isOpen) R.mipmap.shousuo else R.mipmap.zhankai)
        }
    }

    fun createLine(k: BlockNode)=
        JianLine(context).also {
            // The block is wrapped in ModeBranch(0, null, k) before it is bound to a new line,
            // which is appended. Changes in the line only notify parents.
            val block = ModeBranch(0,null,k)
            it.bindData(block, jianCtx!!, cData) {
                notifyParents()
            }
            addView(it)
        }


    fun getObjAt(pos: Int): ScriptNode? {
        val childView = getChildAt(pos)?:return null
        // Nested groups return their collected data and text tags return their stored node. Any
        // other child is logged and yields null, and an out-of-range pos also yields null.
        when (childView) {
            is JianTagViewGroup -> return childView.collectData()
            is TextView -> return childView.getTag(R.id.eobj) as? ScriptNode
            else -> App.joinArgs("obj content", childView.javaClass)
        }
        return null
    }

    /**
     * 获取subview当前position
     * @param view
     * @return int
     */
    fun positionOf(view: View): Int {
        // Compares by identity and returns -1 when the view is not a direct child.
        for (i in 0 until childCount) {
            if (getChildAt(i) == view) return i
        }
        return -1
    }


    override fun removeViewAt(index: Int) {
        // This is the only removal path overridden here, so removeView and removeAllViews do not
        // schedule an update by themselves.
        super.removeViewAt(index)
        scheduleUpdateLater()
    }

    fun getTextViewAt(pos: Int): TextView? {
        // Returns null when pos is out of range or the child is not a TextView.
        if (childCount <= pos) return null
        return getChildAt(pos)?.let {
            it as? TextView
        }
    }
    fun reset() {
        // With both paddings at zero, onLayout starts at y 0, and maxTextWidth equals the full
        // width.
        enableParentWidth = false
        paddingTop2Bottom = 0
        paddingLeft2Right = 0
    }

    fun setClickHandler(view: View,l: (View) -> Unit){
        // Every clickable tag also gets the btn_jian background.
        view.setOnClickListener(TagClickDispatcher(this,l,view))
        view.setBackgroundResource(R.drawable.btn_jian)
    }

    fun setLongClickHandler(view: View,l: (View) -> Unit){
        // Applied recursively to every descendant, so a long press anywhere inside the view
        // triggers l.
        view.isClickable = true
        if (view is ViewGroup) {
            for (child in view.children) {
                setLongClickHandler(child,l)
            }
        }
        view.setOnLongClickListener(TagLongClickListener(this,l,view))
    }

    fun notifyParents() {
        // Stops at a null parent. A JianLine parent is refreshed, and the walk ends there. A group
        // parent, or a group directly above a LinearLayout parent, is notified in turn, so each
        // enclosing group also marks itself dirty and posts its own message. Any other parent ends
        // the walk.
        data4UiIsUpdata = true
        if (mHandler.hasMessages(what_upui)) mHandler.removeMessages(what_upui)
        mHandler.sendEmptyMessageDelayed(what_upui, 50)
        var p: ViewParent? = parent ?: return
        if (p is JianLine) {
            p.refresh()
        } else {
            if (p !is JianTagViewGroup) {
                if (p !is LinearLayout) return
                p = p.parent
                if (p !is JianTagViewGroup) return
            }
            (p as JianTagViewGroup).notifyParents()
        }
    }


    fun scheduleUpdateLater(){
        // Parents are notified at once, while the data message waits 300ms. Edits spaced less than
        // 300ms apart yield a single what_updatacallbak message.
        notifyParents()
        if (mHandler.hasMessages(what_updatacallbak))
            mHandler.removeMessages(what_updatacallbak)
        mHandler.sendEmptyMessageDelayed(what_updatacallbak, 300)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        callbackDispatchTouch = true
        // Nested groups handle the event inside this call and clear the flag on every enclosing
        // group. For example, if B sits inside A, B clears A's flag, so only B fires the callback.
        // The callback's result is ignored, and super's result is returned.
        val res =  super.dispatchTouchEvent(ev)


        var currentView: View? = this
        while (currentView?.parent is ViewGroup) {
            val parent = currentView.parent
            if (parent is JianTagViewGroup) {
                parent.callbackDispatchTouch = false
            }
            currentView = parent as? View
        }

        if (callbackDispatchTouch) {
            dispatchTouchCallback?.let {
                val abb=it(ev)
            }
        }

        return  res
    }
}
