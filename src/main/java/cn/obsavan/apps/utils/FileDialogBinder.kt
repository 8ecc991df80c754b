/*
 * Binds a dialog's btn0 to close it, remember the TreeFileList's selected path and pass it to
 * callback; btn1 only closes the dialog.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.treelist.TreeFileList

class FileDialogBinder(
    val root:View,
    val listView: TreeFileList,
    val callback: (String) -> Unit
):((Dialog, Activity)->Unit){
    override fun invoke(dialog: Dialog, ctx: Activity) {
        root.findViewById<View>(R.id.btn0).setOnClickListener {
            dialog.dismiss()
            // Saved under "filer" in SetupPrefs before callback runs, so the path is kept even if
            // callback throws.
            SetupPrefs.putString("filer", listView.selectFilePath)
            callback.invoke(listView.selectFilePath)
        }
        root.findViewById<View>(R.id.btn1).setOnClickListener {
            dialog.dismiss()
        }
    }

}
