/*
 * Handles a choice in the engine list position picker. It stores the chosen index in memory and in
 * SetupPrefs, shows the matching label on the row, and redraws only that row.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

// 位置选择事件
internal class FvSetSearchPositionListener(private val item: EdListItem, private val owner: FvSetSearch, private val listView: EdListView, private val position: Int) : (Int) -> Unit {
    override fun invoke(index: Int) {
        //聚搜引擎列表位置
        AppConfigUtils.msoListPosition = index
        SetupPrefs.putInt("msoListPosition", index)
        item.value = owner.searchEngineListPosition[index]
        listView.re(position)
    }
}
