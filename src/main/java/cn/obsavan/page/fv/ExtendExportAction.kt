/*
 * Opens an export dialog for the extension behind a list item, prefilled with its name and the
 * download directory; the dialog's answers go to ExtendPackCallback.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import org.litepal.LitePal

class ExtendExportAction(private val item:ListItem): () -> Unit {
    override fun invoke() {
        // If no row has this id, the method returns and no dialog is shown.
        val sql = LitePal.find(KuoZhanSql::class.java, item.id.toLong())?:return
        DiaUtils.showInputWithType(
            App.getStringRes(R.string.导出文件),
            App.getStringRes(R.string.文件名),
            App.getStringRes(R.string.导出目录),
            sql.name,
            AppData.downloadDir, App.getStringRes(R.string.确定), App.getStringRes(R.string.取消),
            "导出data(数据)内容",
            ExtendPackCallback(sql)
        )
    }
}
