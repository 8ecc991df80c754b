/*
 * Keeps a list to one selected row. Checking a row marks it and clears the first other selected
 * row found; the loop stops there. Only that cleared row is refreshed, through post. Unchecking
 * changes nothing.
 */
package cn.obsavan.apps.utils

import cn.obsavan.page.ivue.listview.ListView
import kotlin.jvm.internal.Ref

internal class SelListToggleLambda(
    private val lv: ListView
) : (Boolean, Int) -> Unit {
    override operator fun invoke(checked: Boolean, position: Int) {
        if (checked) {
            val view = lv
            val item = view.getItem(position)
            if (item != null) {
                item.isSelected = true
                // single selection: clear the previously selected item
                val old = Ref.IntRef()
                for (index in 0 until view.list.size) {
                    if (index != position && view.list[index].isSelected) {
                        view.list[index].isSelected = false
                        old.element = index
                        break
                    }
                }
                view.post { view.re(old.element) }
            }
        }
    }
}
