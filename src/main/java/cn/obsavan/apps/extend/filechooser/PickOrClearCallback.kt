/*
 * Handles a two-option menu for a row. Option 0 opens the file picker at the last tap's x and the
 * row view's screen y, and the picked path is written back later through PickedPathCallback.
 * Option 1 empties the value and redraws the row.
 */
package cn.obsavan.apps.extend.filechooser

import android.view.View
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * 选择文件/清空二选一弹窗回调
 */
internal class PickOrClearCallback(
    private val main: KrMain,
    private val card: KrDataCard,
    private val view: View,
    private val item: EdListItem,
    private val position: Int
) : (Int) -> Unit {

    override fun invoke(which: Int) {
        when (which) {
            0 -> {
                val x = card.listView.downX
                val y = ViewUtils.getScreenY(view)
                main.pickFile(x, y, PickedPathCallback(item, card, position))
            }
            1 -> {
                item.value = ""
                card.listView.re(position)
            }
        }
    }
}
