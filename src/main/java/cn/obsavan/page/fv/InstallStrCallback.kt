/*
 * Stores the parsed record on the editor, then shows its fields and the script body on the UI
 * thread.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.sql.WebScriptSql
import com.blankj.utilcode.util.ThreadUtils

internal class InstallStrCallback(private var edit: FvScriptEdit): (String, WebScriptSql) -> Unit {
    override fun invoke(p1: String, p2: WebScriptSql) {
        edit.sql = p2

        ThreadUtils.runOnUiThread {
            edit.showSql()
            edit.viewCoder.setText(p1)
        }
    }
}
