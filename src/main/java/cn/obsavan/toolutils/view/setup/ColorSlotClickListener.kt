/*
 * Handles a two-way choice for a color slot. Index 0 opens DiaUtils.showColorPicker seeded with
 * colorInt and hands the result to ColorPickedCallback, and every other index clears the slot by
 * emptying the tag, hiding colorView and sending "" to onChangeColor.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import androidx.cardview.widget.CardView
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.DiaUtils

class ColorSlotClickListener(
    private val colorInt: Int,
    private val colorView: CardView,
    private val onChangeColor: (String) -> Unit
) : (Int) -> Unit {
    
    override fun invoke(p2: Int) {
        when (p2) {
            // Only 0 opens the picker; 1, -1 or any other value takes the clearing branch.
            0 -> DiaUtils.showColorPicker(colorInt, false, ColorPickedCallback(colorView, onChangeColor))
            else -> {
                // Clear the color
                colorView.setTag(R.id.TAG, "")
                colorView.visibility = View.GONE
                onChangeColor.invoke("")
            }
        }
    }
}
