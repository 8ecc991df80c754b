/*
 * Writes a toggled switch back to its setting, choosing the target by the display label of the row
 * at index i. The script row stores key "启用" in WebScriptConfig prefs and applies it through
 * PluginUtils. The plugin row updates its flag and prefs and reloads plugins only when the value
 * differs. Any other label becomes its own key in AppData.extendConfig.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.conf.WebScriptConfig
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListView

class FvSetExtendToggle(private val listView: EdListView,
                        private val outer: FvSetExtend
): (Boolean, Int) -> Unit {

    override fun invoke(u: Boolean, i: Int) {
        val fv = listView.list[i].name

        val app = App
        when(fv) {
            app.getStringRes(R.string.启用脚本功能) -> {
                WebScriptConfig().prefs().putBoolean("启用", u)
                PluginUtils.setWebScriptEnabled(u)
            }

            app.getStringRes(R.string.启用插件功能) -> {
                if (AppConfigUtils.enable_plugin_extend != u) {
                    AppConfigUtils.enable_plugin_extend = u;
                    SetupPrefs.putBoolean("enable_plugin_extend", u);
                    PluginUtils.reloadAll();
                }
            }

            else -> {
                // These keys are the ones FvSetExtendInit reads with getBoolean3, so the row's
                // state carries over when the list is rebuilt.
                AppData.extendConfig.putBoolean(fv,u)
            }
        }
    }
}
