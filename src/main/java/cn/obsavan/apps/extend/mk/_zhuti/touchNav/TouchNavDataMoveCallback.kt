/*
 * Moves the entry at the row's tagged position one slot within data.datas, then redraws all
 * buttons.
 */
package cn.obsavan.apps.extend.mk._zhuti.touchNav

import android.view.View
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.jusou.R

internal class TouchNavDataMoveCallback(
    private val view: View,
    private val data: TouchNavData,
    private val btns: List<View>
) : (Int) -> Unit {

    // 0 moves the item one place up, 1 moves it one place down
    override fun invoke(it: Int) {
        // The position is read from the view's tag on each call, not fixed when the callback is
        // built.
        val position = view.getTag(R.id.POSITION) as Int
        // Any other choice does nothing.
        when(it){
            0 -> {
                // The first entry can't move up; for example, position 2 is reinserted at 1.
                if(position > 0){
                    val m = data.datas[position] as EONObj
                    data.datas.removeAt(position)
                    data.datas.add(position-1,m)
                    data.refreshButtons()
                }
            }
            1 -> {
                // The bound is btns.size; with 3 buttons, position 2 is last and stays put.
                if(position < btns.size - 1){
                    val m = data.datas[position] as EONObj
                    data.datas.removeAt(position)
                    data.datas.add(position+1,m)
                    data.refreshButtons()
                }
            }
        }
    }

}
