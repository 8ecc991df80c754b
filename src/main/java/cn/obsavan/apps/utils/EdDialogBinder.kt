/*
 * Wires a dialog's btn0 to close it and report a value built from the EdListView, and btn1 to only
 * close it.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListView

class EdDialogBinder(
    val root:View,
    val callback: (String) -> Unit,
    val listView: EdListView):((Dialog, Activity)->Unit){
    override fun invoke(dialog: Dialog, ctx: Activity) {
        root.findViewById<View>(R.id.btn0).setOnClickListener {
            dialog.dismiss()

            // Values "a" and "b" in the first two items give "t:ab"; the list must hold at least
            // two items.
            callback.invoke("t:${listView.getItem(0).value}${listView.getItem(1).value}")
        }
        root.findViewById<View>(R.id.btn1).setOnClickListener {
            dialog.dismiss()
        }
    }

}
