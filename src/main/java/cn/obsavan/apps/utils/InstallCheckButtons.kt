/*
 * Wires the three buttons of the extension install dialog. Each handler first dismisses the dialog
 * and then reports to the shared callback. btn0 stores the new record, taking over the existing
 * record's row when one was passed in. btn1 reports null and false. btn2 saves the record under a
 * freshly generated sign. InstallCheckDialog hands this object to DiaUtils.newView, and it must be
 * invoked with the created Dialog before any click can close it.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View

import androidx.appcompat.widget.AppCompatCheckBox

import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.jusou.R

internal class InstallCheckButtons(
    private val dialogView: View,
    private val old: KuoZhanSql?,
    private val ql: KuoZhanSql,
    private val callback: (KuoZhanSql?, Boolean) -> Unit,
    private val c2Home: AppCompatCheckBox
) : (Dialog, Activity) -> Unit {
    /**
     * The listeners capture the constructor values, so every click sees the same record, previous
     * install and checkbox.
     */
    override fun invoke(dialog: Dialog, ctx: Activity) {
        dialogView.findViewById<View>(R.id.btn0)
            .setOnClickListener { view: View? ->
                onInstallClick(
                    dialog,
                    old,
                    ql,
                    callback,
                    c2Home,
                    view
                )
            }
        dialogView.findViewById<View>(R.id.btn1)
            .setOnClickListener { view: View? -> onCancelClick(dialog, callback, view) }
        dialogView.findViewById<View>(R.id.btn2)
            .setOnClickListener { view: View? -> onReplaceClick(dialog, ql, callback, c2Home, view) }
    }

    companion object {
        private fun onInstallClick(
            dialog: Dialog,
            old: KuoZhanSql?,
            ql: KuoZhanSql,
            callback: (KuoZhanSql?, Boolean) -> Unit,
            c2Home: AppCompatCheckBox,
            v: View?
        ) {
            try {
                dialog.dismiss()
                // With an existing install, LitePal's save() is made to update that row rather
                // than insert a second one.
                if(old != null) {
                    ql.id = old.id
                    ql.assignBaseObjId(old.id.toInt())
                }
                // azTime is stamped on every install, including updates of an existing row.
                ql.azTime = System.currentTimeMillis()
                ql.save()
                // The checkbox is read at click time, so a toggle made while the dialog is open is
                // honoured.
                callback.invoke(ql, c2Home.isChecked)
            } catch (e: Exception) {
                throw e
            }
        }

        private fun onCancelClick(
            dialog: Dialog,
            callback: (KuoZhanSql?, Boolean) -> Unit,
            v: View?
        ) {
            dialog.dismiss()
            // A null record tells the receiving callback that nothing was installed.
            callback.invoke(null, false)
        }

        private fun onReplaceClick(
            dialog: Dialog,
            ql: KuoZhanSql,
            callback: (KuoZhanSql?, Boolean) -> Unit,
            c2Home: AppCompatCheckBox,
            v: View?
        ) {
            try {
                dialog.dismiss()
                // The old record's id is not copied here, so the existing install keeps its own
                // row and sign while ql is stored with a new sign.
                ql.sign = ExtUtils.randomToken()
                ql.save()
                callback.invoke(ql, c2Home.isChecked)
            } catch (e: Exception) {
                throw e
            }
        }
    }
}
