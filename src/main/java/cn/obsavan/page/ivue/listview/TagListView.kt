/*
 * Shows ListItem tags as inflated child views wrapped into rows, and tracks which of them are
 * selected. addItem inflates the layout set by loadStyle, fills name, msg and image, and wires the
 * click listeners. setSelected and clearSelection keep mCutSelectItem and each item's isSelected
 * in step, calling recolor to swap text color, background and tint. onMeasure packs children into
 * three parallel row lists that onLayout then reads, so placement depends on the last measure
 * pass.
 */
package cn.obsavan.page.ivue.listview

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
class TagListView : ViewGroup {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    var scroll = false
    private var layoutResId = 0
    var nDrawImageSelectedTind: Boolean = false
    var hideNullView: Boolean = false
    var sign = 0
    var nColorSelected = 0
    var bk_dw_selected_resId = 0
    var bk_dw_notselected_resId = 0
    var nColorNotSelected = 0
    var itemClickListener: ((View, Int, ListItem) -> Unit)? = null
    var itemLongClickListener: ((View, Int, ListItem) -> Unit)? = null
    val mList: MutableList<ListItem> = ArrayList()

    val list: List<ListItem> get() = mList

	val view: View get() = this

    /**
     * 添加Item
     * @param item Item
     */
    fun addItem(item: ListItem) {
        // layoutResId is 0 until loadStyle runs, so loadStyle must come before the first addItem.
        val v = View.inflate(context, layoutResId, null)
        if (!StringUtils.isEmpty(item.name) && v.findViewById<View>(R.id.name) != null) {
            val nv = ViewUtils.findView<TextView>(v, R.id.name)
            nv.text = item.name
            if (item.nameColor != 0) {
                nv.setTextColor(item.nameColor)
            }
        }
        if (!StringUtils.isEmpty(item.msg) && v.findViewById<View>(R.id.msg) != null) {
            val msgV = ViewUtils.findView<TextView>(v, R.id.msg)
            msgV.text = item.msg
        }
        val imgV = v.findViewById<ImageView>(R.id.img)
        if (imgV != null) {
            // A resource image takes precedence; otherwise the img string goes to
            // Widget.loadImage, and an empty string or failed load hides the view only when
            // hideNullView is set, else the inflated visibility stays.
            if (item.imgId != 0) {
                imgV.visibility = View.VISIBLE
                imgV.setImageResource(item.imgId)
            } else if (StringUtils.isEmpty(item.img) || !Widget.loadImage(context, imgV, item.img, false)) {
                if (hideNullView) {
                    imgV.visibility = View.GONE
                }
            }else{
				imgV.visibility = View.VISIBLE
			}
            if (item.imgColor != 0) {
                ViewUtils.setTint(imgV, item.imgColor)
            }
        }
        // Set before mList.add, so the id equals the item's index in list; for example, the third
        // item added gets id 2.
        v.id = list.size
        v.setOnClickListener(TagItemClickListener(this, v, item))
        v.setOnLongClickListener(TagItemLongClickListener(this, v, item))
        item.view = v

        mList.add(item)
		App.runWithActivity {
			addView(v, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
			postInvalidate()
		}
    }
	
	/**
	 * 加入列表
	 */
	fun addItems(ls: List<ListItem>)
	{
		ls.forEach {
			addItem(it)
		}
	}
	
	/**
	 * 清除选择
	 */
	fun clearSelection(){
		// mCutSelectItem >= 0 means one known selection; -1, the starting value, means unknown or
		// multiple, so every item is scanned; -2 means nothing is selected and the call changes
		// nothing.
		if(mCutSelectItem >= 0){
			list.getOrNull(mCutSelectItem)?.isSelected = false
			recolor(mCutSelectItem,false)
		}else if (mCutSelectItem == -1){
			for (i in list.indices){
				if(list[i].isSelected){
					list[i].isSelected = false
					recolor(i,false)
				}
			}
		}
		mCutSelectItem = -2
	}
	
	/**
	 * 清除所有Item
	 */
	fun clearItems(){
		// The list is emptied first, so a stored single selection finds no item and recolor
		// returns at its bounds check.
		mList.clear()
		removeAllViews()
		clearSelection()
	}
	
	fun setSelected(item: ListItem){
		// Matches by id and selects only the first match; with no match the selection is left
		// unchanged.
		list.forEachIndexed { index, listItem ->
			if(listItem.id == item.id){
				setSelected(index)
				return
			}
		}
	}
	
	/**
	 * 设置为选中状态
	 */
	fun setSelected(index: Int){
		// An out-of-range index throws after clearSelection has run, so the old selection is still
		// cleared while mCutSelectItem stays -2.
		try {
			clearSelection()
			list[index].isSelected = true
			mCutSelectItem = index
			recolor(index,true)
		}catch (e: Exception){
			e.printStackTrace()
		}
	}
	
	/**
	 * 选中项目的索引
	 * -1 说明有多个Item被多选
	 */
	var mCutSelectItem = -1
	
	/**
	 * 加载样式
	 */
    fun loadStyle(layoutResId: Int) {
        // Colors and backgrounds come from fixed app resources; only the layout id comes from the
        // caller.
        this.layoutResId = layoutResId
        nColorSelected = App.getColor(R.color.select)
        nColorNotSelected = App.getColor(R.color.text)
        bk_dw_selected_resId = R.drawable.bg_tag_select
        bk_dw_notselected_resId = R.drawable.bg_tag
    }

    fun setTheme(theme: Resources.Theme?) {
        // Reapplies the current style; the theme argument is not read.
        loadStyle(layoutResId)
    }

    /**
     * 重新调节颜色
     * @param i 项目索引
     */
    fun recolor(i: Int, isSelected: Boolean) {
		App.joinArgs("recolor",i,isSelected,AppData.screenWidth,list.size,i)
		// Out-of-range indexes, such as -2 or a stale index after clearItems, return without
		// change.
		if(i < 0 || i > list.size - 1){
			return
		}

        var textColor = if (isSelected) nColorSelected else nColorNotSelected
        var backgroundResId = if (isSelected) bk_dw_selected_resId else bk_dw_notselected_resId
		// view is set by addItem, so recolor expects items that were added through it.
		list[i].view!!.findViewById<TextView>(R.id.name)?.setTextColor(textColor)
		if (backgroundResId != 0) {
			if (list[i].view!!.findViewById<View>(R.id.drbk) != null) {
				list[i].view!!.findViewById<View>(R.id.drbk).setBackgroundResource(backgroundResId)
			}
		}
		// When enabled, the image takes the same tint as the text, and a layout without R.id.img
		// ends the method early.
		if (nDrawImageSelectedTind){
			val img = list[i].view!!.findViewById<View>(R.id.img)?:return
			if(img is ImageView){
				ViewUtils.setTint(img,textColor)
			}
		}
		App.joinArgs("recolor")
    }

    /**
     * rows, rowHeights and rowWidths are parallel lists indexed by row, rebuilt on every onMeasure
     * and read by onLayout.
     */
    private val rows = mutableListOf<MutableList<View>> ()

    private val rowHeights = mutableListOf<Int> ()

    private val rowWidths = mutableListOf<Int> ()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxWidth = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        rowHeights.clear()
        rows.clear()
        rowWidths.clear()

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)

            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            // The cast needs margin params; addItem supplies FrameLayout.LayoutParams, which
            // extend MarginLayoutParams.
            val lp = child.layoutParams as MarginLayoutParams
            val childLayoutWidth = childWidth + lp.leftMargin + lp.rightMargin

            // 找到合适的行或者创建新行
            var rowIndex = -1
            // First fit: a child joins the earliest row with room, so a short tag added late can
            // land on row 0. The test is strict: with width 320, padding 10 on each side and a row
            // at 200, a child of 100 gives 300 < 300, false, so it opens a new row.
            for (j in rowWidths.indices) {
                if (rowWidths[j] + childLayoutWidth < maxWidth - paddingLeft - paddingRight) {
                    rowIndex = j
                    break
                }
            }

            val rowList: MutableList<View>
            // A child wider than the available space always opens its own row, and the width loop
            // below then grows the view to fit it.
            if (rowIndex == -1) {
                rowList = mutableListOf()
                rowList.add(child)
                rows.add(rowList)
                rowWidths.add(0)
                rowHeights.add(0)
                rowIndex = rows.size - 1
            } else {
                rowList = rows[rowIndex]
                rowList.add(child)
            }

            // 更新行宽和行高
            rowWidths[rowIndex] = rowWidths[rowIndex] + childWidth + lp.rightMargin + lp.leftMargin
            rowHeights[rowIndex] = maxOf(rowHeights[rowIndex], childHeight + lp.topMargin + lp.bottomMargin)
        }

        // 确定自身宽度
        if (widthMode != MeasureSpec.EXACTLY) {
            // Without EXACTLY, the width shrinks to the widest row plus the horizontal padding.
            maxWidth = paddingLeft + paddingRight
        }
        for (rowWidth in rowWidths) {
            if (maxWidth < rowWidth + paddingLeft + paddingRight) {
                maxWidth = rowWidth + paddingLeft + paddingRight
            }
        }

        // 确定自身高度
        var height = paddingTop + paddingBottom
        // Height is the vertical padding plus the sum of the row heights, within the height spec.
        for (rowHeight in rowHeights) {
            height += rowHeight
        }

        // Width is set directly, even past an EXACTLY spec, while height goes through resolveSize.
        setMeasuredDimension(maxWidth, resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = paddingLeft
        var top = paddingTop

        // Positions come only from the row lists saved by onMeasure; each row restarts at
        // paddingLeft, and the next row starts rowHeight lower.
        for (i in rows.indices) {
            val rowHeight = rowHeights[i]
            val rowList = rows[i]

            for (j in rowList.indices) {
                val childView = rowList[j]
                val lp = childView.layoutParams as MarginLayoutParams
                val childLeft = left + lp.leftMargin
                val childTop = top + lp.topMargin
                childView.layout(childLeft, childTop, childLeft + childView.measuredWidth, childTop + childView.measuredHeight)
                left += childView.measuredWidth + lp.leftMargin + lp.rightMargin
            }

            top += rowHeight
            left = paddingLeft
        }
    }

    fun setOnItemClickListener(listener: (View, Int, ListItem) -> Unit) {
        itemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: (View, Int, ListItem) -> Unit) {
        itemLongClickListener = listener
    }

    companion object{
        const val INITIAL_STATE = 0
    }
}
