/*
 * Handles a menu choice for one blank tag view. Choices 0 and 1 insert an empty CodeNode near the
 * view, and choice 2 removes the view and reports the remaining nodes to onUpDataListenr.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview

import android.view.View
import androidx.core.view.children
import jian.syntax.CodeNode
import jian.syntax.ListNode
import jian.syntax.ScriptNode

class BlankTagMenuCallback(
    private val tagView: JianTagView,
    private val view: View
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        val pos = tagView.positionOf(view)
        when (i) {
            // Position 0 is kept; any other position is reduced by one, so a view at position 3
            // gets the new node at index 2.
            0 -> tagView.insertView(
                when (pos) {
                    0 -> pos
                    else -> pos - 1
                }, CodeNode()
            )
            1 -> tagView.insertView(pos + 1, CodeNode())
            2 -> tagView.run {
                val last = childCount - 1
                removeViewAt(pos)
                // The listener hears the nodes left, as setTextAndNotify reports them.
                val nodes = children.mapNotNull { it.getTag(eobjTAG) as? ScriptNode }.toList()
                onUpDataListenr?.invoke(if (nodes.size == 1) nodes[0] else ListNode().also { it.items.addAll(nodes) })
            }
        }
    }
}
