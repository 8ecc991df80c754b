/*
 * Stores the downloader picked at index p, shows its label from page.ds in the row at position,
 * and redraws that row.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.conf.SetupPrefs
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class FvSetDownloadItemPicker(private val item : EdListItem,private val page: DownloadSetPage,private val listView: EdListView,private val position : Int) : ((Int)->Unit){
    override fun invoke(p: Int) {
        SetupPrefs.putInt("downloaderType",p)
        // p must be a valid index into page.ds.
        item.value = page.ds[p]
        listView.re(position)
    }
}
