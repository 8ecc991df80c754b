/*
 * Given the dialog and activity, makes each list tap close the dialog, then pass the clicked id
 * on.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import cn.obsavan.page.ivue.listview.ListView
import kotlin.jvm.internal.Lambda

class DiaUtilsList11(private val lv: ListView, private val listener: (Int) -> Unit) : Lambda<Unit>(2),
    (Dialog, Activity) -> Unit {
    override fun invoke(dlg: Dialog, act: Activity) {
        // With no adapter yet, nothing is wired here.
        lv.nAdapter?.setOnItemClickListener { _,_,id->
            dlg.dismiss()
            listener.invoke(id)
        }
    }
}
