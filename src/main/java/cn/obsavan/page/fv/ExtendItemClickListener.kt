package cn.obsavan.page.fv

import android.view.View
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.ViewUtils
import i4.d_2

class ExtendItemClickListener(private val extend: FvExtend,val listView:ListView):d_2.b_2,d_2.d_3 {
    override fun d(d: d_2?, view: View?, position: Int) {
        extend.onItemClick(listView.downX,ViewUtils.getScreenY(view!!).toFloat(),listView,position)
    }

    override fun e(d: d_2?, view: View?, position: Int) {
        if(view?.id==R.id.button){
            extend.showItemMenu(listView.downX,ViewUtils.getScreenY(view).toFloat(),listView,position)
        }
    }
}
