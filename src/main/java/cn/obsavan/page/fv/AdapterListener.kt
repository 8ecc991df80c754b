/*
 * Turns row taps into anchored radio menus for two different pages. Long clicks open a copy and
 * debug menu for an FvWebCode code view, and plain clicks open an edit and delete menu for an
 * FvSetADFile list; each choice goes to a per-row menu listener.
 */
package cn.obsavan.page.fv

import android.view.View
import android.view.ViewGroup
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
import adapter.ListAdapter
class AdapterListener(group: ViewGroup,private val action:Int): ListAdapter.OnItemLongClickListener,ListAdapter.OnItemClickListener {
    /**
     * Kept as Any and cast on each event, so long clicks need an FvWebCode and clicks need an
     * FvSetADFile; any other page type throws ClassCastException.
     */
    private val target:Any = group
    override fun onItemLongClick(d: ListAdapter?, view: View?, pos: Int): Boolean {
        with(target as FvWebCode){
            DiaUtils.showRadioStrings(findViewById<CodeFormatListView>(R.id.codeformatView).downPositionX,ViewUtils.getScreenY(view!!).toFloat(),FormatItemLongClickListener(this,pos) ,App.getStringRes(R.string.自由复制), App.getStringRes(R.string.复制源码), App.getStringRes(R.string.E2调试))
            return false
        }
    }

    override fun onItemClick(d: ListAdapter?, view: View?, pos: Int) {
        with(target as FvSetADFile){
            val item = listView.getItem(pos)
            if(item!=null)
                DiaUtils.showRadioStrings(listView.downX,ViewUtils.getScreenY(view!!).toFloat(),FvSetADFileItemMenu(item,this,pos),App.getStringRes(R.string.编辑), App.getStringRes(R.string.删除))
        }
    }
}
