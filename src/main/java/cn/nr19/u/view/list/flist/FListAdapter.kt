/*
 * Binds FListItem rows into whichever layout matches each item's type, filling only the views that
 * layout contains. Every view is fetched by id and skipped when absent, so a layout may carry any
 * subset of name, info, msg, url, image, switch, check box and button. The item's selection state
 * drives the row, the frame, the switch and the check box together.
 */
package cn.nr19.u.view.list.flist

import android.annotation.SuppressLint
import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ItemCheckedChangeListener
import cn.obsavan.page.ivue.listview.flist.FListItem
import cn.obsavan.toolutils.ViewUtils
import adapter.MultiTypeListAdapter
import adapter.BaseViewHolder
open class FListAdapter (data:MutableList<FListItem>,vararg var styles: Int) : MultiTypeListAdapter<FListItem, BaseViewHolder>(data) {


    /**
     * Each style is a layout registered with its index as the item type: with styles (a, b), items
     * of type 0 use a and items of type 1 use b.
     */
    init {
        styles.forEachIndexed { index, i ->
            addItemType(index,i)
        }
    }

    /**
     * When true, bindText renders text as HTML. The switch label ignores this flag.
     */
    var useHtml=true

    @SuppressLint("UseSwitchCompatOrMaterialCode", "ClickableViewAccessibility")
    override fun convert(holder: BaseViewHolder?, item: FListItem?) {
        item?:return
        holder?:return


        holder.itemView.isSelected=item.isSelected

        bindText(holder.getView<View?>(R.id.name),item.name)
        bindText(holder.getView<View?>(R.id.info),item.info)
        bindText(holder.getView<View?>(R.id.msg),item.msg)
        bindText(holder.getView<View?>(R.id.url),item.url)

        // A nameColor or imgColor of 0 leaves the view's colour unchanged.
        if(item.nameColor!=0){
            ViewUtils.setViewColor(holder.getView<TextView>(R.id.name), item.nameColor)
        }

        if(holder.getView<View?>(R.id.frame)!=null){
            holder.getView<View?>(R.id.frame).isSelected=item.isSelected
        }

        holder.getView<ImageView?>(R.id.img)?.let { img->
            if(item.img=="hide"){
                img.visibility=View.GONE
                return@let
            }else{
                img.visibility=View.VISIBLE
                // A nonzero imgId wins over the img string; otherwise the string is handed to
                // Widget.loadImage.
                if(item.imgId!=0){
                    holder.setImageResource(R.id.img,item.imgId)
                }else{
                    Widget.loadImage(mContext,img,item.img,true)
                }
                if(item.imgColor!=0){
                    ViewUtils.setViewColor(img, item.imgColor)
                }
            }
        }


        holder.getView<Switch?>(R.id.switch1)?.let { s ->
            s.isChecked = item.isSelected
            // The switch shows the name itself only in layouts without a name view, and it always
            // parses it as HTML.
            if (holder.getView<View?>(R.id.name) == null){
                s.text = Html.fromHtml(item.name)
            }


            holder.setOnCheckedChangeListener(R.id.switch1,ItemCheckedChangeListener(this,holder,1))
        }

        holder.getView<CheckBox?>(R.id.check)?.let { s->
            s.isChecked = item.isSelected
            s.setOnCheckedChangeListener(FListCheckListener(this,holder))
        }

        holder.getView<View?>(R.id.button)?.let {
            if (item.button.isNotEmpty()){
                it.visibility = View.VISIBLE
                holder.setText(R.id.button,item.button)
            } else {
                it.visibility = View.GONE
            }
            // The click listener is registered even when the button is hidden.
            holder.addOnClickListener(R.id.button)
        }


    }

    /**
     * Null views and views that are not TextViews are ignored. A matched view is always made
     * visible, even when its text is empty.
     */
    fun bindText(tv: View?,col:String){
        if(tv is TextView){
            tv.text=if(useHtml) Html.fromHtml(col) else col
            tv.visibility=View.VISIBLE
        }
    }


}
