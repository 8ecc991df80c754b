/*
 * Handles the two-option menu for a bottom-bar row. Option 0 stores the fixed text 通用底栏 right
 * away. Option 1 opens the file picker at the last tap's x and the row view's screen y, and the
 * picked path is written back later through BottomBarPathCallback. Any other index does nothing.
 */
package cn.obsavan.apps.extend.filechooser

import android.view.View
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * 二选一弹窗回调：0=通用底栏 / 1=选择文件
 */
internal class BottomBarPickCallback(
    private val item: EdListItem,
    private val card: KrDataCard,
    private val position: Int,
    private val main: KrMain,
    private val view: View
) : (Int) -> Unit {

    override fun invoke(which: Int) {
        when (which) {
            0 -> { // 选择通用底栏
                item.value = "通用底栏"
                card.listView.re(position)
            }
            1 -> { // 选择文件
                val x = card.listView.downX
                val y = ViewUtils.getScreenY(view)
                main.pickFile(x, y, BottomBarPathCallback(item, card, position))
            }
        }
    }
}
