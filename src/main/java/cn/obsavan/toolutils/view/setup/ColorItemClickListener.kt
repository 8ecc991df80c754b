/*
 * Turns a choice from a four-entry menu for one color setting into a way of picking the color.
 * Indexes 0 and 1 open a radio list through DiaUtils.showRadioMini, 2 opens
 * DiaUtils.showColorPicker seeded with colorInt, and 3 clears the setting. Any other index does
 * nothing.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import androidx.cardview.widget.CardView
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.DiaUtils
import cn.obsavan.toolutils.ViewUtils

class ColorItemClickListener(
    private val x: Float,
    private val y: Float,
    private val view: View,
    private val colorInt: Int,
    private val colorView: CardView,
    private val onChangeColor: (String) -> Unit
) : (Int) -> Unit {
    
    override fun invoke(idx: Int) {
        when (idx) {
            0 -> {
                val cNs = listOf("底色","底色2", "标题色", "提示色", "正文色", "名称色", "水波纹")
                // The same list goes to the dialog and to the listener, so the index the listener
                // receives picks the entry shown at that position.
                DiaUtils.showRadioMini(x,y, ColorNameSelectListener(colorView, cNs, onChangeColor), *cNs.toTypedArray())
            }
            1 -> {
                val cNs = listOf("红色","黄色", "蓝色", "绿色", "紫色", "青色", "黑色", "白色", "灰色", "棕色")
                // Unlike option 0, this list opens at the on-screen position of view rather than
                // at x, y.
                DiaUtils.showRadioMini(ViewUtils.getScreenX(view),ViewUtils.getScreenY(view), ColorNameListSelectListener(colorView, cNs, onChangeColor), *cNs.toTypedArray())
            }
            2 -> DiaUtils.showColorPicker(colorInt, false, ColorPickerCallback(colorView, onChangeColor))
            3 -> {
                // Clear the color
                colorView.setTag(R.id.TAG, "")
                colorView.visibility = View.GONE
                onChangeColor.invoke("")
            }
        }
    }
}
