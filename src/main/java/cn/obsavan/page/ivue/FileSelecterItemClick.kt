/*
 * Handles action index 0 on a file entry. It saves the entry's folder under "fileSelector", passes
 * the url to the listener, and then dismisses the owner's dialog.
 */
package cn.obsavan.page.ivue

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.toolutils.StringUtils

class FileSelecterItemClick(private val item: ListItem, private val listener: (String) -> Unit, private val owner: FileSelecter) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        if (p1 == 0) {
            SetupPrefs.putString("fileSelector", StringUtils.substringBeforeLast(item.url, "/") ?: item.url)
            listener(item.url ?: "")
            owner.dialog.dismiss()
        }
    }


}
