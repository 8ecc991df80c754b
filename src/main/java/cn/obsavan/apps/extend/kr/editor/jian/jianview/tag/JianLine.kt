/*
 * Shows one script node as a row: a JianCardIfxView for ModeBranch nodes or a JianCardDataView for
 * the rest, with an optional notes TextView above and two JianTagRowView menus placed beneath the
 * card at its left and right edges. bindData builds these children, sends menu taps to
 * itemClickListener and sends touch events from all three children to JianLineTouchHandler. Edits
 * reach the caller through dataUpdateCallback as a list of nodes. onMeasure caches its size in
 * drawData and measures the children again only after data4UiIsUpdata is set or the width spec
 * changes.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.jian.builder.JianAstBuilder
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ItemViewUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.TouchUtils
import eon.node.ContainerNode
import jian.syntax.BlockNode
import jian.syntax.CodeNode
import jian.syntax.ModeBranch
import jian.syntax.ScriptNode
import jian.syntax.UnknownCommandNode
import cn.obsavan.toolutils.ViewUtils

class JianLine(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ViewGroup(context) {

    var showToolVar = 0
    /**
     * Card that renders and collects the bound node; it is replaced on every bindData except when
     * an UnknownCommandNode has no inner node.
     */
    var dataView: JianTagViewGroup? = null

    var moveX = 0f

    var moveStata = 0

    /**
     * Receives the menu actions; while null, menu taps do nothing because each call goes through
     * the safe call.
     */
    var itemClickListener: ItemClickListener? = null

    /**
     * 每一项的备注说明
     */
    val ttNotes = TextView(context)

    /**
     * 左侧菜单
     */
    val leftView = JianTagRowView(context)

    /**
     * 右侧菜单
     */
    val rightView = JianTagRowView(context)

    init {
        ttNotes.setTextColor(
            App.getColor(R.color.msg)
        )
        ttNotes.setPadding(ViewUtils.dpToPx(10),
            ViewUtils.dpToPx(10),
            ViewUtils.dpToPx(10),
            0
        )
        ttNotes.textSize = 16f
        // The row paints nothing itself; only its children draw.
        setWillNotDraw(true)
    }

    fun bindData(obj: ScriptNode, listener: JianEditViewContext, superdata: ContainerNode, dataUpdateCallback: (List<ScriptNode>) -> Unit)
    {
        // Children, menu items and menu handlers are cleared first, so rebinding the same row does
        // not stack duplicates.
        removeAllViews()
        leftView.removeAllViews()
        leftView.onItemClickListener = null
        rightView.removeAllViews()
        rightView.onItemClickListener = null

        if (obj is ModeBranch)
        {
            dataView = JianCardIfxView(context){
                itemClickListener?.delete()
            }

            // Mode 0 gets no menu items on either side; any other mode gets move up, move down and
            // insert on the left and delete on the right.
            if (obj.mode != 0) {
                leftView.setColors(App.getColor(R.color.bai), App.getColor(R.color.kuanlv)) { index ->
                    when (index) {
                        0 -> {
                            itemClickListener?.moveUp()
                        }
                        1 -> {
                            itemClickListener?.moveDown()
                        }
                        2 -> {
                            itemClickListener?.insertItem()
                        }
                    }
                }
                leftView.createTextView("上移")
                leftView.createTextView("下移")
                leftView.createTextView("插入")
                rightView.setColors(App.getColor(R.color.bai), App.getColor(R.color.red)) { index ->
                    if (index == 0) {
                        itemClickListener?.delete()
                    }
                }
                rightView.createTextView("删除")
            }

        }
        else if (obj is UnknownCommandNode)
        {
            // An UnknownCommandNode is unwrapped and bound by recursion; with a null inner node
            // the row is left with no children at all.
            val node = obj.node
            if (node != null)
            {
                bindData(node, listener, superdata, dataUpdateCallback)
            }
            return
        }
        else
        {
            dataView = JianCardDataView(context, null)

            leftView.setColors(App.getColor(R.color.bai), App.getColor(R.color.kuanlv)) { index ->
                when (index) {
                    0 -> {
                        itemClickListener?.moveUp()
                    }
                    1 -> {
                        itemClickListener?.moveDown()
                    }
                    2 -> {
                        itemClickListener?.insertItem()
                    }
                }
            }
            leftView.createTextView("上移")
            leftView.createTextView("下移")
            leftView.createTextView("插入")
            rightView.setColors(App.getColor(R.color.bai), App.getColor(R.color.red)) { index ->
                when (index) {
                    0 -> {
                        // The card's current content is serialized with toStr(0) and offered for
                        // text editing; the reply is parsed back into nodes.
                        listener.askText(dataView!!.collectData().toStr(0)){
                            try {
                                // A null parse result counts as an empty block. One non-blank line
                                // rebinds this row to it without calling dataUpdateCallback. One
                                // blank line, or no lines, goes to dataUpdateCallback as is.
                                // Several lines rebind this row to the first line and also pass
                                // the whole list. A parse exception is shown as text and leaves
                                // the row unchanged.
                                val blockData = JianAstBuilder().parse(it)?: BlockNode()

                                if (blockData.lines.size == 1){
                                    if (blockData.lines[0].toStr(0).trim().isNotEmpty()) {
                                        bindData(blockData.lines[0], listener, superdata, dataUpdateCallback)
                                    } else {
                                        dataUpdateCallback(blockData.lines)
                                    }
                                }
									else if (blockData.lines.size>1)
                                {
                                    bindData(blockData.lines[0], listener, superdata, dataUpdateCallback)
                                    dataUpdateCallback(blockData.lines)
                                }
                                else
                                        {
											dataUpdateCallback(blockData.lines)
										}
                            } catch (ex: Exception) {
                                DiaUtils.showText(ex.toString())
                            }
                        }
                    }
                    1 -> {
                        itemClickListener?.delete()
                    }
                    5 -> {
                        // The callback stores the new text and hides ttNotes when it is empty, so
                        // onMeasure and onLayout give it no height.
                        itemClickListener?.editNotes(ttNotes.text.toString()){
                            ttNotes.setText(it)

                            if (it.isEmpty())
                            {
                                ttNotes.visibility = View.GONE
                            }
                            else ttNotes.visibility = View.VISIBLE
                        }
                    }
                }
            }
            rightView.createTextView("手打").setBackgroundColor(App.getColor(R.color.kuanlv))
            rightView.createTextView("删除")
        }

        addView(ttNotes)
        addView(leftView)
        addView(rightView)

        // dataView is added last, so under the default drawing order it paints over leftView and
        // rightView, which share its top edge; -1 and -2 request MATCH_PARENT width and
        // WRAP_CONTENT height.
        addView(dataView, -1, -2)

        // Down, move, up and cancel events from the card and from both menus all go to
        // touchListener with dataView as the target view, so a gesture that starts on a menu still
        // acts on the card; other actions return false.
        dataView?.dispatchTouchCallback = {
            when (it.action)
            {
                MotionEvent.ACTION_DOWN -> {
                    touchListener.onUtilsDown(dataView, it)
                }
                MotionEvent.ACTION_MOVE -> {
                    touchListener.onUtilsMove(dataView, it)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    touchListener.onUtilsStop(dataView, it)
                }
                else -> {
                   false
                }

            }
        }
        leftView.dispatchTouchCallback = {
            when (it.action)
            {
                MotionEvent.ACTION_DOWN -> {
                    touchListener.onUtilsDown(dataView, it)
                }
                MotionEvent.ACTION_MOVE -> {
                    touchListener.onUtilsMove(dataView, it)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    touchListener.onUtilsStop(dataView, it)
                }
                else -> {
                    false
                }
            }
        }
        rightView.dispatchTouchCallback = {
            when (it.action)
            {
                MotionEvent.ACTION_DOWN -> {
                    touchListener.onUtilsDown(dataView, it)
                }
                MotionEvent.ACTION_MOVE -> {
                    touchListener.onUtilsMove(dataView, it)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    touchListener.onUtilsStop(dataView, it)
                }

                else -> {
                    false
                }
            }
        }

        // Any edit inside the card marks the row for re-measurement and reports the new node as a
        // one-element list.
        dataView!!.bindCard(obj, listener, superdata) { newobj ->
            data4UiIsUpdata = true

            val list = ArrayList<ScriptNode>()
            list.add(newobj)
            dataUpdateCallback(list)
        }
    }

    /**
     * Shared by the three dispatchTouchCallback lambdas that bindData installs.
     */
    val touchListener: TouchUtils.OnTouchUtilsListener = JianLineTouchHandler(this)

    /**
     * The size comes from drawData while data4UiIsUpdata is false and the width spec matches the
     * stored one; the flag starts true, so the first pass always measures the children.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)

        val act = App.getAc()
        // While the activity's status bar is visible, the method returns at once without measuring
        // any child.
        if (act != null) {
            if (ItemViewUtils.isStatusBarVisible(act))
            {
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
                return
            }
        }

        if (!data4UiIsUpdata && drawData.endIndex == widthMeasureSpec) {
            // A cached width of 0 falls back to the default ViewGroup measurement.
            if (drawData.rowCount == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            } else {
                setMeasuredDimension(drawData.rowCount, drawData.columnCount)
            }
        } else {
            measureChild(dataView, widthMeasureSpec, heightMeasureSpec)
            measureChild(ttNotes, widthMeasureSpec, heightMeasureSpec)
            val dataworkViewHeight = dataView!!.measuredHeight

            // The menus are forced to the card's height, so they cover the full row beneath it,
            // and are re-measured only when that height changes.
            if (leftView.layoutParams.height != dataworkViewHeight) {
                leftView.layoutParams.height = dataworkViewHeight
                rightView.layoutParams.height = dataworkViewHeight
                measureChild(leftView, widthMeasureSpec, heightMeasureSpec)
                measureChild(rightView, widthMeasureSpec, heightMeasureSpec)
            }

            // endIndex keeps the width spec, rowCount the width and columnCount the height. For
            // example, 40 px of visible notes over a 120 px card gives 160; with the notes GONE it
            // gives 120.
            drawData.endIndex = widthMeasureSpec
            drawData.rowCount = w
            drawData.columnCount = (if (ttNotes.visibility == View.GONE) 0 else ttNotes.measuredHeight) + dataworkViewHeight

            setMeasuredDimension(drawData.rowCount, drawData.columnCount)
            // Clearing the flag lets later passes with the same width spec reuse the cached size.
            data4UiIsUpdata = false
        }
    }

    /**
     * 数据
     */
    fun getData(): ScriptNode {
        // Falls back to an empty CodeNode when no card is bound.
        return dataView?.collectData()?: CodeNode()
    }

    fun refresh(){
        // Forces the next onMeasure to measure the children again; only a JianView or
        // JianTagViewGroup parent is notified, and any other parent is not.
        data4UiIsUpdata = true

        val p = parent
        if (p is JianView)
        {
            p.notifyParent()
        }
        else if (p is JianTagViewGroup)
        {
            p.notifyParents()
        }
    }

    /**
     * 数据绘制过程信息
     */
    val drawData = JianLineLayoutState()

    /**
     * 数据需要刷新
     */
    var data4UiIsUpdata = true

    /**
     * The notes fill the top at full width even when GONE, but their height is then skipped. The
     * menus and the card all start just below the notes, with the menus pinned to the left and
     * right edges. For example, with w = 1080 and a right menu 200 px wide, that menu spans 880 to
     * 1080.
     */
    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val w = r - l

        ttNotes.layout(0, 0, w, ttNotes.measuredHeight)

        val notesHeight = if (ttNotes.visibility == View.GONE) 0 else ttNotes.measuredHeight

        leftView.layout(0, notesHeight, leftView.measuredWidth, notesHeight + leftView.measuredHeight)
        rightView.layout(w - rightView.measuredWidth, notesHeight, w, notesHeight + rightView.measuredHeight)

        dataView!!.layout(0, notesHeight, w, notesHeight + dataView!!.measuredHeight)
    }

    /**
     * Implemented by the row's owner; editNotes receives the current notes text and a callback
     * that applies the edited text.
     */
    interface ItemClickListener {
        fun moveUp()
        fun moveDown()
        fun insertItem()
        fun delete()
        fun editNotes(s: String, callback1: (String) -> Unit)
    }

}
