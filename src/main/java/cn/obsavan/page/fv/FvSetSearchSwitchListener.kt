/*
 * Handles a switch toggle on row i. It reads that row's label, compares it with the labels
 * FvSetSearchInitAction builds, and saves the new value b. A row whose label matches none of them
 * changes nothing.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListView

// 设置项开关切换
internal class FvSetSearchSwitchListener(private val listView: EdListView) : (Boolean, Int) -> Unit {
    // 开关事件
    override fun invoke(b: Boolean, i: Int) {

        //聚搜配置
        val setName = listView.list[i].name
        // Rows are matched by label rather than position, so both files must build each label from
        // the same resource strings.
        if (setName == App.getStringRes(R.string.同时搜索时手势切换)) {
            AppConfigUtils.gestureSwitchSearch = b
            SetupPrefs.putBoolean("同时搜索时手势切换",b)
        }else if (setName == App.getStringRes(R.string.提示搜索剪辑版内容)) {
            AppConfigUtils.soSearchTipsLite = b
            SetupPrefs.putBoolean("so提示搜索剪辑版内容",b)
        }else if (setName == App.getStringRes(R.string.关键词补全) + " - " + App.getStringRes(R.string.大数据)) {
            AppConfigUtils.openSearchTips = b
            SetupPrefs.putBoolean("openSearchTips",b)
        } else if (setName == App.getStringRes(R.string.关键词补全) + " - " + App.getStringRes(R.string.书签)) {
            // Bookmark and history completion are written only to SetupPrefs. They use the same
            // keys that FvSetSearchInitAction reads with a default of true.
            SetupPrefs.putBoolean("searchBookmarkRecord",b)
        }else if (setName == App.getStringRes(R.string.关键词补全) + " - " + App.getStringRes(R.string.历史)) {
            SetupPrefs.putBoolean("search2History",b)
        }else if (setName == App.getStringRes(R.string.输入时点击空白位置退出搜索)) {
            SetupPrefs.putBoolean("clickNullContentExitSearch",b)
        }else if (setName == App.getStringRes(R.string.点击补全词直接搜索)) {
            SetupPrefs.putBoolean("clickRecord2Search",b)
        }
    }
}
