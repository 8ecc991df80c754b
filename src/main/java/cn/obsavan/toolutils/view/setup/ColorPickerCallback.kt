/*
 * Handles a color chosen in the picker opened by ColorItemClickListener. It shows the swatch,
 * paints it with the full int and stores and reports a hex string built inline.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import androidx.cardview.widget.CardView
import cn.obsavan.jusou.R

class ColorPickerCallback(
    private val colorView: CardView,
    private val onChangeColor: (String) -> Unit
) : (Int) -> Unit {
    
    override fun invoke(p2: Int) {
        colorView.visibility = View.VISIBLE
        // Store the color as "#RRGGBB"
        colorView.setTag(R.id.TAG, "#" + Integer.toHexString(p2 and 0xFFFFFF) .padStart(6,'0'))
        colorView.setCardBackgroundColor(p2)
        onChangeColor.invoke("#" + Integer.toHexString(p2 and 0xFFFFFF).padStart(6,'0'))
    }
}
