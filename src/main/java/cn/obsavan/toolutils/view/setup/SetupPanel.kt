/*
 * Builds a scrolling settings screen: the panel wraps one vertical LinearLayout, and each add
 * method creates one row, adds it to the ViewGroup passed in and returns it so the caller can
 * attach listeners or keep a reference. Values flow back to the caller only through the lambdas
 * handed to the color, seek and tag listeners. Color rows store their color string as the R.id.TAG
 * tag, which showColorPicker reads back. Tag groups store each tag's index the same way, and
 * updateTagSelection compares that index to mark the selected tag.
 */
package cn.obsavan.toolutils.view.setup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import cn.obsavan.toolutils.ColorUtils
import cn.obsavan.apps.extend.e3v.EditClickListener
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.DialogClickListener
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.DiaUtils
import cn.obsavan.toolutils.ViewUtils

open class SetupPanel(context: Context, attributeSet: AttributeSet?): NestedScrollView(context,attributeSet) {
    companion object{
        const val NONE = 0

        @JvmStatic
        fun showColorPicker(cardView: CardView, onChangeColor: (String) -> Unit, view: View) {
            var color = -1
            try {
                val cTag=cardView.getTag(R.id.TAG) as String
                color=Color.parseColor(cTag)
            }catch (e: Exception){

            }

            DiaUtils.showRadioMini(ViewUtils.getScreenX(cardView),ViewUtils.getScreenY(cardView),ColorSlotClickListener(color,cardView,onChangeColor),"选择颜色","不设定")
        }
    }

    /**
     * Column that holds every row; it is the panel's only direct child, since a NestedScrollView
     * hosts just one.
     */
    val rootLayout: LinearLayout

    init {
        // The inner column is a plain LinearLayout; the XML attributes apply to the panel itself.
        rootLayout=LinearLayout(context)
        rootLayout.orientation=LinearLayout.VERTICAL
        addView(rootLayout)

    }

    fun getRoot(): LinearLayout = rootLayout

    /**
     * An empty or unparseable color hides the swatch (GONE) instead of failing. The raw string is
     * still stored as the tag, so "#FF0000" shows a red swatch, while "" leaves it hidden and
     * reaches the picker as "".
     */
    open fun addColorItem(viewGroup: ViewGroup, title:String, color:String, onChangeColor: (String) -> Unit ): View {
        val item=View.inflate(context,R.layout.setup_item_color,null)
        val ssColorView =item.findViewById<CardView>(R.id.color)
        item.findViewById<TextView>(R.id.name).text=title
        var isOk=false
        if (color.isNotEmpty()) {
            try {
                ssColorView.setCardBackgroundColor(Color.parseColor(color))
                ssColorView.visibility=View.VISIBLE
                isOk=true
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
        if (!isOk) {
            ssColorView.visibility=View.GONE
        }

        ssColorView.setTag(R.id.TAG,color)
        item.setOnClickListener(EditClickListener(ssColorView,onChangeColor,5))

        // -1 is MATCH_PARENT width; the row height is a fixed 45dp.
        viewGroup.addView(item,-1,ViewUtils.dpToPx(45))
        return item
    }



    /**
     * Unlike the other builders, this always adds to rootLayout. The cast works because addView
     * with a width and height gives the child LinearLayout.LayoutParams, and the 15dp margins are
     * set on that same object before layout.
     */
    fun addDivider(): View {
        val view = View(context)
        view.setBackgroundResource(R.color.msg)
        rootLayout.addView(view,-1,ViewUtils.dpToPx(1))
        (view.layoutParams as LinearLayout.LayoutParams).let {
            it.topMargin= ViewUtils.dpToPx(15)
            it.bottomMargin=ViewUtils.dpToPx(15)
        }
        return view
    }

    fun addTextItem(viewGroup: ViewGroup, text:String): View {
        val textView=TextView(context)
        textView.setTextColor(ColorUtils.resolveColor(R.color.name))
        textView.gravity=Gravity.CENTER
        textView.text = text
        val outValue = TypedValue()
        // Resolves selectableItemBackground to a resource id, then reads a drawable back through
        // obtainStyledAttributes; the TypedArray is recycled as soon as the drawable is taken.
        textView.context.theme.resolveAttribute(R.attr.selectableItemBackground, outValue, true)
        val attrs = intArrayOf(R.attr.selectableItemBackground)
        val typedArray = textView.context.theme.obtainStyledAttributes(outValue.resourceId, attrs)
        val backgroundDrawable = typedArray.getDrawable(0)
        typedArray.recycle()

        textView.background=backgroundDrawable
        viewGroup.addView(textView,-1,-2)
        textView.typeface=Typeface.defaultFromStyle(Typeface.BOLD)
        return textView
    }

    open fun addClickValueItem(viewGroup: ViewGroup, name:String,value:String) : View{
        val item=View.inflate(context,R.layout.setup_item_clickvalue,null)
        val nametv = item.findViewById<TextView>(R.id.name)
        val valuetv = item.findViewById<TextView>(R.id.value)
        nametv.text=name
        valuetv.text=value
        viewGroup.addView(item,-1,ViewUtils.dpToPx(45))
        return item
    }

    /**
     * onChange receives the new progress and this row's seekValue TextView, so the caller formats
     * the label; value only sets the initial label text.
     */
    open fun addSeekItem(viewGroup: ViewGroup, name: String, value: String, progress: Int, max: Int, onChange: (Int, TextView) -> Unit) : View {
        val item=View.inflate(context,R.layout.setup_item_seek,null)
        val seekBar = item.findViewById<SeekBar>(R.id.seek)
        if (seekBar.progress!=progress || seekBar.max!=max) {
            // max is set before progress because SeekBar clamps progress to the current max. If
            // the inflated max were 100, setting progress 150 first would leave 100; setting max
            // 200 first keeps 150.
            seekBar.max = max
            seekBar.progress=progress
        }

        seekBar.setOnSeekBarChangeListener(SeekChangeListener(onChange,item))
        item.findViewById<TextView>(R.id.seekValue).text=value
        item.findViewById<TextView>(R.id.name).text=name
        viewGroup.addView(item,-1,ViewUtils.dpToPx(45))
        return item
    }

    /**
     * Forwards only user-driven changes, so programmatic progress updates never reach onChange;
     * the label is looked up in the row on every change.
     */
    class SeekChangeListener(
            private val onChange: (Int, TextView) -> Unit,
            private val view: View
    ) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                val valueTv = view.findViewById<TextView>(R.id.seekValue)
                onChange.invoke(progress, valueTv)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    }

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    open fun addSwitchItem(viewGroup: ViewGroup, text:String, checked:Boolean): Switch {
        val switch =Switch(context)
        switch.text=text
        switch.isChecked=checked
        switch.setPadding(ViewUtils.dpToPx(10),0,ViewUtils.dpToPx(10),0)
        switch.textSize=14f
        switch.setTextColor(ColorUtils.resolveColor(R.color.name))
        viewGroup.addView(switch,-1,ViewUtils.dpToPx(45))
        return switch
    }

    fun addSectionTitle(viewGroup: ViewGroup,text:String){
        val tv=TextView(context)
        tv.setTextColor(ColorUtils.resolveColor(R.color.title))
        tv.gravity=Gravity.CENTER_VERTICAL
        tv.text=text
        tv.setPadding(ViewUtils.dpToPx(10),0,0,ViewUtils.dpToPx(10))
        tv.textSize=14f
        tv.typeface=Typeface.defaultFromStyle(Typeface.BOLD)
        viewGroup.addView(tv,-1,-2)
    }

    fun addTagGroup(viewGroup: ViewGroup, onClick: (View, Int) -> Unit, vararg tags: String): LinearLayout {
        val linearLayout =LinearLayout(context)
        tags.forEach{
            val item=View.inflate(context,R.layout.o_tag_mall,null)
            item.findViewById<TextView>(R.id.name).text=it
            // The tag is the group's child count before this item is added, so tags are numbered
            // 0, 1, 2… in argument order.
            item.setTag(R.id.TAG,linearLayout.childCount)
            item.setOnClickListener(DialogClickListener(onClick,item,3))
            // This is the width/height overload: width 0 with weight 1 splits the row evenly, so
            // three tags each get a third.
            linearLayout.addView(item,0,-1)
            val itemPar=item.layoutParams as LinearLayout.LayoutParams
            itemPar.weight=1F
        }
        viewGroup.addView(linearLayout,-1,ViewUtils.dpToPx(45))
        return linearLayout

    }

    /**
     * Expects the LinearLayout returned by addTagGroup. == compares the boxed tag by value, so the
     * child whose index equals checkType gets the selected look and every other child is reset. A
     * checkType that matches no index leaves all of them unselected.
     */
    fun updateTagSelection(item: View,checkType:Int){
        val vgList=(item as ViewGroup).children.iterator()
        for (i in vgList){
            if (i.getTag(R.id.TAG)==checkType){
                i.findViewById<View>(R.id.drbk).setBackgroundResource(R.drawable.bg_tag_select)
                i.findViewById<TextView>(R.id.name).setTextColor(ColorUtils.resolveColor(R.color.select))
            }else{
                i.findViewById<View>(R.id.drbk).setBackgroundResource(R.drawable.bg_tag)
                i.findViewById<TextView>(R.id.name).setTextColor(ColorUtils.resolveColor(R.color.name))

            }
        }
    }
}
