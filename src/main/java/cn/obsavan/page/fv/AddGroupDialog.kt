/*
 * Prompts for a group name; a non-empty name is saved as a new group row and appended to the given
 * list.
 */
package cn.obsavan.page.fv

import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import org.litepal.LitePal

object AddGroupDialog {

    /**
     * 弹出添加分组的输入框，输入不为空时保存分组并加入列表
     * @param listView ListView
     * @param view View 被点击的按钮
     */
    fun showAddGroupDialog(listView: ListView, view: View) {
        DiaUtils.showInputText(App.getStringRes(R.string.添加分组), App.getStringRes(R.string.名称), "") { name ->
            if (name.isNotEmpty()) {
                val sql = ExtendGroupSql()
                // The position is the row count before saving, so with three stored groups the new
                // one gets 3 and sorts last.
                sql.position = LitePal.count(ExtendGroupSql::class.java)
                sql.name = name
                sql.save()
                listView.add(ListItem(sql.id.toInt(), sql.name))
            }
        }
    }
}
