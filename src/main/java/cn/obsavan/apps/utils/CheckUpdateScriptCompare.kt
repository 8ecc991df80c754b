/*
 * Compares a freshly parsed user script against the installed one. When the new version is higher,
 * it asks through a two-button dialog whether to replace the installed script, and passes the
 * downloaded code to the confirm handler.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.toolutils.StringUtils

class CheckUpdateScriptCompare(val script:WebScriptSql): (String, WebScriptSql) -> Unit {
    override fun invoke(code: String, newql: WebScriptSql) {
        val v1 = newql.version.trim()
        val v = script.version.trim()
        var update  = false
        if(v1 != v && v1.isNotEmpty()){
            val vv = script.version.split(".")
            val vv1 = newql.version.split(".")
            // compare the dotted version parts one by one as numbers
            IntRange(0,vv1.size - 1).run {
                for (i in this){
                    // A new version with more parts counts as newer once all shared parts are
                    // equal, e.g. 1.2.1 against 1.2.
                    if(vv.size <= i){
                        update = true
                        break
                    }
                    if(StringUtils.toInt(vv1[i]) > StringUtils.toInt(vv[i])) {
                        update = true
                        break
                    }
                    // A lower part ends the loop with no update, e.g. new 1.3 against installed
                    // 1.10 compares 3 to 10 as numbers; a shorter new version whose parts match,
                    // like 1.2 against 1.2.0, is also no update.
                    if(StringUtils.toInt(vv1[i]) < StringUtils.toInt(vv[i])) {
                        break
                    }
                }
            }
        }
        if(update){
            val msg = "脚本有更新 -- ${script.name} \n\n 新版 ${newql.version} \n 当前 ${script.version} \n\n 是否更新"
            App.runWithActivity(TextDialogTwoButtons(name = null,
                text = msg,
                bt0 = "更新",
                bt1 = "取消", listener = CheckUpdateScriptConfirm(newql, script, code)
            ))
        }
    }

}
