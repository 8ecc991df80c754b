/*
 * Handles a color chosen in the picker opened by ColorSlotClickListener. It shows the swatch,
 * paints it with the picked int and stores and reports the ColorUtils.toRgbHex form of that int.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import androidx.cardview.widget.CardView
import cn.obsavan.toolutils.ColorUtils
import cn.obsavan.jusou.R

class ColorPickedCallback(
    private val colorView: CardView,
    private val onChangeColor: (String) -> Unit
) : (Int) -> Unit {
    
    override fun invoke(p2: Int) {
        colorView.visibility = View.VISIBLE
        // toRgbHex is called twice, once for the tag and once for onChangeColor, with the same
        // argument.
        colorView.setTag(R.id.TAG, ColorUtils.toRgbHex(p2))
        colorView.setCardBackgroundColor(p2)
        onChangeColor.invoke(ColorUtils.toRgbHex(p2))
    }
}
