/*
 * Packs an extension and copies the pack to dir/name.mkz, showing the outcome in a dialog; isImg
 * is passed on to packExtension.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import com.blankj.utilcode.util.FileUtils
import java.io.File

class ExtendPackCallback(private val sql:KuoZhanSql): (String, String, Boolean) -> Unit {
    override fun invoke(name: String, dir: String, isImg: Boolean) {
        // An empty name or dir stops here with a message, before any packing.
        if (StringUtils.isEmpty(name)||StringUtils.isEmpty(dir)) {
            App.echo(App.getStringRes(R.string.值不可为空))
            return
        }
        val file=ExtendUtils.packExtension(sql, null,null, isImg)
        // A missing pack file reports failure. Otherwise the target folder is created if it is
        // absent, then the pack is copied; for example, dir "/sdcard/Download" with name "a" gives
        // "/sdcard/Download/a.mkz" on a "/" separator system.
        val msg=if (!file.exists()){
            App.getStringRes(R.string.打包失败)
        } else {
            val target=File("$dir${File.separator}$name.mkz")
            val d=File(dir)
            if (!d.exists())d.mkdirs()
            else if (!d.isDirectory) {

            }
            if (FileUtils.copy(file,target)){
                App.getStringRes(R.string.已打包到文件)+" $target"
            } else {
                App.getStringRes(R.string.写出文件失败)
            }
        }
        DiaUtils.showText(msg)
    }
}
