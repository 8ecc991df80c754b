/*
 * Builds the confirmation view shown before an extension is installed and passes it, with its
 * button handler, to DiaUtils.newView. The title and text are filled from the incoming record.
 * When a previous install is given, its local version is added to the text and the extra btn2
 * choice is shown. Only type 1 records show the add-to-home checkbox, preset from defToHome. The
 * user's choice reaches callback through InstallCheckButtons.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.jusou.R

import app.tasks.HostContext

/**
 * 对话框：添加对话框
 */
internal class InstallCheckDialog(
    private val ql: KuoZhanSql,
    private val old: KuoZhanSql?,
    private val defToHome : Boolean,
    private val callback: (KuoZhanSql?, Boolean) -> Unit
) : (HostContext) -> Unit {
    override fun invoke(context: HostContext) {
        try {
            val view = View.inflate(context, R.layout.extend_dialog_install, null)
            var def = "";
            // For example, type 4 picks the 插件 label, while an unlisted value such as 3 falls
            // through to 未定义.
            when (ql.type) {
                1 -> def = App.getStringRes(R.string.轻站小程序)
                2 -> def = App.getStringRes(R.string.主题)
                4 -> def = App.getStringRes(R.string.插件)
                5 -> def = App.getStringRes(R.string.搜索引擎)
                else -> def = App.getStringRes(R.string.未定义)
            }
            // The title is the 安装扩展 label and the type label joined with a middle dot.
            view.findViewById<TextView>(R.id.ttName).text = "${App.getStringRes(R.string.安装扩展)}·${def}"

            var msg = "${App.getStringRes(R.string.名称)}：${ql.name}\n\n"
            msg += "${App.getStringRes(R.string.作者)}：${ql.author}\n\n"
            msg += "${App.getStringRes(R.string.版本)}：${ql.version}\n\n"
            // The same checkbox instance is handed to InstallCheckButtons, which reads its checked
            // state when a button is pressed.
            val c2Home = view.findViewById<AppCompatCheckBox>(R.id.checkAdd2Home)

            if (old != null) {
                msg += App.getStringRes(R.string.已安装相同扩展)
                msg += "\n\n"
                msg += "${App.getStringRes(R.string.本地版本)}：${old.version}"
                msg += "\n\n"
                // btn2 only makes sense next to an existing install, so it is hidden when old is
                // null.
                view.findViewById<View>(R.id.btn2).visibility = View.VISIBLE
            } else {
                view.findViewById<View>(R.id.btn2).visibility = View.GONE
            }
            // For types other than 1 the box is hidden, but InstallCheckButtons still reads its
            // state.
            if (ql.type == 1) {
                c2Home.visibility = View.VISIBLE
                c2Home.isChecked = defToHome
            } else {
                c2Home.visibility = View.GONE
            }

            view.findViewById<TextView>(R.id.ttText).text = msg
            DiaUtils.newView(
                    view, InstallCheckButtons(
                        view, old, ql, callback, c2Home
                    )
            )
        } catch (e: Exception) {
            throw e
        }
    }
}
