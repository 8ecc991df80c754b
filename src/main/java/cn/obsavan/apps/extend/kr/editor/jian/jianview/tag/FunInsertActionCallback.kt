/*
 * Runs the picked menu index for one item view inside a card, looking up the item's current child
 * position on each call. Indices 0 and 1 swap the item with its neighbouring item, and index 2
 * opens a confirm dialog that runs FunInsertRemoveCallback.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.obsavan.apps.App

import android.view.View
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R

class FunInsertActionCallback(
    private val cardView: JianCardDataView,
    private val targetView: JianCardDataView,
): (Int) -> Unit {
    override fun invoke(p1: Int) {
        val targetPos = cardView.positionOf(targetView)
        when (p1) {
            // Item at 6: it goes to 4, the separator at 5 returns to 5, and the item that was at 4
            // ends up at 6.
            0 -> if (targetPos > 4) {
                val prevView: View = cardView.getChildAt(targetPos -1)
                cardView.removeViewAt(targetPos)
                cardView.removeViewAt(targetPos -1)
                cardView.addView(targetView, targetPos -2)
                cardView.addView(prevView,targetPos -1)
            }
            // The last item sits at childCount-6, so it cannot move down.
            1 -> if (targetPos < cardView.childCount - 6) {
                val nextView: View = cardView.getChildAt(targetPos +1)
                cardView.removeViewAt(targetPos)
                cardView.removeViewAt(targetPos )
                cardView.addView(targetView, targetPos +1)
                cardView.addView(nextView, targetPos +1)
            }
            2 -> DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认),
                FunInsertRemoveCallback(
                    cardView,
                    targetPos,

                    ))
        }
    }
}
