/*
 * Handles the upload confirmation: choice 0 shows a loading dialog and starts the WebDAV upload.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.utils.WebDAVUtils

internal object FvBackupsPushChoice : (Int) -> Unit {
    override fun invoke(i: Int) {
        if (i == 0) {
            PageMg.showLoadingDialog()
            WebDAVUtils.upBackups(FvBackupsPushDoneCallback)
        }
    }
}
