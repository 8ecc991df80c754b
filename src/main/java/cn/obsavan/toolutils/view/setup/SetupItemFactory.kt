/*
 * Builds the rows of a settings screen by inflating layouts and appending them to a shared parent,
 * and restyles tag chips to mark a selected one. The lateinit parent and context must both be
 * assigned before any add method runs, or Kotlin throws UninitializedPropertyAccessException. Seek
 * rows attach a SeekBarProgressListener so that user drags reach the caller's callback along with
 * the row's value label. The companion opens a popup of color choices placed at a view's screen
 * position.
 */
package cn.obsavan.toolutils.view.setup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ColorUtils
import cn.obsavan.toolutils.DiaUtils
import cn.obsavan.toolutils.ViewUtils
import com.blankj.utilcode.util.Utils

open class SetupItemFactory {
    /**
     * This is the container every add method appends to. addDivider casts the new child's layout
     * params to LinearLayout.LayoutParams, so the parent must be a LinearLayout for that method.
     */
    lateinit var parent: ViewGroup

    lateinit var context: Context

    /**
     * Walks the direct children of parent, which must be a ViewGroup, and compares each child's
     * R.id.TAG tag with selectedValue by equals. The match gets the selected background and color,
     * and every other child gets the normal ones; each child needs drbk and name views.
     */
    fun highlightSelectedTag(parent: View, selectedValue: Int) {
        for (i in (parent as ViewGroup).children) {
            if (i.getTag(R.id.TAG) == selectedValue) {
                i.findViewById<View>(R.id.drbk)
                    .setBackgroundResource(R.drawable.bg_tag_select)

                val name = i.findViewById<TextView>(R.id.name)
                name.setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.select))
            } else {
                i.findViewById<View>(R.id.drbk)
                    .setBackgroundResource(R.drawable.bg_tag)
                val name = i.findViewById<TextView>(R.id.name)
                name.setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.name))
            }
        }
    }

    fun addClickValueItem(nametxt: String, value: String): View {
        // The layout is inflated without a root, so the row takes the size given to addView:
        // match-parent width and 45dp height. A full-width colon is appended to the label.
        val item = View.inflate(this.context, R.layout.setup_item_clickvalue, null)
        val name = item.findViewById<TextView>(R.id.name)
        val valueView = item.findViewById<TextView>(R.id.value)
        name.text = "$nametxt："
        valueView.text = value
        parent.addView(item, -1, ViewUtils.dpToPx(45))
        return item
    }

    fun addValueItem(nametxt: String, value: String): View {
        val item = View.inflate(this.context, R.layout.setup_item_clickvalue2, null)
        val name = item.findViewById<TextView>(R.id.name)
        val valueView = item.findViewById<TextView>(R.id.value)
        name.text = nametxt
        valueView.text = value
        // Match-parent width with wrap-content height lets this row grow with its text, and the
        // label is shown unchanged.
        parent.addView(item, -1, -2)
        return item
    }

    /**
     * 生成一个分割线
     */
    fun addDivider(margin: Int = ViewUtils.dpToPx(15)): View {
        val view = View(context)
        view.setBackgroundResource(R.color.xian)
        parent.addView(view, -1, ViewUtils.dpToPx(1))
        // The layout params exist only after addView creates them from the parent. The margin,
        // 15dp by default, is then set above and below the 1dp line.
        val layoutParams = view.layoutParams as LinearLayout.LayoutParams
        layoutParams.topMargin = margin
        layoutParams.bottomMargin = margin
        return view
    }

    fun addSeekItem(
        name: String,
        progressStr: String,
        progress: Int,
        max: Int,
        onProgress: (Int, TextView) -> Unit
    ): View {
        // This overload passes no extra setup callback.
        return addSeekItem(name, progressStr, progress, max, onProgress, null)
    }

    fun addSeekItem(
        nametxt: String,
        progressStr: String,
        progress: Int,
        max: Int,
        onProgress: (Int, TextView) -> Unit,
        onListener: ((SeekBar, TextView) -> Unit)?
    ): View {
        val item = View.inflate(context, R.layout.setup_item_seek, null)
        val seek = item.findViewById<SeekBar>(R.id.seek)
        // max is set before progress because SeekBar clamps progress to the current max. Setting
        // progress 150 first under a max of 100 would leave it at 100.
        if (seek.progress != progress || seek.max != max) {
            seek.max = max
            seek.progress = progress
        }
        // The listener is attached only after the initial progress is set.
        seek.setOnSeekBarChangeListener(SeekBarProgressListener(onProgress, item))
        // progressStr is shown as given and is not derived from progress here.
        item.findViewById<TextView>(R.id.seekValue).text = progressStr
        item.findViewById<TextView>(R.id.name).text = nametxt
        parent.addView(item, -1, ViewUtils.dpToPx(45))
        // onListener runs after the row is in the parent and receives the seek bar and its value
        // label for extra setup.
        if (onListener != null) {
            val seekValue = item.findViewById<TextView>(R.id.seekValue)
            onListener(seek, seekValue)
        }
        return item
    }

    companion object {
        @JvmStatic
        fun showColorPicker(
            colorView: CardView,
            nameView: View,
            onChangeColor: (String) -> Unit,
            certain: View
        ) {
            // This fallback is kept when the tag is null or not a String, or when
            // ColorUtils.parseColor throws, since every such exception is swallowed.
            var colorData = -0x1
            try {
                colorData = ColorUtils.parseColor(colorView.getTag(R.id.TAG) as String)
            } catch (ignored: Exception) {
            }
            // The same screen coordinates place the popup and are also passed on to
            // ColorItemClickListener.
            val x = ViewUtils.getScreenX(certain)
            val y = ViewUtils.getScreenY(certain)
            // Four option labels are offered to choose how the color is picked.
            DiaUtils.showRadioMini(
                x, y,
                ColorItemClickListener(
                    x, y, nameView,
                    colorData, colorView, onChangeColor
                ),
                "建议颜色", "常用颜色", "颜色板", "不设定"
            )
        }
    }
}
