package cn.obsavan.page.fv

import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListItemFactory
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.apps.conf.WebScriptConfig

/**
 * kind picks the branch, and group is cast to the type that branch needs, so a mismatched group
 * throws ClassCastException.
 */
class ButtonClickHandler(group: ViewGroup, kind: Int) : View.OnClickListener {
    private val group: Any = group
    private val kind: Int = kind

    override fun onClick(it: View) {
        when (this.kind) {
            0 -> {
                AddGroupDialog.showAddGroupDialog(this.group as ListView, it)
            }
            1 -> {
                val help = this.group as FvE3Help
                // codeListener wins over codeListener2. At most one is invoked, always with null.
                when {
                    help.codeListener != null -> {
                        help.codeListener?.invoke(null)
                    }
                    help.codeListener2 != null -> {
                        help.codeListener2?.invoke(null)
                    }
                    else -> {
                        App.echo("无操作")
                    }
                }
            }
            2 -> {
                val extend = this.group as FvExtend
                DiaUtils.showRadioStrings(ViewUtils.getScreenX(it).toFloat(),ViewUtils.getScreenY(it).toFloat(), ExtendMenuCallback(extend), *(extend.menuItems.toTypedArray()))
            }
            else -> {
                val script = this.group as WebScriptPage
                val ctx = script.context
                // The menu list is rebuilt on every click.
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
                // Empty type-15 rows go between the action rows and the two toggles, and again
                // before help.
                listView.addItem(EdListItem(15, ""))
                val enableItem = EdListItemFactory.createItem(
                    "",
                    App.getStringRes(R.string.启用脚本功能),
                    17
                )
                // The type-17 toggles start from the current config as "true" or "false". A new
                // WebScriptConfig is read for each value.
                enableItem.value = WebScriptConfig().enabled.toString()
                listView.addItem(enableItem)
                val updateItem = EdListItemFactory.createItem(
                    "",
                    "自动检测更新",
                    17
                )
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
                // Showing is handed to App.post, with the clicked view passed along.
                App.runWithActivity(FvScriptListMenu(listView, it, script))

            }

        }
    }
}
