/*
 * Asks for confirmation before an upload replaces the cloud data.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.utils.DiaUtils

internal object FvBackupsPushConfirm : () -> Unit {
    override fun invoke() {
        DiaUtils.showConfirmText("将替换云端的数据，是否继续",
            FvBackupsPushChoice
        )
    }
}
