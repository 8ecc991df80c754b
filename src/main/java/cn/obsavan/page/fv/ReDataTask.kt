/*
 * Loads up to 500 of the newest history records, filtered by the owner's contentType and the
 * search key. It turns each record into an FListItem with an icon chosen by type. It also inserts
 * a date header row whenever the day changes, then asks the owner to refresh on the UI thread.
 * owner.lastDate is both read and updated here. Unless the owner resets it, a run whose first
 * record falls on the same day as the last row of the previous run adds no new header.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.flist.FListItem
import cn.obsavan.utils.timeFormat
import org.litepal.LitePal

class ReDataTask(private val owner: FvHistory, private val key:String) : kotlin.jvm.functions.Function0<kotlin.Unit> {

    override fun invoke() {
        // Loads only these columns, newest first, capped at 500 rows.
        val sql = LitePal.select("id", "url", "type", "time", "name").order("time desc").limit(500)

        // A contentType of 0 means no type filter. For example, 8 gives "type=8".
        val where = if (owner.contentType != 0) "type=" + owner.contentType else ""
        // The key is wrapped in % for a substring match and is bound as a parameter. The type
        // number is put into the SQL text directly.
        val key1 = "%$key%"
        // There are four cases: key and type, key only, type only, or neither, which means no
        // where clause at all.
        if (key.isNotEmpty()) {
            if (where.isEmpty()) {
                sql.where("name like ? or url like ?", key1, key1)
            } else {
                sql.where("(name like ? or url like ?) AND $where", key1, key1)
            }
        } else if (where.isNotEmpty()) {
            sql.where(where)
        }

        val arr = sql.find(HistorySql::class.java)
        for (data in arr) {
            val item = FListItem(data.name)
            item.msg = data.url
            item.id = data.id
            item.url = data.url
            item.t2 = data.type
            item.styleType = 0

            // Types 9, 15, 8 and 5 get their own icons. Every other type uses the browser icon.
            item.imgId = when (item.t2) {
                9 -> R.mipmap.yueduqi
                15 -> R.mipmap.wenjianjia
                8 -> R.mipmap.shiping
                5 -> R.mipmap.qm
               else -> R.mipmap.browser
            }
            // 日期变化时插入一条日期分组标题
            val date = timeFormat(data.time, "MM月dd日", false)
            // A null date never adds a header. The header is added before the item, so it comes
            // first for that day. For example, records on 03-05, 03-05 and 03-04 give the header
            // 03月05日, two rows, then the header 03月04日 and one row.
            if (date != owner.lastDate && date != null) {
                owner.lastDate = date
                owner.addItem(FListItem().apply {
                    styleType = 1
                    name = date
                })
            }

            item.name?.let {
                // A 60-character name is cut to its first 50 characters plus "...", 53 in all.
                if (it.length > 50) {
                    item.name = item.name!!.substring(0, 50) + "..."
                }
            }
            owner.addItem(item)

        }
        // Runs only after every item has been added. invoke itself runs on whatever thread calls
        // it.
        App.runOnUi {
            owner.re()
        }
    }
}
