/*
 * A RecyclerView that owns its EdListItem list and an EdListAdapter built over that same list, so
 * changes to list reach the rows once the adapter is notified. Each edit changes list and then
 * notifies, mostly through App.runWithActivity, either for the whole set or for one position. A
 * linear layout manager is installed at construction. A touch listener records where each touch
 * began in downX and downY.
 */
package cn.nr19.u.view.list.list_ed

import cn.obsavan.utils.DimenUtils
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.ILinearLayoutManager

open class EdListView : RecyclerView {
    val list = mutableListOf<EdListItem>()

    /**
     * Declared above init, so the adapter already exists when init hands it to setAdapter.
     */
    var nAdapter: EdListAdapter?=EdListAdapter(list)

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context,attributeSet)

    init {
        overScrollMode = OVER_SCROLL_NEVER
        setAdapter(nAdapter)
        layoutManager=ILinearLayoutManager(context)
        addOnItemTouchListener(
            object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                downY = e.rawY
                // Returning false only observes the touch, so scrolling and clicks behave as
                // usual.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })
    }

    fun addItem(item: EdListItem){
        // The row is added and its insertion notified together on the UI thread, so a layout never
        // finds the list ahead of its notices. Only the new last position is notified.
        App.runWithActivity{
            list.add(item)
            nAdapter?.notifyItemInserted(list.size-1)
        }
    }

    fun clear(){
        list.clear()
        App.runWithActivity{
            nAdapter?.notifyDataSetChanged()
        }
    }

    fun removeItem(i:Int){
        // Out-of-range indexes, including -1, are ignored.
        if(i in list.indices){
            list.removeAt(i)
            re()
        }
    }

    fun getItem(i:Int): EdListItem {
        // There is no bounds check, so an invalid index throws IndexOutOfBoundsException.
        return list[i]
    }

    fun focusEditText(pos:Int){
        // getViewByPosition finds only a bound view. If the row's value view is missing or is not
        // an EditText, nothing happens.
        nAdapter?.getViewByPosition(this, pos, R.id.value).run {
            if (this is EditText){
                DimenUtils.toggleKeyboard(this.context, this, false)
            }
        }
    }

    override fun getAdapter(): EdListAdapter? {
        // Rebuilds the adapter over the same list if nAdapter was set to null.
        if(nAdapter==null) nAdapter= EdListAdapter(list)
        return nAdapter
    }

    fun setItemValue(pos:Int,value:String?){
        // A null value is stored as an empty string. This method notifies directly on the calling
        // thread.
        list[pos].value =value ?: ""
        nAdapter?.notifyItemChanged(pos)
    }

    fun setValueByName(name:String,value: String) {
        list.forEachIndexed { index, edListItem ->
            if (edListItem.name==name){
                edListItem.value=value
                re(index)
                return
            }
        }
    }

    fun getCount(): Int {
        return list.size
    }

    var downX=0f
    var downY = 0f

    fun re(){
        App.runWithActivity{
            nAdapter?.notifyDataSetChanged()
        }
    }

    fun re(position:Int){
        // A position of -1, or one past the end, maps to the last row: with 3 rows, re(5)
        // refreshes position 2. An empty list gives -1, and the method returns.
        val t = if(position==-1 || position>=list.size) list.size-1 else position
        if(t==-1){
            return
        }
        App.runWithActivity{
            nAdapter?.notifyItemChanged(t)
        }
    }

    companion object{
        const val DEFAULT_VALUE=0
    }

    fun setScrollEnabled(b: Boolean) {
        // Scrolling can be switched only on the two custom managers, while nested scrolling
        // follows b in every case.
        if (layoutManager is IGridLayoutManager) {
            val manager = layoutManager as IGridLayoutManager
            manager.scrollEnabled = b
        } else if (layoutManager is ILinearLayoutManager) {
            val manager = layoutManager as ILinearLayoutManager
            manager.scrollEnabled = b
        }

        isNestedScrollingEnabled=b
    }

    fun setList(ls: List<EdListItem>) {
        // Copies the items into the owned list instead of replacing it, so the adapter keeps the
        // same list reference.
        list.clear()
        list.addAll(ls)
        re()
    }

}
