/*
 * Handles a tap on one entry of an extension's menu list shown in a dialog. It closes the dialog
 * first, then matches the tapped entry's name against localized string resources and runs that
 * action: a confirm dialog, copying a code for the extension, reloading its plugin, reapplying the
 * current app theme, or flipping its stored enabled flag.
 */
package cn.obsavan.page

import android.view.View

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.UDialog
import cn.nr19.u.view.list.list_ed.EdListView

import adapter.ListAdapter

import org.litepal.LitePal

class ExtendStudioClickListener(private val list: EdListView
                                , private val dialog: UDialog
                                , private val extendId:Long
                                , private val studio: ExtendStudio) :
    ListAdapter.OnItemClickListener {

    override fun onItemClick(adapter: ListAdapter, view: View, i: Int) {
        val c = extendId
        val d = studio
        // The tapped entry is looked up by position in the list's own backing list, so `i` must
        // index that list.
        val f = list.list[i]
        dialog.dismissDialog()

        // Matching is by displayed text, so menu entries must be built from these same resources;
        // a name that matches no branch does nothing.
        when (f.name) {
            App.getStringRes(R.string.设为默认主题) -> {
                DiaUtils.showConfirmText(f.name, ExtendStudioClickAction(d))
            }
            App.getStringRes(R.string.生成口令)-> {
                ExtendUtils.copyShortCode(extendId)
            }
            App.getStringRes(R.string.生成EON) ->{
                ExtendUtils.copyEonCode(c)
            }
            App.getStringRes(R.string.重载该插件) ->{
                PluginUtils.reloadPlugin(d.extendSql!!)
                App.echo(App.getStringRes(R.string.已重载))
            }
            App.getStringRes(R.string.重载应用主题) ->{
                AppConfigUtils.setTheme(AppConfigUtils.theme)
            }
            App.getStringRes(R.string.启用) ->{
                val sql = LitePal.find(KuoZhanSql::class.java, c)
                // The entry's value holds the current state as text; `toBoolean` gives true only
                // for "true" (any case), so any other value turns the extension on. The row is
                // saved before the state is applied.
                sql.enable = !f.value.toBoolean()
                sql.save()
                ExtendUtils.applyPluginEnableState(sql)
            }
        }
    }
}
