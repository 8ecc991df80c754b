/*
 * Shows a sequence of ScriptNodes as tag views in wrapping rows, with each child keeping its node
 * as a view tag under eobjTAG. setValueNode sets the mode and editor context first; any mode other
 * than MODE_NONE adds a "+" button, and appendItem then inserts nodes just before that last child.
 * insertView posts the addView to the UI thread and renders the node's text, and setTextAndNotify
 * sends all current nodes to onUpDataListenr whenever that text changes. onMeasure groups the
 * children into rows, and onLayout places them from those lists.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview

import android.content.Context
import android.text.Html
import android.text.Spanned
import android.text.SpannedString
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.jusou.R
import eon.node.ContainerNode
import jian.syntax.ListNode
import jian.syntax.ParamDef
import jian.syntax.ScriptNode
import jian.syntax.TextNode
import jian.syntax.TypeNode
import kotlin.math.max

class JianTagView(context: Context?, attrs: AttributeSet?) :
    ViewGroup(context!!, attrs) {

    var jianListener: JianEditViewContext? = null
    /**
     * Passed to insertNode by showParEditer, which asserts that it is non-null.
     */
    var superData: ContainerNode? = null // 所属父级script
    /**
     * Receives one node when exactly one child holds a ScriptNode; otherwise it gets a ListNode of
     * all of them, which is empty when none do.
     */
    var onUpDataListenr: ((ScriptNode) -> Unit)? = null

    var MODE = MODE_NONE
    var onHeightChangeListener: ((Int) -> Unit)? = null

    /**
     * Key under which every tag view stores its ScriptNode; the callbacks read and replace the
     * node through this key.
     */
    val eobjTAG = R.id.eobj
    val nLayout = R.layout.kr_jian_code_tag

    var list: ArrayList<ScriptNode> = arrayListOf()

    var valueType = TypeNode("通用")

    /**
     * With MODE_NONE all children are removed. Any other mode keeps the existing children and adds
     * the "+" button at the end, whose click goes to ActionClickListener with index 0.
     */
    fun setValueNode(mode: Int, superData: ContainerNode, contentListener: JianEditViewContext) {

        this.MODE = mode
        this.superData = superData
        this.jianListener = contentListener
        if (mode == MODE_NONE) {
            removeAllViews()
        } else if (mode != MODE_NONE) {
            val view = View.inflate(context, R.layout.kr_jian_code_tag_addbtn, null)
            view.findViewById<TextView>(R.id.name).also { it.text = "+";it.setTextColor(App.getColor(R.color.msg)) }
            view.setOnClickListener(ActionClickListener(this, view, 0))
            addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * The view is added only when the posted block runs, so positionOf and childCount read right
     * after this call do not yet include it; index applies to the children as they are at that
     * time.
     */
    fun insertView(index: Int, obj: ScriptNode) {
        val view = View.inflate(context, nLayout, null)
        view.setTag(eobjTAG, obj)
        view.id = list.size

        view.setOnClickListener(MultiClickListener(view, this, 0))
        view.findViewById<TextView>(R.id.name)
            .also { tt -> view.setOnLongClickListener(TagLongClickListener(this, view, tt)) }

        App.runOnUi {
            addView(view, index, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            // Rendering after addView lets setTextAndNotify collect this view's node along with
            // the others.
            refreshItemText(view)
            postInvalidate()
        }
    }

    fun appendItem(item: ScriptNode) {
        // In a mode other than MODE_NONE the last child is taken to be the add button, so items go
        // just before it: with 3 children, that is index 2.
        val last: Int = if (MODE == MODE_NONE) childCount else childCount - 1
        insertView(last, item)
    }

    // A list node is added item by item
    fun appendNode(node: ScriptNode) {
        if (node is ListNode) {
            for (item in node.items) {
                appendItem(item)
            }
        } else {
            appendItem(node)
        }
    }

    // Index of the view among the children, 0 when it is not a child
    fun positionOf(view: View): Int {
        var index = 0
        for (child in children) {
            if (child == view) return index
            index++
        }
        return 0
    }

    fun containsName(name: String): Boolean {
        for (v in children) {
            // Compares against each child's shown text, including the "+" button, not against any
            // node field, so the result depends on how refreshItemText rendered each name.
            val oldName = v.findViewById<TextView>(R.id.name).text.toString()
            if (name == oldName) return true
        }
        return false
    }

    /**
     * Does nothing without jianListener; the result reaches callback only when the editor returns
     * a ParamDef.
     */
    fun showParEditer(x: Float, y: Float, obj: ParamDef, callback: (ParamDef) -> Unit) {
        jianListener?.apply {
            insertNode(x, y, superData!!, obj) { data ->
                if (data !is ParamDef) return@insertNode
                callback(data)
            }
        }
    }

    fun refreshItemText(view: View) {
        val node = view.getTag(eobjTAG)
        node ?: return
        if (node is ScriptNode) {
            val html: Spanned
            val tt = view.findViewById<TextView>(R.id.name)
            // A TextNode is shown as plain text from toStr(0). Other nodes are parsed as HTML from
            // toHtmlStr, and an empty string is replaced by a red "~~~~~" marker.
            if (node is TextNode) {
                html = SpannedString.valueOf(node.toStr(0))
            } else {
                val code = node.toHtmlStr().ifEmpty {
                    node.color("#B00020", "~~~~~")
                }
                html = Html.fromHtml(code)
            }
            tt.setTextAndNotify(html)
        }
    }

    // Reports all current nodes to onUpDataListenr when the shown text changes
    private fun TextView.setTextAndNotify(spanned: Spanned) {
        // Only a change of text notifies, and the node list is rebuilt from the children each
        // time.
        if (text != spanned) {
            onUpDataListenr?.let { listener ->
                val nodes = ArrayList<ScriptNode>()
                for (child in this@JianTagView.children) {
                    val tag = child.getTag(eobjTAG)
                    if (tag is ScriptNode) nodes.add(tag)
                }
                listener(if (nodes.size == 1) nodes[0] else ListNode().also { it.items.addAll(nodes) })
            }
        }
        text = spanned
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Rows are read from the lists filled by onMeasure. Each row starts at the left padding
        // and sits below the previous one by that row's height.
        var startX = paddingLeft
        var startY = paddingTop

        for (i in rows.indices) {
            val height = rowHeights[i]
            val row = rows[i]
            for (v in row) {
                val lp = v.layoutParams as MarginLayoutParams
                val lc = startX + lp.leftMargin
                val tc = startY + lp.topMargin
                v.layout(lc, tc, lc + v.measuredWidth, tc + v.measuredHeight)
                startX += lp.leftMargin + v.measuredWidth + lp.rightMargin
            }
            startX = paddingLeft
            startY += height
        }
    }

    private val rows: MutableList<MutableList<View>> = mutableListOf()
    private val rowHeights: MutableList<Int> = mutableListOf()
    private val rowWidths: MutableList<Int> = mutableListOf()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        rowHeights.clear()
        rows.clear()
        rowWidths.clear()
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            measureChild(childView, widthMeasureSpec, heightMeasureSpec)

            val childW = childView.measuredWidth
            val childH = childView.measuredHeight
            val lp = childView.layoutParams as MarginLayoutParams

            var w = childW + lp.leftMargin + lp.rightMargin
            val availableWidth = widthSize - paddingLeft - paddingRight
            // Fit is strict: with 300 px available, a row 200 px wide and a child 100 px wide, 300
            // is not below 300, so the child starts a new row. A child wider than the space also
            // gets a row of its own.
            var index = if (rowWidths.size > 0 && rowWidths[rowWidths.lastIndex] + w < availableWidth) {
                rowWidths.lastIndex
            } else {
                -1
            }
            if (index == -1) {
                rows.add(mutableListOf(childView))
                rowWidths.add(0)
                rowHeights.add(0)
                index = rows.lastIndex
            } else {
                rows[index].add(childView)
            }
            rowWidths[index] = rowWidths[index] + childW + lp.rightMargin + lp.leftMargin
            // A row is as tall as its tallest child, including vertical margins.
            rowHeights[index] =
                max(rowHeights[index], childH + lp.topMargin + lp.bottomMargin)
        }

        // Height is the sum of the row heights plus the vertical padding and ignores
        // heightMeasureSpec. The listener is called on every measure pass.
        val height = rowHeights.sum() + paddingTop + paddingBottom
        onHeightChangeListener?.invoke(height)
        var width = 0
        // With EXACTLY the given width is used, widened to the widest row if needed. Otherwise the
        // widest row plus the padding is used.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = (rowWidths.maxOrNull() ?: 0) + paddingLeft + paddingRight
        } else {
            width = widthSize
        }
        for (w in rowWidths) {
            if (width < w) {
                width = w
            }
        }
        setMeasuredDimension(width, height)
    }

    companion object {
        const val MODE_NONE = 0
    }
}
