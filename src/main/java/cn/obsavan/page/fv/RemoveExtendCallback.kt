/*
 * On choice 0, uninstalls an extension by deleting its directory and its row, then undoing its
 * effect; other choices do nothing.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.utils.FileUtils
import org.litepal.LitePal

class RemoveExtendCallback(private val item:ListItem,private val extend:FvExtend):(Int) -> Unit {
    override fun invoke(which: Int) {
        if (which==0) {
            val ql = LitePal.find(KuoZhanSql::class.java, item.id.toLong())
            if (ql!=null) {
                com.blankj.utilcode.util.FileUtils.delete(AppData.getExtensionDir(item.id.toLong()))
                ql.delete()
                // For type 4 rows, the one with the fixed ad-block sign turns ad blocking off in
                // config. Any other type 4 row is reloaded with enable set false.
                if (ql.type==4) {
                    if (ql.sign =="ADBLOCKZZIIOOADBLOCK"){
                        AppConfigUtils.extraFlag = false
                        AppConfigUtils.setAdBlock(false)
                    }else {
                        ql.enable=false
                        PluginUtils.reloadPlugin(ql)
                    }
                }
            }
            // The refresh runs even when no row was found.
            extend.refreshAll()
        }
    }
}
