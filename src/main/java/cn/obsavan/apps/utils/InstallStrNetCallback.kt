/*
 * A failure shows an install-failed dialog with the error text and a no-op button handler. Any
 * response, whatever its code, size or headers, runs InstallStrComplete with an activity to
 * install from the same string.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.jusou.R

class InstallStrNetCallback(private val str: String, private val callback: (KuoZhanSql) -> Unit) : NetCallback {
    override fun onFailure(errmsg: String) {
        DiaUtils.showTextDialog(
            App.getStringRes(R.string.安装失败),
            "　"+errmsg,
            null,
            null,
            InstallStrError
        )
    }

    override fun onResponse(code: String, size: Long, extra: okhttp3.Headers?) {
        App.runWithActivity(InstallStrComplete(str, callback))
    }
}
