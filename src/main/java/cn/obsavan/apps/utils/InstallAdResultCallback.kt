/*
 * Reports the outcome of installing an ad rule along with the rule's name; on failure it also
 * deletes the rule record.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.jusou.R

class InstallAdResultCallback(val sql: AdSql): (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        if(p1){
            DiaUtils.showText(App.getStringRes(R.string.安装规则成功)+"\n${sql.name}")
        }else{
            DiaUtils.showText(App.getStringRes(R.string.安装规则失败)+"\n${sql.name}")
            sql.delete()
        }
    }

}
