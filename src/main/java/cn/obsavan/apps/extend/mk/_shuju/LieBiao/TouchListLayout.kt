/*
 * Vertical layout holding rows of filter lists. The companion's resetList clears the rows and
 * rebuilds them from text, keeping each row in listViews in the same order as the child views. The
 * touch listener given to the layout is stored in a field and also passed to the view.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils

class TouchListLayout(context: Context) : LinearLayout(context) {
    private var touchListener: View.OnTouchListener? = null
    val listViews: MutableList<ListView> = ArrayList()
    init {
        orientation = VERTICAL
        // Adds 5dp of top padding above the first row.
        setPadding(0, ViewUtils.dpToPx(5), 0, 0)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setOnTouchListener(l: View.OnTouchListener) {
        touchListener = l
        super.setOnTouchListener(l)
    }

    companion object {
        /**
         * Rebuilds the filter rows from the 筛选 text: one row per line, "变量+名称=值+名称=值…" (a
         * name without "=" is its own value). The picked value of each row goes into its variable on
         * the next load; a pick reloads the list.
         */
        fun resetList(layout: TouchListLayout, text: String, onChange: () -> Unit) {
            // Both the children and listViews are cleared so the two stay in step.
            layout.removeAllViews()
            layout.listViews.clear()
            for (line in text.split("\n")) {
                val parts = line.split("+")
                // Lines without a "+" or with a blank variable name give no row; for example,
                // "sort" on its own is skipped.
                if (parts.size < 2 || parts[0].trim().isEmpty()) continue
                val row = ListView(layout.context, null)
                row.TAG = parts[0].trim()
                row.setupAdapter(R.layout.item_layout_screen_tab, 1, true)
                for (option in parts.drop(1)) {
                    // substringAfter's default makes a bare name its own value: "热门=hot" gives
                    // ("热门", "hot") and "全部" gives ("全部", "全部").
                    row.list.add(ListItem(option.substringBefore("="), option.substringAfter("=", option)))
                }
                // Each rebuilt row starts with its first option selected.
                row.curSelect = 0
                row.list.firstOrNull()?.isSelected = true
                row.nAdapter?.setOnItemClickListener { _, _, position ->
                    row.clearSelection()
                    row.curSelect = position
                    row.list[position].isSelected = true
                    row.re(position)
                    onChange()
                }
                layout.listViews.add(row)
                layout.addView(row)
            }
        }
    }
}
