/*
 * Fills the settings list with its rows, then asks for a refresh through an activity callback.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class SetupListLoader(private val listView: EdListView) : () -> Unit {

    override operator fun invoke() {
        loadItems()
    }

    private fun loadItems() {
        // Rows are added in display order: these nine as type 5, one type-8 row labelled 其它, two
        // more type-5 rows, then a type-19 row with empty text, thirteen in all.
        val items = listOf(
            App.getStringRes(R.string.个性化设置),
            App.getStringRes(R.string.网页设置),
            App.getStringRes(R.string.广告过滤),
            App.getStringRes(R.string.隐私设置),
            App.getStringRes(R.string.下载设置),
            App.getStringRes(R.string.搜索设置),
            App.getStringRes(R.string.扩展设置),
            App.getStringRes(R.string.扩展管理),
            App.getStringRes(R.string.数据备份)
        )
        for (item: String in items) {
            listView.addItem(EdListItem(5, item))
        }

        listView.addItem(EdListItem(8, App.getStringRes(R.string.其它)))
        for (item: String in listOf(App.getStringRes(R.string.清理缓存), App.getStringRes(R.string.关于软件))) {
            listView.addItem(EdListItem(5, item))
        }
        listView.addItem(EdListItem(19, ""))
        // The refresh is requested once, after all rows are added.
        App.runWithActivity(SetupRefreshCallback(listView))
    }
}
