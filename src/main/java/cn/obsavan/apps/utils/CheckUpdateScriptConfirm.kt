/*
 * Choice 0 saves the parsed script over the installed record, carrying over its identity and
 * update URL, then writes the downloaded code to the record's file.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.WebScriptSql
import com.blankj.utilcode.util.FileIOUtils

class CheckUpdateScriptConfirm(val newql: WebScriptSql,val script: WebScriptSql,val code: String): (Int) -> Unit {
    override fun invoke(p1: Int) {
        if(p1 == 0){
            newql.id = script.id
            // Giving the new record the old base object id makes LitePal's save update the
            // existing row rather than insert another.
            newql.assignBaseObjId(script.id.toInt())
            if(newql.name.isEmpty())newql.name = script.name
            newql.sign = script.sign
            newql.updataUrl = script.updataUrl
            newql.uptime = System.currentTimeMillis()
            newql.save()
            App.echo("已更新 - ${newql.name}")
            FileIOUtils.writeFileFromString(newql.getFilePath(),code)
        }
    }

}
