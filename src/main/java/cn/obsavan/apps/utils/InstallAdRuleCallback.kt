/*
 * Choice 0 refreshes the existing rule through AdManager and shows the outcome; other choices do
 * nothing.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.AdSql

class InstallAdRuleCallback(val old:AdSql):(Int) -> Unit {
    override fun invoke(p1: Int) {
        if(p1==0){
            AdManager.update(old,InstallAdRuleResultCallback)
        }
    }

}
