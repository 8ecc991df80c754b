/*
 * Builds and opens the script page's popup menu on each click. The clicked group is cast to
 * WebScriptPage, and its context backs a new EdListView. That list gets four action rows (type
 * 16), two type-15 rows, two toggle rows (type 17) and a help row. The toggle rows are seeded from
 * freshly read WebScriptConfig values. The finished list, the clicked view and the page go to
 * FvScriptListMenu through App.runWithActivity.
 */
package cn.obsavan.page.fv

import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListItemFactory
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.apps.conf.WebScriptConfig

/**
 * The script page's menu button (WebScriptPage); group must be that page.
 */
class ButtonClickHandler(group: ViewGroup, kind: Int) : View.OnClickListener {
    private val group: Any = group
    private val kind: Int = kind

    override fun onClick(it: View) {
        // The when has only an else branch, so every kind value builds the same menu.
        when (kind) {
            else -> {
                val script = this.group as WebScriptPage
                val ctx = script.context
                val listView = EdListView(ctx)
                listView.setBackgroundResource(R.drawable.bg_r6)
                listView.addItem(EdListItemFactory.createItem(
                    "img:bianji",
                    "创建脚本",
                    16
                )
                )
                listView.addItem(EdListItemFactory.createItem(
                    "img:xiazai",
                    "从网络安装",
                    16
                )
                )
                listView.addItem(EdListItemFactory.createItem(
                    "img:wenjian",
                    "安装本地脚本",
                    16
                )
                )
                listView.addItem(EdListItemFactory.createItem(
                    "",
                    "检测更新",
                    16
                )
                )
                listView.addItem(EdListItem(15, ""))
                val enableItem = EdListItemFactory.createItem(
                    "",
                    App.getStringRes(R.string.启用脚本功能),
                    17
                )
                // The value is stored as the string "true" or "false", read from a new
                // WebScriptConfig at click time, so the menu reflects the setting as it is when
                // opened.
                enableItem.value = WebScriptConfig().enabled.toString()
                listView.addItem(enableItem)
                val updateItem = EdListItemFactory.createItem(
                    "",
                    "自动检测更新",
                    17
                )
                // Seeded the same way as the enable row: a fresh WebScriptConfig read, turned into
                // "true" or "false".
                updateItem.value = WebScriptConfig().checkUpdate.toString()
                listView.addItem(updateItem)
                listView.addItem(EdListItem(15, ""))
                listView.addItem(
                    EdListItemFactory.createItem(
                    "img:bangzhu",
                    "使用帮助",
                    16
                )
                )
                // The menu is rebuilt on every click; the clicked view is handed over with the
                // list and the page that owns the scripts.
                App.runWithActivity(FvScriptListMenu(listView, it, script))

            }

        }
    }
}
