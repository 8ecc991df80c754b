/*
 * Opens a finished download when the dialog reports button index 0; m3u8 files are looked up by
 * name in the shared download directory, and other files in the row's own dir.
 */
package cn.obsavan.utils.download

import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.DownloadSql

class OpenDownloadCallback(private val sql: DownloadSql) : Function1<Int, Unit> {
    override fun invoke(which: Int) {
        if(which == 0) {
            if(sql.isM3u8) {
                Mg.openFile("${AppData.downloadDir}${sql.name}")
            }else {
                Mg.openFile(sql.dir + sql.name)
            }
        }
    }

}
