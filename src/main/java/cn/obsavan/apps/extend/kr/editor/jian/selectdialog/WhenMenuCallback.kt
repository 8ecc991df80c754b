/*
 * Handles the assignment-row menu. Choice 0 inserts a conditional row through addIfxRow at the
 * current position. Choice 1 inserts an assignment row through addAssignRow just after it. Both
 * then refresh the assignment labels. Choice 2 confirms before removal through WhenRemoveCallback.
 * curPos is read when the choice arrives.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import jian.syntax.BlockNode
import jian.syntax.ListNode
import kotlin.jvm.internal.Ref

class WhenMenuCallback(
    private val owner: JianIfBlockView,
    private val curPos: Ref.IntRef,
    private val view: View
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        when (i){
            0 -> {
                owner.addIfxRow(curPos.element, App.getStringRes(R.string.如果), ListNode(), BlockNode())
                owner.refreshAssignLabels()
            }
            1 -> {
                owner.addAssignRow(curPos.element+1, ListNode(), BlockNode())
                owner.refreshAssignLabels()
            }
            2 -> {
                DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认), WhenRemoveCallback(view, owner))
            }
        }
    }
}
