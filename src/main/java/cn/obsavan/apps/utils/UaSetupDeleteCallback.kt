/*
 * Runs after the delete confirmation and, only when the dialog reports 0, removes the entry from
 * the list and its stored UaSql row.
 */
package cn.obsavan.apps.utils

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.page.ivue.listview.ListView
import org.litepal.LitePal

internal class UaSetupDeleteCallback(
    private val item: ListItem,
    private val lv: ListView,
    private val position: Int
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        if (i == 0) {
            // Deleting the selected entry moves the selection to the default entry
            if (item.isSelected) {
                // Requires an entry at position 0; the !! throws if there is none.
                val czItem = lv.getItem(0)!!
                czItem.isSelected = true
                lv.re(0)
            }
            lv.removeAt(position)
            // The list entry is removed either way; the row is deleted only if one matches
            // item.id.
            val sql = LitePal.find(UaSql::class.java, item.id.toLong())
            if (sql != null) {
                sql.delete()
            }
        }
    }
}
