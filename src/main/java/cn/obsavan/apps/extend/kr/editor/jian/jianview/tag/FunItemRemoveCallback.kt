/*
 * When the confirm dialog returns 0, removes the item at the position saved when the menu choice
 * was made.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

class FunItemRemoveCallback(
    private val cardView:JianCardDataView,
    private val targetPos: Int,
): (Int) -> Unit {
    override fun invoke(p1: Int) {
        if (p1 == 0) {
            cardView.removeViewAt(targetPos)
            // also remove the separator next to the removed item
            if (cardView.childCount > 10) {
                // The first item's separator follows it, so it shifts down into index 4.
                if (targetPos == 4) cardView.removeViewAt(4) else cardView.removeViewAt(
                    targetPos - 1
                )
            }
        }
    }
}
