/*
 * Shows a list of EON objects in a grid through MenuAdapter. The adapter is built on nList itself,
 * so every change mutates that list in place and then calls re() to refresh on the UI thread.
 * setupGrid must run before either set overload, which do nothing without an adapter. A touch
 * listener records the raw screen coordinates of events without consuming them.
 */
package cn.obsavan.apps.extend.mk._zhuti.menu

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.toolutils.manager.IGridLayoutManager

class QvListView(context: Context, attrs: AttributeSet?): RecyclerView(context,attrs) {

    var nAdapter:MenuAdapter?=null
    var downX:Float=0f
    var downY:Float=0f
    /**
     * Handed to the adapter by reference in setupGrid. Assigning a new list later would leave the
     * adapter on the old one.
     */
    var nList=ArrayList<EONObj>()

    var enableTouchSort = true
    var columnCount=1
    init {
        overScrollMode= OVER_SCROLL_NEVER

        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, event: MotionEvent) {
            }

            // Runs for every event that reaches interception, not only presses, so downX and downY
            // hold the latest seen point. Returning false leaves handling to the children.
            override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                downX = event.rawX
                downY = event.rawY
                return false // 继续分发给子 View
            }
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

    }

    /**
     * Refreshes only the new last position through notifyItemChanged.
     */
    fun add2(eonObj: EONObj){
        nList.add(eonObj)
        re(nList.size-1)
    }
    fun setupGrid(layout: Int, column: Int){
        columnCount=column
        @Suppress("UNCHECKED_CAST")
        nAdapter=MenuAdapter(layout,nList as MutableList<Any>)

        // A column count of 0 or less becomes a single column.
        layoutManager= IGridLayoutManager(context,if(column<=1){1}else column)
        adapter=nAdapter


        this.overScrollMode= OVER_SCROLL_NEVER

        re()

    }

    @SuppressLint("NotifyDataSetChanged")
    fun re(){

        // The refresh is posted through App.runOnUi, so it can be called from any thread.
        App.runOnUi {
            nAdapter?.notifyDataSetChanged()
        }

    }

    fun re(id:Int){
        App.runOnUi {
            nAdapter?.notifyItemChanged(id)
        }
    }

    /**
     * Entries that are neither EONObj nor EonStrObj are dropped. String entries are wrapped with
     * EONObj(value).
     */
    fun set(datas: EONArray) {
        if(nAdapter==null) {
            return
        }
        nList.clear()
        datas.datas.forEach {
            if(it is EONObj){
                nList.add(it)
            }else if(it is EonStrObj){
                nList.add(EONObj(it.value))
            }
        }

        re()

    }
    /**
     * Copies the elements into nList rather than keeping the caller's list.
     */
    fun set(data: List<EONObj>) {
        if(nAdapter==null) {
            return
        }
        nList.clear()
        nList.addAll(data)
        re()

    }

}
