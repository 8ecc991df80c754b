/*
 * Copies an existing extension under a new title. A blank title only shows an error. Otherwise a
 * new KuoZhanSql row is saved with that name and the source item's type. The source extension
 * directory is then copied into the directory keyed by the new row's id, and the list is
 * refreshed.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.FileUtils
class ExtendCopyCallback(private val extend:FvExtend,private val item:ListItem): (String) -> Unit {
    override fun invoke(td0: String) {
        if (td0.trim().isEmpty()) DiaUtils.showText(App.getStringRes(R.string.标题不可为空))
        else {
            val id = item.id

            val sql = KuoZhanSql()
            sql.name=td0
            // The sign hashes the name with the current time, so copies with equal titles still
            // get different signs.
            sql.sign = DimenUtils.getMD5(" q"+sql.name+System.currentTimeMillis())
            sql.img = "t:"+sql.name.substring(0,1)+ DimenUtils.randomColor()
            sql.azTime = System.currentTimeMillis()
            sql.type = item.t2
            // The row must be saved before the copy, because its id names the target directory.
            sql.save()
            FileUtils.copy(AppData.getExtensionDir(id.toLong()),AppData.getExtensionDir(sql.id))

            extend.refreshAll()
        }
    }
}
