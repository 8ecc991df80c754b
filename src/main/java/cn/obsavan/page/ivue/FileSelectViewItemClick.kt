/*
 * Handles the click on a file list entry. Action index 0 saves the entry's folder under
 * "fileSelector" and passes its url to the owner's pathListener.
 */
package cn.obsavan.page.ivue

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.toolutils.StringUtils

class FileSelectViewItemClick(private val item: ListItem, private val owner: FileSelectView) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        if (p1 == 0) {
            // Falls back to the full url when substringBeforeLast gives null.
            SetupPrefs.putString("fileSelector", StringUtils.substringBeforeLast(item.url, "/") ?: item.url)
            owner.pathListener?.invoke(item.url ?: "")
        }
    }

}
