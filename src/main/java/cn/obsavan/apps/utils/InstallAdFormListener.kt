/*
 * Handles the add-rule form, where p1 is the name and p2 the address. If either is blank after
 * trimming, it shows an error dialog and stops. Otherwise it builds a rule record from the trimmed
 * values and asks AdManager to update it, reporting through InstallAdResultCallback.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.jusou.R

object InstallAdFormListener: (String, String) -> Unit{

    override fun invoke(p1: String, p2: String) {
        if(p1.trim().isEmpty() || p2.trim().isEmpty()){
            DiaUtils.showTextDialog(title = App.getStringRes(
                        R.string.安装失败),
                            text = App.getStringRes(R.string.名称及地址不可空),
                            App.getStringRes(R.string.确定),
                            cancelText = null,
                            listener = InstallAdEmptyListener
            )
            return
        }
        val ql = AdSql()
        ql.upurl = p2.trim()
        ql.name = p1.trim()
        AdManager.update(ql,InstallAdResultCallback(ql))
    }

}
