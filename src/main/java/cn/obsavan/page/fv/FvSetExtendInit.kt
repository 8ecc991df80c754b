/*
 * Fills the extension settings list with four boolean rows and subscribes the list to app refresh
 * events. The first two rows use their labels as keys into AppData.extendConfig and default to
 * true when unset. The other two mirror PluginUtils.webScriptEnabled and
 * AppConfigUtils.enable_plugin_extend. FvSetExtendToggle writes values back by matching these same
 * labels.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class FvSetExtendInit(private val listView: EdListView,
                      private val outer: FvSetExtend
): () -> Unit {

    override fun invoke() {
        val list = listOf(
            "展示最近使用",
            "展示最近安装"
        )
        for(s in list) {
            listView.addItem(EdListItem(
                14,
                s,
                AppData.extendConfig.getBoolean3(s, true).toString()
            ))
        }

        val app = App
        listView.addItem(EdListItem(
            14,
            app.getStringRes(R.string.启用脚本功能),
            PluginUtils.webScriptEnabled.toString()
        ))

        listView.addItem(EdListItem(
            14,
            app.getStringRes(R.string.启用插件功能),
            AppConfigUtils.enable_plugin_extend.toString()
        ))

        app.addRefreshListener(FvSetExtendRefresh(listView))
    }
}
