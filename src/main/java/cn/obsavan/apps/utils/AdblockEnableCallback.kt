/*
 * Handles the choice from an ad-blocking prompt: 0 enables blocking, and any other value disables
 * it and reports false straight away. Enabling ends by showing a loading dialog and handing off to
 * two callbacks: one closes the dialog later, and one reloads the tab and reports the result.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.jusou.R
import org.litepal.LitePal

class AdblockEnableCallback(val callback: (Boolean) -> Unit):(Int) -> Unit {
    override fun invoke(p1: Int) {
        if(p1 == 0){
            // Looks up the built-in record by type, author and sign, and creates one only when
            // none is found, so re-enabling reuses the existing row.
            var kz = LitePal.where("type=4 and author=? and sign=?","admin","ADBLOCKZZIIOOADBLOCK").findFirst(KuoZhanSql::class.java)
            if(kz == null){
                kz = KuoZhanSql()
                kz.name = App.getStringRes(R.string.广告过滤)
                kz.sign = "ADBLOCKZZIIOOADBLOCK"
                kz.author = "admin"
                kz.azTime = System.currentTimeMillis()
                kz.type = 4
                kz.img = "img:lanjieguanggao"
            }
            kz.enable = true
            kz.save()
            AppConfigUtils.extraFlag = true
            AppConfigUtils.setAdBlock(true)
            PageMg.showLoadingDialog()
            App.run {
                runOnFixedThread(InstallAdblockPluginDelayed(true))
                withBrowserTab(AdblockEnableReloadCallback(callback))
            }
        }else{
            AppConfigUtils.setAdBlock(false)
            callback(false)	
        }
    }

}
