/*
 * Builds a vertical list of condition rows and assignment rows for a script block, all inflated
 * from the same row layout. Each row pairs a tag view holding a script node with a status text
 * drawn as HTML from a BlockNode, which is also stored as that text's eobj tag. The last child is
 * treated as a fixed trailing view: rows are inserted before it, and label refreshes and menu
 * lookups skip it. The refresh methods add an empty row when none is left, and each row's more
 * button opens a three-item menu whose callback gets the row's index.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianTagView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import eon.node.ContainerNode
import jian.syntax.BlockNode
import jian.syntax.ListNode
import jian.syntax.ScriptNode
import kotlin.jvm.internal.Ref

@SuppressLint("SetTextI18n")
class JianIfBlockView(context: Context, val jianData: ContainerNode, val listenern: JianEditViewContext) : LinearLayout(context) {

    var onDataChangeListener: ((ScriptNode) -> Unit)? = null

    var nObj: ScriptNode? = null

    init {
        orientation = VERTICAL
    }

    /**
     * An index of -1 places the row just before the trailing child, so with 3 children it lands at
     * position 2; any other index is used as given.
     */
    fun addIfxRow(index: Int, txt: String, temp: ScriptNode, nObj: BlockNode) {
        val view = inflate(context, R.layout.kr_jian_openview_ifx, null)
        val name = view.findViewById<TextView>(R.id.name)
        val value = view.findViewById<JianTagView>(R.id.value)
        val stat = view.findViewById<TextView>(R.id.stat)

        view.findViewById<View>(R.id.btnMore)
            .setOnClickListener { showIfxMenu(view, it) }

        value.setValueNode(1, jianData, listenern)
        value.appendNode(temp)

        name.text = "$txt："

        stat.text = Html.fromHtml(nObj.toHtmlStr())
        (stat.parent as View).setOnClickListener(DialogClickListener(stat, this, 0))

        stat.setTag(R.id.eobj, nObj);
        val pos = if (index == -1) childCount - 1 else index
        addView(view, pos)
    }

    /**
     * Any index other than -1 puts the row at position 1, right after the first child; -1 puts it
     * before the trailing child.
     */
    fun addAssignRow(index: Int, temp: ListNode, nObj: BlockNode) {
        val view = inflate(context, R.layout.kr_jian_openview_ifx, null)
        val name = view.findViewById<TextView>(R.id.name)
        val value = view.findViewById<JianTagView>(R.id.value)
        val stat = view.findViewById<TextView>(R.id.stat)

        view.findViewById<View>(R.id.btnMore)
            .setOnClickListener { showWhenMenu(view, it) }

        value.setValueNode(1, jianData, listenern)
        value.appendNode(temp)

        name.text = "="

        stat.text = Html.fromHtml(nObj.toHtmlStr())
        (stat.parent as View).setOnClickListener(ViewClickListener(stat, this, 0))

        stat.setTag(R.id.eobj, nObj);
        if (index != -1) {
            addView(view, 1)
        } else {
            addView(view, childCount - 1)
        }
    }

    fun refreshIfLabels() {
        // One child means only the trailing view is left, so a default row with empty nodes is
        // added at the top, and the loop is skipped for this call.
        if (childCount == 1) {
            addIfxRow(0, App.getStringRes(R.string.如果), ListNode(), BlockNode())
            return
        }
        for (i in 0 until childCount-1) {
            val view = getChildAt(i).findViewById<TextView>(R.id.name)

            view?.run {
                // The first row gets one condition label, and every later row before the trailing
                // child gets the other.
                text = if (i == 0) "若" else "否则若"
            }
        }
    }


    fun refreshAssignLabels() {
        // Two children means only the first and trailing children remain, so an empty assignment
        // row is placed between them.
        if (childCount == 2) {
            addAssignRow(1, ListNode(), BlockNode())
            return
        }
        // The first and last children are skipped, so only the rows between them are relabelled.
        for (i in 1 until childCount-1) {
            val view = getChildAt(i).findViewById<TextView>(R.id.name)

            view?.run {
                text = "="
            }
        }
    }

    fun showIfxMenu(view: View, it: View) {
        // The index stays -1 unless the clicked row is found among the children before the
        // trailing one; it is passed to IfxMenuCallback in an IntRef together with the row view.
        var index = -1

        for (i in 0 until childCount - 1) {
            if (getChildAt(i) == view) {
                index = i;
                break
            }
        }

        if (index == -1) {
            DiaUtils.showText("无效数据")
        }

        // Menu choice 0 inserts at this row's index, 1 adds after it, and 2 removes it.
        DiaUtils.showRadioStrings(it.x, it.y, IfxMenuCallback(this, Ref.IntRef().also { r -> r.element = index }, view),
            App.getStringRes(R.string.插入),
            App.getStringRes(R.string.加入),
            App.getStringRes(R.string.删除)
        )
    }

    /**
     * Works like showIfxMenu but passes WhenMenuCallback, and is opened from assignment rows.
     */
    fun showWhenMenu(view: View, it: View) {
        var index = -1

        for (i in 0 until childCount - 1) {
            if (getChildAt(i) == view) {
                index = i;
                break
            }
        }

        if (index == -1) {
            DiaUtils.showText("无效数据")
        }

        DiaUtils.showRadioStrings(it.x, it.y, WhenMenuCallback(this, Ref.IntRef().also { r -> r.element = index }, view),
            App.getStringRes(R.string.插入),
            App.getStringRes(R.string.加入),
            App.getStringRes(R.string.删除)
        )
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

}
