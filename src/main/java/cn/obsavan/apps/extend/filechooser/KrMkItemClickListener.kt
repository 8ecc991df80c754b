/*
 * Handles clicks on a KrMk list row by opening a radio-list menu at the touch x (listView.downX)
 * and the clicked view's screen y. Row 0 offers ExtUtils.tabNames to a TypeMenuHandler. Row 1
 * offers a fixed eight-entry list to an ItemTypeSelector.
 */
package cn.obsavan.apps.extend.filechooser

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
import adapter.ListAdapter
class KrMkItemClickListener : ListAdapter.OnItemClickListener{
    constructor(krMk: KrMk){
        owner = krMk
    }

    /**
     * Set once in the constructor. Both branches dereference owner.mXinxi with !!, so a null
     * mXinxi throws on click.
     */
    var owner :KrMk

    override fun onItemClick(adapter: ListAdapter?, view: View?, i: Int) {
        // Only rows 0 and 1 open a menu. Clicks on other rows do nothing.
        when(i){
            0 -> {
                DiaUtils.showRadioStringList(owner.mXinxi!!.listView.downX, ViewUtils.getScreenY(view!!).toFloat(), ExtUtils.tabNames, TypeMenuHandler(owner,view))
            }
            1 -> {
                //源码
                val strings = Array(8, init = { "" })
                strings[0] = App.getStringRes(R.string.文本)
                strings[1] = App.getStringRes(R.string.读源码)
                strings[2] = App.getStringRes(R.string.取上级源码2)
                strings[3] = App.getStringRes(R.string.读上级地址2)
                strings[4] = "#UOKHTTP"
                strings[5] = "#UJSOUP"
                strings[6] = "#UWEB"
                strings[7] = App.getStringRes(R.string.无)
                // The same list goes to the dialog and, with the row index, to ItemTypeSelector,
                // so both see the entries in one order.
                val items = listOf(*strings)
                DiaUtils.showRadioStringList(owner!!.mXinxi!!.listView.downX, ViewUtils.getScreenY(view!!).toFloat(), items, ItemTypeSelector(owner,i,items))
            }
        }
    }


}
