/*
 * Used for the script editor's result: stores the joined newline-separated text as the item's
 * value and redraws that row.
 */
package cn.obsavan.apps.extend.filechooser

import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * 把返回的字符串写回到列表项并刷新
 */
internal class ListValueCallback(
    private val item: EdListItem,
    private val card: KrDataCard,
    private val position: Int
) : (String) -> Unit {

    override fun invoke(str: String) {
        item.value = str
        card.listView.re(position)
    }
}
