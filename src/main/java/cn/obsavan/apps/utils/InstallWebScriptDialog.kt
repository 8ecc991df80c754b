/*
 * Binds the install dialog's buttons: btn0 confirms and btn1 cancels, and both dismiss the dialog
 * first. Confirming writes the script code to the new record's file path and saves the record. The
 * code is read from the Ref at click time, so the value written is whatever it holds then, not
 * when the dialog was built.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.jusou.R
import com.blankj.utilcode.util.FileIOUtils
import kotlin.jvm.internal.Ref

class InstallWebScriptDialog(private val view: View,private val old: WebScriptSql?,private val ql: WebScriptSql, private val code: Ref.ObjectRef<String>): (Dialog,Activity) -> Unit {
    override fun invoke(dialog: Dialog, ctx: Activity) {
        view.findViewById<View>(R.id.btn0).setOnClickListener { onConfirm(dialog,old,ql,code,it) }
        view.findViewById<View>(R.id.btn1).setOnClickListener { onCancel(dialog,it) }
    }

    companion object{
        private fun onCancel(gDia:Dialog,view: View){
            gDia.dismiss()
            App.echo("安装取消")
        }
        private fun onConfirm(gDia:Dialog,old: WebScriptSql?,ql: WebScriptSql,code:Ref.ObjectRef<String>,view: View){

            gDia.dismiss()

            // replace the installed script that has the same identity
            if(old!=null){
                // sign and both ids come from the installed record, so save writes over that row.
                ql.sign = old.sign
                ql.id = old.id
                // old.id is narrowed to Int for this call.
                ql.assignBaseObjId(old.id.toInt())
            }

            // The success message appears before the file write and the save run.
            App.echo("安装成功")

            FileIOUtils.writeFileFromString(ql.filePath,code.element)

            ql.save()
        }
    }
}
