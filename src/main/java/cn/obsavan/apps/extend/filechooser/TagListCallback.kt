/*
 * Joins the chosen entries of sj in selection order, one per line, and trims the result. For
 * example, sj [a,b,c] with sel [2,0] gives "c\na", and an empty selection gives an empty value.
 */
package cn.obsavan.apps.extend.filechooser

import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.nr19.u.view.list.list_ed.EdListItem

/**
 * 多选列表回调：按选中的索引顺序拼接值，回填并刷新
 */
internal class TagListCallback(
    private val sj: List<String>,
    private val item: EdListItem,
    private val card: KrDataCard,
    private val position: Int
) : (List<Int>) -> Unit {

    override fun invoke(sel: List<Int>) {
        var val1 = ""
        sel.forEach {
            val1 += "${sj[it]}\n"
        }
        val1 = val1.trim()
        item.value = val1
        card.listView.re(position)
    }
}
