/*
 * Fills the search settings list with one row showing the engine list position and seven switch
 * rows. Each switch value comes from AppConfigUtils or SetupPrefs as a "true"/"false" string. The
 * row labels must match the strings FvSetSearchSwitchListener compares, because that listener
 * finds a setting by its row name. After adding the rows, it asks App to refresh the list once an
 * activity is available.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

// 初始化设置列表
internal class FvSetSearchInitAction(private val listView: EdListView, private val owner: FvSetSearch) : () -> Unit {
    override fun invoke() {
        //聚搜配置
        listView.addItem(
            EdListItem(
                6,
                App.getStringRes(R.string.聚搜引擎列表位置),
                owner.searchEngineListPosition.get(AppConfigUtils.msoListPosition)
            )
        )
        // Every switch row uses code 14 and holds its boolean as text, so the item value reads
        // "true" or "false".
        listView.addItem(
            EdListItem(
                14,
                App.getStringRes(R.string.同时搜索时手势切换),
                AppConfigUtils.gestureSwitchSearch.toString()
            )
        )
        listView.addItem(
            EdListItem(
                14,
                App.getStringRes(R.string.提示搜索剪辑版内容),
                AppConfigUtils.soSearchTipsLite.toString()
            )
        )
        listView.addItem(
            EdListItem(
                14,
                App.getStringRes(R.string.关键词补全) + " - " + App.getStringRes(R.string.大数据),
                AppConfigUtils.openSearchTips.toString()
            )
        )
        // Bookmark and history completion have no AppConfigUtils field here. They read SetupPrefs
        // directly and default to true when the key is unset.
        listView.addItem(
            EdListItem(
                14,
                App.getStringRes(R.string.关键词补全) + " - " + App.getStringRes(R.string.书签),
                SetupPrefs.getBoolean2("searchBookmarkRecord", true).toString()
            )
        )
        listView.addItem(
            EdListItem(
                14,
                App.getStringRes(R.string.关键词补全) + " - " + App.getStringRes(R.string.历史),
                SetupPrefs.getBoolean2("search2History", true).toString()
            )
        )
        listView.addItem(
            EdListItem(
                14,
                App.getStringRes(R.string.输入时点击空白位置退出搜索),
                AppConfigUtils.clickNullContentExitSearch.toString()
            )
        )
        listView.addItem(
            EdListItem(
                14,
                App.getStringRes(R.string.点击补全词直接搜索),
                AppConfigUtils.clickRecord2Search.toString()
            )
        )

        // The refresh goes through App.runWithActivity, and FvSetSearchRefreshListener then
        // redraws every row that was just added.
        App.runWithActivity(FvSetSearchRefreshListener(listView))
    }
}
