/*
 * Applies a three-option choice to a row. Options 0 and 1 store the fixed texts 搜索框靠下 and 搜索框靠上
 * and then redraw the row. Option 2 only shows a notice and leaves the value unchanged.
 */
package cn.obsavan.apps.extend.filechooser

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * 搜索框位置三选一弹窗回调：0=搜索框靠下 / 1=搜索框靠上 / 2=自定义（暂不支持）
 */
internal class SearchBoxPositionCallback(
    private val item: EdListItem,
    private val card: KrDataCard,
    private val position: Int
) : (Int) -> Unit {

    override fun invoke(which: Int) {
        when (which) {
            0 -> { // 搜索框靠下
                item.value = "搜索框靠下"
                card.listView.re(position)
            }
            1 -> { // 搜索框靠上
                item.value = "搜索框靠上"
                card.listView.re(position)
            }
            2 -> { // 自定义
                App.echo("哦哟  暂未支持自定义")
            }
        }
    }
}
