/*
 * Carries out the choice from one history row's menu, using the row's id to reach its HistorySql
 * record and its position to update the owning FvHistory list. Each action keeps the database and
 * the visible list in step. The database is changed first, then the matching owner method is
 * called.
 */
package cn.obsavan.page.fv

import android.content.Context
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.utils.openInBrowser
import org.litepal.LitePal

class HistoryMenuCallback(
    private val owner: FvHistory,
    private val listItem: ListItem,
    private val position: Int,
    private val context: Context,
) : kotlin.jvm.functions.Function1<Int, kotlin.Unit> {
    /**
     * Maps the menu index to an action: 0 opens the entry, 1 deletes this entry, 2 deletes all
     * history, 3 opens the url externally, and 4 adds the entry to the home page. Any other index
     * is ignored.
     */
    override fun invoke(p1: Int) {
        when (p1) {
            0 -> {
                val sql = LitePal.find(HistorySql::class.java, listItem.id.toLong())
                when {
                    sql == null -> App.echo(App.getStringRes(R.string.空数据))
                    // The type and url come from the stored record, not the row. Only type 2
                    // records are opened here.
                    sql.type == 2 -> Mg.openUrl(sql.url, "", false, false)
                }
                // Runs even when the record is missing or was not opened.
                owner.onDone?.invoke()
            }
            1 -> {
                LitePal.delete(HistorySql::class.java, listItem.id.toLong())
                // The position must still point to this row, or a different row is removed from
                // the list.
                owner.deleteAt(position)
            }
            2 -> {
                LitePal.deleteAll(HistorySql::class.java)
                owner.clearHistory()
            }
            3 -> {
                context.openInBrowser(listItem.url)
            }
            4 -> {
                Widget.editHomeItem(App.getStringRes(R.string.添加到主页), HomeItemSql().add().apply {
                    // A null name, url or image becomes an empty string in the new home item.
                    name = listItem.name ?: ""
                    url = listItem.url ?: ""
                    img = listItem.img ?: ""
                }) {
                    App.echo(App.getStringRes(R.string.已添加))
                }
            }
        }
    }
}
