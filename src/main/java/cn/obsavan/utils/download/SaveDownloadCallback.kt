/*
 * Opens a saved download by joining the row's dir and name, adding a slash only when dir does not
 * already end with one.
 */
package cn.obsavan.utils.download

import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.utils.FileUtils
import app.tasks.HostContext

class SaveDownloadCallback(private val sql: DownloadSql): (HostContext) -> Unit {
    override fun invoke(it: HostContext) {
        FileUtils.openFile(it, sql.dir + if(sql.dir.endsWith("/")) sql.name else "/" + sql.name)
    }

}
