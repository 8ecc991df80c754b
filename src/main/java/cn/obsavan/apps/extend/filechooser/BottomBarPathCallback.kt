/*
 * Receives the path chosen after option 1 of BottomBarPickCallback, stores it as the item's value
 * and redraws that one row of the card.
 */
package cn.obsavan.apps.extend.filechooser

import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * 文件选择回调：选中路径后回填到列表项并刷新
 */
internal class BottomBarPathCallback(
    private val item: EdListItem,
    private val card: KrDataCard,
    private val position: Int
) : (String) -> Unit {

    override fun invoke(str: String) {
        item.value = str
        card.listView.re(position)
    }
}
