/*
 * Finishes a cloud upload: it closes the loading dialog, then shows the error text if one is
 * given, or a done message when null.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R

internal object FvBackupsPushDoneCallback : (String?) -> Unit {
    override fun invoke(s: String?) {
        PageMg.closeLoadingDialog()
        DiaUtils.showText(s?.let { App.getStringRes(R.string.错误) + "\n$s" } ?: App.getStringRes(R.string.完成))
    }
}
