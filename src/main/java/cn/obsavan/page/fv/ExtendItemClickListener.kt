/*
 * Forwards row events from an extension ListView to FvExtend, anchoring each one at the last
 * touch-down X and the row's screen Y.
 */
package cn.obsavan.page.fv

import android.view.View
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.ViewUtils
import adapter.ListAdapter
class ExtendItemClickListener(private val extend: FvExtend,val listView:ListView):ListAdapter.OnItemChildClickListener,ListAdapter.OnItemClickListener {
    override fun onItemClick(d: ListAdapter?, view: View?, position: Int) {
        extend.onItemClick(listView.downX,ViewUtils.getScreenY(view!!).toFloat(),listView,position)
    }

    override fun onItemChildClick(d: ListAdapter?, view: View?, position: Int) {
        // Only the child with id button counts, and it goes to onLongClick, so that button acts
        // like a long press on the row.
        if(view?.id==R.id.button){
            extend.onLongClick(listView.downX,ViewUtils.getScreenY(view).toFloat(),listView,position)
        }
    }
}
