package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

class FunInsertRemoveCallback(
    private val cardView: JianCardDataView,
    private val targetPos: Int
): (Int) -> Unit {
    override fun invoke(p1: Int) {
        if (p1 == 0) {
            cardView.removeViewAt(targetPos)
            // Items after the first also drop the separator just before them; the first drops the
            // one after it when more items follow (a card with no items has 9 children).
            if (targetPos > 4) cardView.removeViewAt(
                targetPos - 1
            ) else if (cardView.childCount > 9) cardView.removeViewAt(targetPos)
        }
    }
}
