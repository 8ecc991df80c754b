/*
 * Binds a ListItem2 into a row by treating each key of item.values as a view id name and filling
 * the matching view by its type. Switches and CheckBoxes are checked for a Boolean true. TextViews
 * show a String, optionally parsed as HTML, or hide. ImageViews load a String URL or hide. Toggles
 * with ids switch1 or check report changes through CheckChangeListener.
 */
package cn.obsavan.toolutils.listview

import android.annotation.SuppressLint
import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ImageLoader
import adapter.BaseItemAdapter
import adapter.BaseViewHolder
open class ItemAdapter(itemLayout: Int, data: MutableList<ListItem2>) : BaseItemAdapter<ListItem2, BaseViewHolder>(itemLayout, data) {

    var onItemChecked: ((Boolean, Int) -> Unit)? = null
    var selectedColor: Int = 0
    var unselectedColor: Int = 0
    var htmlEnabled: Boolean = false

    /**
     * 需要绑定点击事件的子控件 id
     */
    var clickIds: IntArray? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun convert(helper: BaseViewHolder?, item: ListItem2?) {
        if (item == null || helper == null) return
        item.values.forEach { (k: String, v: Any) ->
            val v2 = mContext.resources.getIdentifier(k, "id", mContext.packageName)
            val textView: View? = helper.getView<View>(v2)
            when (textView) {
                is Switch -> {
                    // Only the Boolean true checks the toggle; "true" as a String or a null value
                    // leaves it unchecked.
                    textView.isChecked = true == v
                    if (textView.id == R.id.switch1) {
                        textView.setOnCheckedChangeListener(CheckChangeListener(item, this, helper))
                    }
                }
                is CheckBox -> {
                    textView.isChecked = true == v
                    if (textView.id == R.id.check) {
                        textView.setOnCheckedChangeListener(CheckChangeListener(item, this, helper))
                    }
                }
                is TextView -> {
                    if (v is String) {
                        var txt: CharSequence = v
                        textView.visibility = View.VISIBLE
                        if (htmlEnabled) txt = Html.fromHtml(v)
                        textView.text = txt
                        // Colouring applies only to the "name" key. Both colours default to 0, so
                        // it stays off until one of them is set.
                        if(k=="name") {
                            if (selectedColor != unselectedColor) {
                                textView.setTextColor(if (item.selected) selectedColor else unselectedColor)
                            }
                        }
                    } else textView.visibility = View.GONE
                }
                is ImageView -> {
                    // getString returns null for non-String values, so those also hide the image.
                    val url = item.getString(k)
                    if(url==null)textView.visibility = View.GONE
                    else{
                        textView.visibility = View.VISIBLE
                        ImageLoader.loadImage(textView, url)
                    }
                }
                else -> {}
            }

            // Runs inside the loop, once per entry; an item with an empty values map never gets
            // its selected state or click ids applied.
            helper.itemView.isSelected = item.selected // 设置状态
            if (clickIds != null) helper.addOnClickListener(*clickIds!!)
        }
    }
}
