/*
 * Handles a color pick for one row of an EdListView: the color is stored as an RGB hex string in
 * the row's value and the row is redrawn. The int goes into the shared IntRef, and the preview
 * card and its label are recolored.
 */
package cn.obsavan.apps.utils

import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.toolutils.ColorUtils
import kotlin.jvm.internal.Ref

class IconColorCallback(private val listView: EdListView, private val position: Int, private val colorValue: Ref.IntRef, private val bgImg: CardView, private val ttImg: TextView):(Int)->Unit {
    override fun invoke(colorInt: Int) {
        val item=listView.getItem(
            position
        )
        val string=ColorUtils.toRgbHex(colorInt)
        item.value=string
        listView.re(
            position
        )
        colorValue.element = colorInt
        bgImg.setCardBackgroundColor(colorInt)

        // Light colors get R.color.hei text and dark ones R.color.bai, so the label contrasts with
        // the card.
        val colorTid=if(ColorUtils.isLight(colorInt)){
            R.color.hei
        } else {
            R.color.bai
        }
        ttImg.setTextColor(
            App.getColor(colorTid)
        )
    }

}
