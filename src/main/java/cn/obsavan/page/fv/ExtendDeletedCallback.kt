/*
 * Refreshes the extension list, then deletes the given file; the KuoZhanSql argument is ignored.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.sql.KuoZhanSql
import java.io.File

class ExtendDeletedCallback(private val extend:FvExtend,private val file:File):(KuoZhanSql) -> Unit {
    override fun invoke(ql: KuoZhanSql) {
        extend.refreshAll()
        file.delete()
    }

}
