/*
 * Adds one list row per stored WebsiteSql record, in the order LitePal returns them. Each row uses
 * the record id as its id and the host as its label, so WebsiteItemCallback can map rows back to
 * records.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.page.ivue.listview.ListView
import org.litepal.LitePal

class WebsiteListLoader(private val listView: ListView) : () -> Unit {

    override fun invoke() {
        loadItems()
    }

    private fun loadItems() {
        for (item: WebsiteSql in LitePal.findAll(WebsiteSql::class.java)) {
            listView.add(ListItem(item.id.toInt(),item.host))
        }
    }

}
