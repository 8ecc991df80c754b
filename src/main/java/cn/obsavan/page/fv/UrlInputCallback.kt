/*
 * Adds a rule subscription from a typed address. Empty input and anything that is not a URL after
 * resolving are rejected with a message.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.jusou.R
import cn.obsavan.utils.UrlHelper

class UrlInputCallback(val page:AdFilterPage): (String) -> Unit {
    override fun invoke(url: String) {
        if(url.isEmpty()){
            App.echo(App.getStringRes(R.string.值不可为空))
            return
        }
        val uu=UrlHelper.resolveUrl(url, null)
        if(!UrlHelper.isUrl(uu)){
            App.echo(App.getStringRes(R.string.地址无效))
            return
        }

        val q = AdSql()
        q.upurl = uu.trim()
        // The name comes from the end of the URL's path, or a fixed fallback when that is null.
        q.name = UrlHelper.getPathTail(uu)?:"未命名"
        // Size -1 shows the row as updating until AdManager.update finishes and
        // InstallRuleCallback reloads the list.
        q.size=-1
        q.save()
        page.loadRules()
        AdManager.update(q, InstallRuleCallback(page))
    }
}
