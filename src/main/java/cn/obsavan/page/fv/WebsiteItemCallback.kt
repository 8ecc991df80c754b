/*
 * Handles a menu choice for one website row: 0 opens a child page at "website/" plus the row name,
 * and 1 deletes the row's record and the row. Other values are ignored.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.page.ivue.listview.ListView
import org.litepal.LitePal

class WebsiteItemCallback(
    private val websitePage: FvSetWebsiteAll,
    private val listView: ListView,
    private val position: Int
) : (Int) -> Unit {

    override fun invoke(p1: Int) {
        when(p1) {
            0 -> edit()
            1 -> delete()
        }
    }

    private fun edit() {
        websitePage.newChildPage("website/" + listView.getItemName(position))
    }

    private fun delete() {
        val item = listView.getItem(position)
        // The row id is the WebsiteSql id, as WebsiteListLoader sets it. A null item throws here
        // before anything is deleted.
        LitePal.delete(WebsiteSql::class.java, item!!.id.toLong())
        listView.removeAt(position)
    }
}
