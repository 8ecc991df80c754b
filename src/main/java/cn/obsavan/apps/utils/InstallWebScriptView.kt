/*
 * Builds the install prompt for a web script by inflating the install layout, setting a title and
 * listing the name, author and version. When an installed copy exists, it adds a note with that
 * copy's version and shows btn2; otherwise btn2 is gone. The add-to-home checkbox is always
 * hidden. The finished view goes through App.post to DiaUtils.newView, and InstallWebScriptDialog
 * binds its buttons.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.jusou.R
import app.tasks.HostContext
import kotlin.jvm.internal.Ref

class InstallWebScriptView(private val ql: WebScriptSql, private val old: WebScriptSql?, private val code: Ref.ObjectRef<String>): (HostContext) -> Unit {
    override fun invoke(ctx: HostContext) {
        val view = View.inflate(ctx, R.layout.extend_dialog_install, null)

        val ttName = view.findViewById<TextView>(R.id.ttName)
        ttName.text = App.getStringRes(R.string.安装扩展) + "·网页脚本"

        var msg = App.getStringRes(R.string.名称) + "：" + ql.name + "\n\n" +
        App.getStringRes(R.string.作者) + "：" + ql.author + "\n\n" +
        App.getStringRes(R.string.版本) + "：" + ql.version + "\n\n"
        if (old != null) {
            msg += App.getStringRes(R.string.已安装相同扩展) + "\n\n" +
            App.getStringRes(R.string.本地版本) + "：" + old.version + "\n\n"
            view.findViewById<View>(R.id.btn2).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.btn2).visibility = View.GONE
        }

        view.findViewById<AppCompatCheckBox>(R.id.checkAdd2Home).visibility = View.GONE
        view.findViewById<TextView>(R.id.ttText).text = msg
        val fun1=InstallWebScriptDialog(view, old, ql, code)
        // All text and visibility are set before the post, so the dialog shows the finished view.
        App.post { DiaUtils.newView(view, fun1) }
    }
}
