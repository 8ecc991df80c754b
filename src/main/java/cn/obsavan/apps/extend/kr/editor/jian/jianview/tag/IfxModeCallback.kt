/*
 * Menu callback for an IF branch card: option 0 promotes the branch to a conditional mode, and
 * option 1 removes the card.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import jian.syntax.ListNode
import jian.syntax.ScriptNode

class IfxModeCallback(private val ifxView: JianCardIfxView, private val mode: Int, private val ifx: ScriptNode?) : Function1<Int, Unit> {
  override fun invoke(i: Int) {
    when (i) {
      0 -> {
        // Mode 1 becomes 2; any other mode, such as 3, becomes 4.
        val newMode = if (mode == 1) 2 else 4
        val node = ifx ?: ListNode()
        ifxView.refreshMode(newMode, node)
      }
      1 -> {
        ifxView.delItemClickListener(ifxView)
      }
    }
  }
}
