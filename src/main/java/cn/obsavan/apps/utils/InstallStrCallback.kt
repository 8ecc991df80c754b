/*
 * Ends a download: it closes the loading dialog, then on success installs the zip saved in the
 * temp directory under fileName. A failed download or an install exception shows a text dialog
 * instead.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.jusou.R
import java.io.File

class InstallStrCallback(private val fileName: String, private val callback: (KuoZhanSql) -> Unit) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {

        PageMg.closeLoadingDialog()

        val errmsg = if (success) {
            try {
                ExtendUtils.installFromZipFile(File(AppData.tmpDir + fileName), true, callback)
                // Returning here skips the error dialog, so only the catch and the else branch
                // reach showText.
                return
            } catch (e: Exception) {
                e.printStackTrace()
                "安装失败 $e"
            }
        } else {
            App.getStringRes(R.string.下载失败)
        }

        DiaUtils.showText(errmsg)
    }
}
