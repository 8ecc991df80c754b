/*
 * Installs the rule text for a saved row; on failure it marks size -2 so the list shows the
 * failure, then reloads.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.AdSql

class InstallFileTask(val q: AdSql,val code:String,val page:AdFilterPage): () -> Unit {
    override fun invoke() {
        if(!AdManager.installRule(q,code)){
            q.size=-2
            q.save()
        }
        page.loadRules()
    }
}
