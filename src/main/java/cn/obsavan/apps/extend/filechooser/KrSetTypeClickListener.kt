/*
 * Long-click listener whose type picks the handling. Type 0 delegates to SetTypeLongClick with
 * listView as ListView and state as Ref.ObjectRef. Any other value treats them as KrDataCard and
 * KrMain and opens pickFileDefault at the touch x and the view's screen y, with a
 * SetTypePickCallback for the row.
 */
package cn.obsavan.apps.extend.filechooser

import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.ViewUtils
import adapter.ListAdapter
import kotlin.jvm.internal.Ref

class KrSetTypeClickListener : ListAdapter.OnItemLongClickListener{
    var type = 0
    /**
     * Declared Any? and cast at each event, so the pair passed must match type.
     */
    var listView: Any?
    var state : Any?


    constructor(list: ViewGroup, s: Any?, types :Int ) {
        listView = list
        type = types
        state = s
    }
    override fun onItemLongClick(adapter: ListAdapter?, view: View?, i: Int): Boolean {
        when(type){
            0 -> SetTypeLongClick.onItemLongClick(listView as ListView, state as Ref.ObjectRef<*>, adapter, view, i)
            else -> {
                val ls = listView as KrDataCard
                val st = state as KrMain
                val defaultValue = KrMain.DEFAULT_VALUE
                val item = ls.listView.list[i]
                st.pickFileDefault(
                    ls!!.listView!!.downX,
                    ViewUtils.getScreenY(view).toFloat(),
                    SetTypePickCallback(item, ls, i)
                )
            }
        }
        // Both branches consume the long click.
        return true
    }

}
