package cn.obsavan.toolutils.view.setup

import android.view.View
import androidx.cardview.widget.CardView
import a7.i_2
import cn.obsavan.jusou.R

class ColorPickedCallback(
    private val colorView: CardView,
    private val onChangeColor: (String) -> Unit
) : (Int) -> Unit {
    
    /**
     * The tag and the callback get the same i_2.w string; the card gets the raw int.
     */
    override fun invoke(p2: Int) {
        colorView.visibility = View.VISIBLE
        colorView.setTag(R.id.TAG, i_2.w(p2))
        colorView.setCardBackgroundColor(p2)
        onChangeColor.invoke(i_2.w(p2))
    }
}
