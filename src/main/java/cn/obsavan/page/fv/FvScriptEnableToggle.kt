/*
 * Handles a script row's switch. It is called with the new checked state and a list position. It
 * marks that list item selected, writes enable as 1 or 0 to the script's database row, and then
 * reloads the script through PluginUtils.
 */
package cn.obsavan.page.fv

import android.content.ContentValues
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.PluginUtils
import org.litepal.LitePal

// Stores the enabled state of a script and reloads it.
class FvScriptEnableToggle(
    private val page: WebScriptPage
) : (Boolean, Int) -> Unit {

    override fun invoke(b: Boolean, position: Int) {
        val item = page.listView.getItem(position)
        // If no item exists at this position, the !! throws before the database is touched.
        item!!.isSelected = b
        val values = ContentValues()
        values.put("enable", if (b) 1 else 0)
        // Both the update and the refresh use the list item's id as the WebScriptSql row id.
        LitePal.update(WebScriptSql::class.java, values, item.id.toLong())
        PluginUtils.refreshWebScript(item.id.toLong())
    }
}
