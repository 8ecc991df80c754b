package cn.obsavan.page.fv

import android.content.Context
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * Search settings (set-search): where the multi-search engine bar sits, and the search switches.
 * FvSetSearchInitAction fills it; ItemLongPressHandler kind 3 picks the bar position.
 */
class FvSetSearch(context: Context) : ExtendHeadView(context, null) {
    /** Indexed by AppConfigUtils.msoListPosition, as MsoPage lays the bar out. */
    val searchEngineListPosition = listOf("顶部", "底部")

    init {
        val listView = EdListView(context)
        listView.nAdapter?.onItemClickListener = ItemLongPressHandler(listView, this, 3)
        listView.nAdapter?.onCheckedCallback = FvSetSearchSwitchListener(listView)
        setName(App.getStringRes(R.string.搜索设置))
        setView(listView)
        App.runOnFixedThread(FvSetSearchInitAction(listView, this))
    }
}
