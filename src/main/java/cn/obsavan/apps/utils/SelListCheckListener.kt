package cn.obsavan.apps.utils

import cn.obsavan.page.ivue.listview.ListView

/**
 * A row's check box in the single-selection dialog: checking it selects that row and clears the
 * others, unchecking it clears the row.
 */
internal class SelListCheckListener(private val lv: ListView) : (Boolean, Int) -> Unit {

    override fun invoke(checked: Boolean, position: Int) {
        val item = lv.getItem(position) ?: return
        item.isSelected = checked
        if (!checked) return
        for (i in 0 until lv.list.size) {
            if (i != position && lv.list[i].isSelected) {
                lv.list[i].isSelected = false
                lv.post { lv.re(i) }
            }
        }
    }
}
