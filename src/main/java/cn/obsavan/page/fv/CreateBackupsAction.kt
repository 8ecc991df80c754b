/*
 * Asks for confirmation, then writes every bookmark, starting from the root folder, to a
 * timestamped HTML file in the download directory and shows the path when done.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.FileUtils
import java.text.SimpleDateFormat
import java.util.Date

object CreateBackupsAction : () -> Unit {

    override fun invoke() {
        // The yyyyMMddHHmmss pattern gives a 14-digit timestamp to the second, so backups made in
        // different seconds get distinct names.
        val fileName = "bookmark_${SimpleDateFormat("yyyyMMddHHmmss").format(Date(System.currentTimeMillis()))}.html"
        DiaUtils.showTextDialog("创建书签备份", "\n文件名：$fileName \n\n注意：这里备份导出仅备份网页地址（生成规范的书签备份文件，轻站书签只能本软件可用，因此这里不同时导出），如需备份数据，建议使用设置中的备份进行数据备份。\n","确定","取消") {i ->
            if(i==0) {
                // Only button index 0 reaches this write.
                val path = AppData.downloadDir + fileName
                // Standard bookmark HTML header wrapped around exportBookmarksHtml(0), which starts from
                // the root folder (ROOT_FOLDER_ID is 0).
                FileUtils.writeText(path,
                    "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n<TITLE>Bookmarks</TITLE>\n<H1>Bookmarks</H1>\n<dl>\n" +
                            DataUtils.exportBookmarksHtml(0) + "\n</dl>\n")
                DiaUtils.showText(App.getStringRes(R.string.写出文件完毕)+"\n\n$path")
            }
        }
    }

}
