/*
 * Handles a three-option menu for a row. Options 0 and 2 store 通用底栏 or an empty string and then
 * redraw the row. Option 1 only shows a not-supported notice and leaves the value unchanged. Any
 * other index does nothing.
 */
package cn.obsavan.apps.extend.filechooser

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * 三选一弹窗回调：0=通用底栏 / 1=暂不支持 / 2=设置为空
 */
internal class CommonBottomBarCallback(
    private val item: EdListItem,
    private val card: KrDataCard,
    private val position: Int
) : (Int) -> Unit {

    override fun invoke(which: Int) {
        when (which) {
            0 -> { // 选择通用底栏
                item.value = "通用底栏"
                card.listView.re(position)
            }
            1 -> { // 暂不支持
                App.echo(App.getStringRes(R.string.暂不支持))
            }
            2 -> { // 设置为空
                item.value = ""
                card.listView.re(position)
            }
        }
    }
}
