/*
 * Used by the theme card for picked file paths: stores the text as the item's value and redraws
 * only that row.
 */
package cn.obsavan.apps.extend.filechooser

import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * 文本回调：回填到列表项并刷新列表行
 */
internal class TextValueCallback(
    private val item: EdListItem,
    private val card: KrDataCard,
    private val position: Int
) : (String) -> Unit {

    override fun invoke(str: String) {
        item.value = str
        card.listView.re(position)
    }
}
