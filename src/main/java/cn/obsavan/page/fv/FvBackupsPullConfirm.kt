/*
 * Asks for confirmation before a cloud restore replaces local data, then passes the choice on.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.utils.DiaUtils

internal object FvBackupsPullConfirm : () -> Unit {
    override fun invoke() {
        DiaUtils.showConfirmText("将替换本地数据，是否继续（新增内容不会删除）",
            FvBackupsPullChoice
        )
    }
}
