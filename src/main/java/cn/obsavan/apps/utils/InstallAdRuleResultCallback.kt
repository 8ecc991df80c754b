/*
 * Shows the rule-update success or failure message depending on the result flag.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.jusou.R

object InstallAdRuleResultCallback :(Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        App.echoResource(if(p1) R.string.更新拦截规则成功 else R.string.更新拦截规则失败)
    }

}
