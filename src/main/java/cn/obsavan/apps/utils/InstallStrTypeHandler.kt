/*
 * Picks an install route from a prefix: one prefix installs the given string by kind 1, another
 * installs it as search engines, and any other prefix falls back to the stored string.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.sql.KuoZhanSql

class InstallStrTypeHandler(private val tips: Boolean, private val callback: (KuoZhanSql) -> Unit, private val str: String) : (String, String) -> Unit{
    override fun invoke(pre: String, str: String) {
        when (pre){
            "\u0444\u03a6" -> {
                ExtendUtils.installByKind(1, str, tips, callback)
            }
            "\u03c5\u0444" -> {
                ExtendUtils.installSearchEngines(str, true, callback)
            }
            else ->{
                // this.str is the constructor string; the parameter str shadows it.
                ExtendUtils.installByKind(1, this.str, tips, callback)
            }
        }
    }
}
