/*
 * Handles a switch toggle in an editable list. It acts only when the value at the given index
 * changes and that row is the enable row. Then it saves the extension's enabled flag, applies the
 * plugin state, rebuilds the list item and redraws its position.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.u.view.list.list_ed.EdListView
import org.litepal.LitePal

class ExtendEnableCallback(private val lv:EdListView,private val item:ListItem,private val extend:FvExtend,private val listView:ListView,private val position:Int):(Boolean, Int) -> Unit {
    override fun invoke(checked: Boolean, index: Int) {
        val list = lv.list[index]
        // Values are kept as "true"/"false" strings, and an unchanged value does nothing, so a
        // repeated callback never resaves the row.
        if (list.value != checked.toString()) {
            list.value = checked.toString()
            if (list.name==App.getStringRes(R.string.启用)) {
                val sql = LitePal.find(KuoZhanSql::class.java, item.id.toLong())
                sql.enable=checked
                sql.save()
                ExtendUtils.applyPluginEnableState(sql)
                item.t3 = sql.enable
                extend.fillItem(item,sql)
                listView.re(position)
                App.joinArgs("state",sql.enable)
            }
        }
    }
}
