/*
 * Applies an edit from the input dialog to one UA entry, both in storage and in the list.
 */
package cn.obsavan.apps.utils

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import org.litepal.LitePal

internal class UaSetupEditCallback(
    private val item: ListItem,
    private val lv: ListView
) : (String, String) -> Unit {

    override fun invoke(td0: String, td1: String) {
        // Values are not trimmed, so only empty strings are rejected; if no stored row matches
        // item.id, a new UaSql is created and saved with the new values.
        if (td0.length != 0 && td1.length != 0) {
            var sql: UaSql? = LitePal.find(UaSql::class.java, item.id.toLong())
            if (sql == null) {
                sql = UaSql(td0, td1)
            }
            sql.name = td0
            sql.value = td1
            sql.save()
            item.name = td0
            item.msg = td1
            lv.re()
            return
        }
        App.echoResource(R.string.值不可为空)
    }
}
