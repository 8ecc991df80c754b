/*
 * Moves the extension behind a list item into the group at position pos by updating its groupId
 * column, then refreshes the list.
 */
package cn.obsavan.page.fv

import android.content.ContentValues
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.sql.KuoZhanSql
import org.litepal.LitePal

class MoveToGroupCallback(private val ls:ArrayList<ListItem>,private val item:ListItem, private val extend:FvExtend): (Int) -> Unit {
    override fun invoke(pos: Int) {
        LitePal.update(KuoZhanSql::class.java, ContentValues().apply {
            put("groupId",ls[pos].id.toLong())
        }, item.id.toLong())
        extend.refreshAll()
    }
}
