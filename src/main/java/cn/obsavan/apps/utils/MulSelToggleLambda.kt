/*
 * Copies a row's checked state into isSelected, ignoring positions where getItem returns null.
 */
package cn.obsavan.apps.utils

import cn.obsavan.page.ivue.listview.ListView

internal class MulSelToggleLambda(
    private val lv: ListView
) : (Boolean, Int) -> Unit {
    override operator fun invoke(checked: Boolean, position: Int) {
        lv.getItem(position)?.isSelected = checked
    }
}
