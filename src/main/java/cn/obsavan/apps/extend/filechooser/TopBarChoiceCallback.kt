/*
 * Stores 顶栏 for index 0 or 底栏 for index 1. Any other index keeps the old value, but the row is
 * redrawn in every case.
 */
package cn.obsavan.apps.extend.filechooser

import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * 顶栏/底栏二选一 单选弹窗：选中后回填并刷新列表行
 */
internal class TopBarChoiceCallback(
    private val item: EdListItem,
    private val card: KrDataCard,
    private val position: Int
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        when (index) {
            0 -> {
                item.value = "顶栏"
            }
            1 -> {
                item.value = "底栏"
            }
        }
        card.listView.re(position)
    }
}
