/*
 * Binds HomeItemSql rows into grid cells: each cell shows the name, squares the card's parent and
 * shows either a loaded image or a text icon on a colored card. Text icons live in img as "t:"
 * plus the label and a color, read back as the text before the first "#" and the color after it.
 * An item with no img gets such an icon on first bind, saved to the database. The public fields
 * are read on every bind, so changes show once the adapter rebinds.
 */
package cn.obsavan.page.home

import android.content.ContentValues
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import adapter.BaseItemAdapter
import adapter.BaseViewHolder
import org.litepal.LitePal
import cn.obsavan.toolutils.ViewUtils

class HomeItemAdapter(
    layoutId: Int,
    data: MutableList<HomeItemSql>
) : BaseItemAdapter<HomeItemSql, BaseViewHolder>(layoutId, data) {

    var editMode = false
    /**
     * 0 means no override: convert then uses defaultTextColor.
     */
    var textColor = 0
    var defaultTextColor: Int = App.getColor(R.color.name)
    var cardSize = ViewUtils.dpToPx(39)
    var cardRadius = DimenUtils.dp2pxFloat(19.5f)
    /**
     * Applied through TextView.textSize, so it is read as sp.
     */
    var textSize=11

    override fun convert(holder: BaseViewHolder?, obj: HomeItemSql?) {
        val h = holder
        val item = obj ?: return
        if (h != null) {
            h.setText(R.id.name, item.name)
            h.setTextColor(R.id.name, if (textColor==0) defaultTextColor else textColor)
            (h.getView(R.id.name) as TextView).textSize = textSize.toFloat()

            val cv_item_root: CardView = h.getView(R.id.imgback)
            val tv_img_text: TextView = h.getView(R.id.textimg)
            val iv_img: ImageView = h.getView(R.id.img)

            val lp = (cv_item_root.parent as View).layoutParams
            // Cell side is the card size plus 10 dp: with cardSize 39 dp the parent becomes 49 dp
            // square.
            lp.height = cardSize + ViewUtils.dpToPx(10)
            lp.width = lp.height
            (cv_item_root.parent as View).layoutParams = lp
            cv_item_root.radius = cardRadius

            val img=item.img
            // Any non-empty img not starting with "t:" goes to Widget.loadImage, and the card
            // background is set to R.color.touming.
            if (!img.isNullOrEmpty() && !img.startsWith("t:")) {
                Widget.loadImage(mContext, iv_img, item.img, true)
                iv_img.visibility = View.VISIBLE
                tv_img_text?.visibility = View.GONE
                cv_item_root.setCardBackgroundColor(App.getColor(R.color.touming))
            } else {
                if (item.img.isNullOrEmpty()) {
                    // An item with no img gets a text icon built from the first character of its
                    // name ("no" for an empty name) plus DimenUtils.randomColor(). It is written
                    // back to the database so later binds reuse it.
                    item.img="t:"+if (item.name.isEmpty()) "no" else item.name.substring(0,1)
                    item.img+=DimenUtils.randomColor()

                    val newHome = ContentValues()
                    newHome.put("img",item.img)
                    LitePal.update(HomeItemSql::class.java,newHome,item.id)
                }
                // Example: img "t:A#ff0000" gives text "A" and, after the first "#" is
                // re-prefixed, color "#ff0000". A null result falls back to empty text.
                var text=StringUtils.substringBeforeFirst(item.img!!.substring(2),"#")
                if (text==null) text=""

                item.img!!.substring(text.length+2)
                var bg_color=StringUtils.substringAfterFirst(item.img,"#")

                bg_color="#"+bg_color

                cv_item_root.setCardBackgroundColor(cn.obsavan.toolutils.ColorUtils.parseColor(bg_color))

                tv_img_text.visibility = View.VISIBLE
                tv_img_text.text = text
                iv_img.visibility = View.GONE
            }

            // Items with position -1 never get a delete button, even in edit mode.
            if (editMode && item.position != -1) {
                h.getView<View>(R.id.btnDelete).visibility = View.VISIBLE
                h.addOnClickListener(R.id.btnDelete)
            } else {
                h.getView<View>(R.id.btnDelete).visibility = View.GONE
            }
        }
    }

}
