/*
 * Handles the restore confirmation: choice 0 shows a loading dialog and starts the WebDAV restore.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.utils.WebDAVUtils

internal object FvBackupsPullChoice : (Int) -> Unit {
    override fun invoke(i: Int) {
        if (i == 0) {
            PageMg.showLoadingDialog()
            WebDAVUtils.reBackups(FvBackupsPullDoneCallback)
        }
    }
}
