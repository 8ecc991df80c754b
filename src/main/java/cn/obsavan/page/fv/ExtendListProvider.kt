/*
 * Builds and fills the per-group extension lists for ExtendGroupAdapter. createListView wires the
 * click listeners, and attachList loads KuoZhanSql rows for a group id through LitePal and
 * converts each one with FvExtend.fillItem.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.extend.filechooser.KrConstantListener
import cn.obsavan.apps.extend.filechooser.KrSetTypeListener
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import org.litepal.LitePal

class ExtendListProvider(private val extend: FvExtend) : ExtendGroupAdapter.GroupListCallback {
    override fun createListView(): ListView {
        return ListView(extend.context, null).apply {
            setupAdapter(R.layout.fv_extend_manger_item, 2)
            nAdapter?.onItemClickListener = ExtendItemClickListener(extend, this)
            nAdapter?.onItemLongClickListener = KrSetTypeListener(extend, this, 2)
            nAdapter?.onItemChildClickListener = KrConstantListener(extend, this, 3)
        }
    }

    override fun attachList(gpId: Long, view: ListView) {
        // An id of -1 picks at most 6 rows of type 1, newest syTime first.
        val list = if (gpId == -1L) {//最近
            LitePal.limit(6)
                .order("syTime desc")
                .where("type=?","1")
                .find(KuoZhanSql::class.java)
        } else if (gpId == -2L) {//最新
            // An id of -2 picks the 30 rows with the latest azTime, of any type.
            LitePal.order("azTime desc")
                .limit(30)
                .find(KuoZhanSql::class.java)
        } else {//自定义分组
            // Any other id is a real group: it gets all of that group's rows, ordered by the
            // page's current sortStr.
            LitePal
                .order(extend.sortStr)
                .where("groupId=$gpId")
                .find(KuoZhanSql::class.java)
        }
        // The list is cleared first, so reloading a group replaces its rows instead of appending;
        // a null result leaves the list empty.
        view.clear()
        list?.forEach {
            val item = ListItem()
            extend.fillItem(item,it)
            view.add(item)
        }
    }

}
