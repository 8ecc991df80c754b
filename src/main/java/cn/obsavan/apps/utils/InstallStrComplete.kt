/*
 * Given a host context, which it ignores, it installs from the stored URI string and passes the
 * callback along.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.sql.KuoZhanSql
import app.tasks.HostContext

class InstallStrComplete(private val str: String, private val callback: (KuoZhanSql) -> Unit) : (HostContext) -> Unit {
    override fun invoke(ctx: HostContext) {
        ExtendUtils.installFromUri(str, callback)
    }

}
