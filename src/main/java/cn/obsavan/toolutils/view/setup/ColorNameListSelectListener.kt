/*
 * Applies an entry picked from a list of names to a color slot. It shows colorView, stores the
 * name under R.id.TAG, paints the card with ColorUtils.parseColor of that name and reports the
 * same name to onChangeColor.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import androidx.cardview.widget.CardView
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ColorUtils

class ColorNameListSelectListener(
    private val colorView: CardView,
    private val ns: List<String>,
    private val onChangeColor: (String) -> Unit
) : (Int) -> Unit {

    override fun invoke(idx: Int) {
        colorView.visibility = View.VISIBLE
        // idx must be a valid index into ns. An index outside it throws before any view changes.
        colorView.setTag(R.id.TAG, ns[idx])
        colorView.setCardBackgroundColor(ColorUtils.parseColor(ns[idx]))
        onChangeColor.invoke(ns[idx])
    }
}
