/*
 * Builds a horizontal row of equal-width menu items from ListItems. add keeps each item in list
 * and inflates its view through App.runWithActivity. bindItem fills the image and name, and re
 * re-binds one position after its item changes. A click reports the view and its position to
 * onItemClickListener.
 */
package cn.obsavan.page.ivue

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
class MenuView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        orientation = HORIZONTAL
    }

    val list = arrayListOf<ListItem>()

    /**
     * Must be set before add is called. The layout may contain views with ids img and name, and
     * either one may be missing.
     */
    var layoutInt = R.layout.fv_userdata_menu_item

    fun add(item: ListItem) {
        list.add(item)
        App.runWithActivity {
            val iv = View.inflate(context, layoutInt, null)
            bindItem(iv, item)

            // Captured before addView, so the first item reports index 0. This matches list
            // positions only while children are added solely through add.
            val index = childCount
            iv.setOnClickListener {
                onItemClickListener?.invoke(it, index)
            }
            addView(iv)

            (iv.layoutParams as LayoutParams).weight = 1f
            (iv.layoutParams as LayoutParams).width = 0
        }
    }

    /**
     * pos must be valid for both list and the child views.
     */
    fun re(pos:Int){
        App.runWithActivity {
            val subView = getChildAt(pos)
            val listItem = list[pos]
            bindItem(subView,listItem)
        }
    }

    fun bindItem(view: View, item: ListItem) {
        val ivv = view.findViewById<View?>(R.id.img)
        if (ivv is ImageView) {
            // A nonzero imgId wins. Otherwise img is loaded through Widget.loadImage.
            if (item.imgId != 0) {
                ivv.setImageResource(item.imgId)
            } else {
                Widget.loadImage(ivv.context, ivv, item.img, true)
            }

            if (item.imgColor != 0) {
                ViewUtils.setTint(ivv,item.imgColor)
            }
        }

        val nameV = view.findViewById<View?>(R.id.name)
        if (nameV is TextView) {
            nameV.text = item.name

            if (item.nameColor != 0) {
                nameV.setTextColor(item.nameColor)
            }
        }
    }

    var onItemClickListener: ((View, Int) -> Unit)? = null

}
