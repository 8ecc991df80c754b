/*
 * Loads the URL string through NetUtils, with an InstallStrNetCallback that carries the same
 * string and callback.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.KuoZhanSql

class InstallStrFetch(private val str: String, private val callback: (KuoZhanSql) -> Unit) : () -> Unit {
    override fun invoke() {
        NetUtils.loadUrl(str, InstallStrNetCallback(str,callback))
    }
}
