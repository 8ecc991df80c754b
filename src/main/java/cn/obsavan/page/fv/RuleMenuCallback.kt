/*
 * Handles the choice made in a rule row's menu. Index 0 toggles the row: a stored rule flips its
 * stop flag, while the custom row (sign 0) flips and saves the enuserad setting, and both cases
 * reload the list. Any other index is matched by its label to edit, update or delete.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListItem

class RuleMenuCallback(val sql: AdSql?, val item: EdListItem, val page: AdFilterPage, val menus: java.util.ArrayList<String>, val position: Int): (Int) -> Unit {
    override fun invoke(p1: Int) {
        if(p1==0){
            if(sql!=null){
                sql.stop=!sql.stop
                sql.save()
            }else if(item.sign.toInt()==0){
                AppConfigUtils.enuserad=!AppConfigUtils.enuserad
                SetupPrefs.putBoolean("enuserad",AppConfigUtils.enuserad)
            }
            page.loadRules()
        }else{
            val menu= menus[p1]
            if(menu== App.getStringRes(R.string.编辑)){
                page.openUrl(":set-ad-file/${item.sign}")
            }else if(menu== App.getStringRes(R.string.更新)){
                if(sql!=null){
                    item.name=sql.name
                    // The row shows the updating text right away, before AdManager.update reports
                    // back and the reload replaces it.
                    item.value=App.getStringRes(R.string.更新中2)
                    page.listView.re(position)
                    AdManager.update(sql, AdFilterReloadCallback(page))
                }else{
                    App.echoResource(R.string.默认项目不可编辑)
                }
            }else if(menu== App.getStringRes(R.string.删除)){
                if(sql!=null){
                    // Deletion waits for the confirmation; DeleteRuleCallback acts only on answer
                    // 0.
                    DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认),DeleteRuleCallback(item,page,position))
                }else{
                    App.echoResource(R.string.该项目不可删除)
                }
            }
        }
    }
}
