package cn.obsavan.apps.extend.filechooser

import android.view.View
import cn.obsavan.page.fv.DownloadSetPage
import cn.nr19.u.view.list.list_ed.EdListView
import adapter.ListAdapter

/**
 * Row clicks of a settings list; kind decides which types target and owner are cast to, so a
 * mismatched pair throws ClassCastException at the first cast.
 */
class KrSettingsClickListener(val target:Any?,val owner:Any?,val kind:Int):
    ListAdapter.OnItemClickListener {

    override fun onItemClick(adapter:ListAdapter,view:View,position:Int){
        // kind 3 is the download settings page, the one kind constructed.
        when(kind){
            3->{
                DownloadSetPage.onItemClick(target as EdListView,owner as DownloadSetPage,adapter,view,position)
            }
        }
    }
}
