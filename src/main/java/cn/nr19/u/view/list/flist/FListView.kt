/*
 * A RecyclerView around a mutable FListItem list whose FListAdapter is assigned from outside as
 * nAdapter. addItem only appends, and the new row shows only after re() posts a full refresh on
 * the UI thread. clear, removeItem and re dereference nAdapter with !!, so it must be set first or
 * they throw. FListTouchListener writes downX and nDownPositionY.
 */
package cn.nr19.u.view.list.flist

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.listview.flist.FListItem

open class FListView(context: Context,attrs: AttributeSet?) : RecyclerView(context,attrs) {

    var list=ArrayList<FListItem>()

    var downX=0f
    var nDownPositionY = 0f
    var enableTouchSort = true

    var nAdapter: FListAdapter?=null

    fun addItem(item: FListItem){
        list.add(item)
    }

    fun clear(){
        list.clear()
        App.runWithActivity{
            nAdapter!!.notifyDataSetChanged()
        }
    }

    fun removeItem(i:Int){
        // Indexes past the end, and -1, are ignored.
        if(list.size>i && i != -1){
            list.removeAt(i)
            re()
        }
    }

    fun getItem(i:Int): ListItem? {
        return if(i>-1 && i < list.size) list[i] else null
    }


    fun re(){
        App.runOnUi{
            nAdapter!!.notifyDataSetChanged()
        }
    }
}
