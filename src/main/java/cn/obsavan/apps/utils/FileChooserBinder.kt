/*
 * Binds a TouchDismissDialog's buttons: btn0 closes it and passes the TreeFileList's selected path
 * to callback, btnBack only closes it.
 */
package cn.obsavan.apps.utils

import android.view.View
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import cn.obsavan.utils.UDialog

class FileChooserBinder(
    val root:View,
    val callback: (String) -> Unit,
    val listView: TreeFileList):((UDialog.TouchDismissDialog)->Unit){
    override fun invoke(r: UDialog.TouchDismissDialog) {
        root.findViewById<View>(R.id.btn0)
            .setOnClickListener {
                r.dismiss()
                // selectFilePath is read at click time, so it reflects whatever the tree has
                // selected when btn0 is pressed.
                callback.invoke(listView.selectFilePath)
            }
        root.findViewById<View>(R.id.btnBack)
            .setOnClickListener {
                r.dismiss()
            }
    }

}
