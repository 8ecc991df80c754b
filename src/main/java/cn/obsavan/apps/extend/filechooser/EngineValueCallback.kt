/*
 * Stores the path picked for a plugin-card row as that item's value, then redraws just that row of
 * the card.
 */
package cn.obsavan.apps.extend.filechooser

import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * 写入 item.value 并刷新列表行
 */
internal class EngineValueCallback(
    private val item: EdListItem,
    private val card: KrDataCard,
    private val position: Int
) : (String) -> Unit {

    override fun invoke(str: String) {
        item.value = str
        card.listView.re(position)
    }
}
