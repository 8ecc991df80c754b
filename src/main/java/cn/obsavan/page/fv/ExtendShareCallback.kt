/*
 * Shares an extension packed as "<name>.mkz". Choice 0 includes its data, and any other choice
 * packs it without data; the file is then handed to the system share.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.utils.DimenUtils
import org.litepal.LitePal

class ExtendShareCallback(private val item:ListItem): (Int) -> Unit {
    override fun invoke(which: Int) {
        val id=item.id.toLong()
        val includeData = which==0
        try {
            val ql = LitePal.find(KuoZhanSql::class.java, id)
            // A missing row means the extension is gone, so only a message is shown.
            if (ql==null) {
                DiaUtils.showText("分享失败，扩展或已被卸载")
            } else {
                val f = ExtendUtils.packExtension(ql,ql.name+".mkz",null,includeData)
                // If packing produced no file, nothing is shared and no message is shown.
                if (f.exists()) DimenUtils.shareFile(App.getAc(),f,"")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            DiaUtils.showText("生成分享文件失败 $e")
        }
    }
}
