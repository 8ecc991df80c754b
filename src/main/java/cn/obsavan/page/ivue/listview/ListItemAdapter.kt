/*
 * Binds each ListItem into a RecyclerView row by looking up optional views by id and skipping any
 * the layout lacks. Adapter-wide settings, made before binding, decide whether views show, how
 * text renders, and the colors, bold type, tint and backgrounds used. item.isSelected drives the
 * selected state of the row, frame, switch and check box. The listener helpers receive this
 * adapter and the holder, and so reach the stored touchListener and checkedListener.
 */
package cn.obsavan.page.ivue.listview

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder

import com.blankj.utilcode.util.Utils

import androidx.core.content.ContextCompat

import adapter.BaseItemAdapter

open class ListItemAdapter (layoutResId:Int, data:List<ListItem>)
    : BaseItemAdapter<ListItem, MyItemBaseViewHolder>(layoutResId,data) {
    /**
     * When true, an item without its own imgColor gets its image tinted with selectedTextColor or
     * normalTextColor.
     */
    var useImageTint = false
    /**
     * View ids registered as child click targets on every bound row.
     */
    var clickIds:IntArray? = null
    var touchListener: ((RecyclerView.ViewHolder) -> Unit)? = null
    /**
     * When true, blank text, a blank img with no imgId, and empty button text hide their views
     * rather than showing them empty.
     */
    var hideEmptyText = false
    var normalTextColor = 0
    var checkedListener: ((Boolean, Int) -> Unit)? = null
    var selectedBackgroundRes = 0
    /**
     * A non-zero value turns on swapping the drbk background between this and
     * selectedBackgroundRes.
     */
    var normalBackgroundRes = 0
    var boldSelectedName = false
    /**
     * Only read when selectedTextColor is non-zero, and then a selected row's msg takes
     * selectedTextColor instead.
     */
    var msgColor = 0
    /**
     * Zero turns off the selected and normal name coloring, and with it the msgColor handling.
     */
    var selectedTextColor = 0

    /**
     * When true, bindText passes text through Html.fromHtml, so markup in item fields is rendered;
     * otherwise the raw string is shown.
     */
    var useHtml=true
    @SuppressLint("UseSwitchCompatOrMaterialCode","ClickableViewAccessibility")
    override fun convert(holder: MyItemBaseViewHolder?, item: ListItem?) {
        if (item == null )return
        if (holder==null)return

        holder.itemView.isSelected = item.isSelected

        bindText(holder.getView<View>(R.id.name), item.name)
        bindText(holder.getView<View>(R.id.info), item.info)
        bindText(holder.getView<View>(R.id.msg), item.msg)
        bindText(holder.getView<View>(R.id.url), item.url)

        clickIds?.let {
           holder.addOnClickListener(*clickIds!!)
        }


        // Name color precedence: item.nameColor wins. Otherwise the selected and normal pair
        // applies only if selectedTextColor is set. For example, with nameColor 0 and
        // selectedTextColor red, a selected row gets a red name.
        if(item.nameColor!=0)
        {  //自定义颜色
            (holder.getView<View>(R.id.name) as? TextView)?.let { ViewUtils.setTextColor(it, item.nameColor) }
        }else if (selectedTextColor!=0){

            val textColor = if (item.isSelected) selectedTextColor else normalTextColor
            (holder.getView<View>(R.id.name) as? TextView)?.let { ViewUtils.setTextColor(it, textColor) }


            if( msgColor!=0 ) {
                (holder.getView<View>(R.id.msg) as? TextView)?.let { ViewUtils.setTextColor(it, if (item.isSelected) selectedTextColor else msgColor) }
            }
        }

        // Unselected rows are reset to DEFAULT because a reused view would otherwise keep the bold
        // type of an earlier selected item.
        if (boldSelectedName) {
            val nameView = holder.getView<View>(R.id.name)
            if (nameView is TextView) {
                nameView.typeface =  if (boldSelectedName && item.isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }
        }

        if (holder.getView<View>(R.id.frame) != null) {
            holder.getView<View>(R.id.frame).isSelected = item.isSelected
        }

        val img = holder.getView<View>(R.id.img) as ImageView?
        if (img != null) {
            // The literal img value "hide" hides the image before any other check.
            if (item.img == "hide") img.visibility = View.GONE
            else{

                // Blank means null, empty or whitespace only. The image hides only when
                // hideEmptyText is set and there is no imgId either.
                if ((hideEmptyText && (null == item.img || item.img.isEmpty() || item.img.replace("\\s".toRegex(), "").replace(" ", "").isEmpty()) && item.imgId == 0))
                {  //img隐藏
                    img.visibility = View.GONE
                } else {

                    // A resource id takes precedence over the img string.
                    if (item.imgId != 0) {
                        img.visibility = View.VISIBLE
                        holder.setImageResource(R.id.img, item.imgId)
                    } else {
                        val textImg: TextView? = holder.getView<View>(R.id.textimg) as TextView?
                        val textImgBack = holder.getView<View>(R.id.textimgBack)
                        // "t:<text>#<color>" shows the text on a colored background instead of an image
                        if (item.img.startsWith("t:") && textImg != null) {
                            // "t:AB#ff0000" gives str "AB#ff0000", bg "AB", then str =
                            // substring(4) = "#ff0000". If no "#" is found, bg is "" and
                            // everything after "t:" is parsed as the color.
                            var str = item.img.substring(2)
                            var bg = StringUtils.substringBeforeFirst(str,"#")?:""
                            str = item.img.substring(bg.length+2)

                            // If the color cannot be parsed, the exception is dropped: the
                            // background stays as it was and the text still shows.
                            try {
                                val color = Color.parseColor(str)
                                if(textImgBack is CardView)textImgBack.setCardBackgroundColor(color)
                                else textImgBack.setBackgroundColor(color)
                            }catch (e:Exception){}

                            textImg.visibility = View.VISIBLE
                            textImg.text = bg
                            img.visibility = View.GONE
                        } else {
                            // Any other img string goes to Widget.loadImage. The text badge is
                            // hidden, and a CardView backing is reset to R.color.bai so a reused
                            // row does not keep an earlier badge color.
                            Widget.loadImage(mContext, img, item.img, true)
                            img.visibility = View.VISIBLE
                            textImg?.visibility = View.GONE
                            if(textImgBack is CardView) textImgBack.setCardBackgroundColor(ContextCompat.getColor(Utils.getApp(), R.color.bai))
                        }
                    }
                    // An item's own imgColor overrides the adapter-wide tint. With neither set, no
                    // tint call is made.
                    if (item.imgColor != 0)  ViewUtils.setTint(img, item.imgColor)
                    else if (useImageTint) ViewUtils.setTint(img, if (item.isSelected) selectedTextColor else normalTextColor)
                }
            }
        }

        // The touch handler is attached to touchButton only when a touchListener is set.
        if (touchListener!=null){
            holder.getView<View>(R.id.touchButton).setOnTouchListener(ItemTouchListener(this, holder, 0))
        }
        //Switch开关
        val switch: Switch? = holder.getView<View>(cn.obsavan.jusou.R.id.switch1) as Switch?
        if (switch != null) {
            // The listener is cleared before isChecked is set, so restoring state on a reused row
            // does not fire the previous listener.
            switch.setOnCheckedChangeListener(null)
            switch.isChecked = item.isSelected
            // Layouts without a name view show the item name as the switch label instead.
            if (holder.getView<View>(R.id.name) == null) {
                switch.text = Html.fromHtml(item.name)
            }
            holder.setOnCheckedChangeListener(cn.obsavan.jusou.R.id.switch1, HolderCheckedChangeListener(this,holder))
        }
        //CheckBox
        if (holder.getView<View>(cn.obsavan.jusou.R.id.check) != null) {
            (holder.getView<View>(cn.obsavan.jusou.R.id.check) as CheckBox).setOnCheckedChangeListener(null)
            (holder.getView<View>(cn.obsavan.jusou.R.id.check) as CheckBox).isChecked = item.isSelected
            (holder.getView<View>(cn.obsavan.jusou.R.id.check) as CheckBox).setOnCheckedChangeListener(ItemCheckedChangeListener(this,holder,0))
        }
        //慨况侧边按钮
        if (holder.getView<View>(R.id.button) != null) {
            // Non-empty button text is shown. An empty one hides the button only under
            // hideEmptyText.
            if (item.button.length>0) {
                holder.getView<View>(R.id.button).visibility = View.VISIBLE
                val button: View = holder.getView<View>(R.id.button)
                val btn = button as? TextView
                btn?.text = item.button
            } else {
                holder.getView<View>(R.id.button).visibility = if (hideEmptyText) View.GONE else View.VISIBLE
            }
            holder.addOnClickListener(R.id.button)
        }

        // If selectedBackgroundRes is 0, a selected row gets setBackgroundResource(0), which
        // removes its background.
        if (normalBackgroundRes!=0 && holder.getView<View>(R.id.drbk)!=null) {
            holder.getView<View>(R.id.drbk).setBackgroundResource(if (item.isSelected) selectedBackgroundRes else normalBackgroundRes)
        }
    }

    /**
     * For blank text under hideEmptyText, hides the view. Otherwise sets the text and makes the
     * view visible again, because a reused view may have been hidden by an earlier bind. Null
     * views and views that are not TextViews are ignored.
     */
    fun bindText(view:View?, text: String) {
        if (view is TextView) {
            if (hideEmptyText && (text.isEmpty() || text.replace("\\s".toRegex(), "").replace(" ", "").isEmpty())) {
                view.visibility = View.GONE
            } else {
                view.text = if(useHtml) Html.fromHtml(text) else text
                view.visibility = View.VISIBLE
            }
        }
    }

}
