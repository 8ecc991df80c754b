/*
 * Downloads the script's update URL and, when a document comes back, parses its user-script header
 * into the version comparison.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.WebScriptSql

fun checkUpdateScript(script: WebScriptSql){
    val doc = NetUtils.fetchHtml(script.updataUrl)
    if (doc != null) {
        ExtendUtils.parseUserScriptHeader(doc, CheckUpdateScriptCompare(script))
    }
}
