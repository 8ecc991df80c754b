/*
 * Sends a list's long clicks and clicks to handlers chosen by kind, casting the untyped target and
 * owner to whatever that branch expects. For long clicks, kind 2 goes to an extension view and
 * every other kind to the history item menu. Item clicks, for every kind, treat target as an
 * optional item callback fed from the owner's list.
 */
package cn.obsavan.apps.extend.filechooser

import android.content.Context
import android.view.View

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.page.fv.FvExtend
import cn.obsavan.page.fv.FvHistory
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.theme.def.search.FpSoADataTipsView
import cn.obsavan.toolutils.ViewUtils

import adapter.ListAdapter

class KrSetTypeListener(
    val target:Any?,
    val owner:Any?,
    val kind:Int):
    ListAdapter.OnItemClickListener,
    ListAdapter.OnItemLongClickListener {

    override fun onItemLongClick(adapter:ListAdapter,view:View,position:Int):Boolean{
        when(kind){
            2->{
                target as FvExtend
                owner as ListView
                // The menu is placed at the owner's downX and the row's screen Y.
                target.onLongClick(owner.downX,ViewUtils.getScreenY(view),owner,position)
                // Both branches return false whatever the handler did.
                return false
            }
            else->{
                FvHistory.showItemMenu(target as FvHistory,owner as Context,adapter,view,position)
                return false
            }
        }
    }

    override fun onItemClick(adapter:ListAdapter,view:View,position:Int){
        when(kind){
         else -> {
                // Only the Function2 class is checked here, so a non-function target throws at
                // once, while a function with other parameter types fails only when invoked.
                @Suppress("UNCHECKED_CAST")
                val callback = target as ((ListItem, Int) -> Unit)?
                owner as FpSoADataTipsView
                // A null target makes the click a no-op, though the owner cast above has already
                // run.
                if(callback != null){
                    // The row is read from the owner's own list view, so a null item there skips
                    // the callback.
                    val item = owner.listView.getItem(position)
                    if(item != null){
                        callback.invoke(item,position)
                    }
                }
         }
        }
    }
}
