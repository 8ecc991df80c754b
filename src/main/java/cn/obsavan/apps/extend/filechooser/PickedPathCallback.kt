/*
 * Receives the path chosen after option 0 of PickOrClearCallback, stores it as the item's value
 * and redraws that one row.
 */
package cn.obsavan.apps.extend.filechooser

import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * 文件选择器回调：选中路径后回填到列表项并刷新
 */
internal class PickedPathCallback(
    private val item: EdListItem,
    private val card: KrDataCard,
    private val position: Int
) : (String) -> Unit {

    override fun invoke(str: String) {
        item.value = str
        card.listView.re(position)
    }
}
