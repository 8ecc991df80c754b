/*
 * A list laid out in columns, with the column count taken from the widest item name: each column
 * is that width plus 30dp, and there is at least one column. The adapter is rebuilt only when the
 * count changes, and item clicks reach onItemClickListener as a position.
 */
package cn.obsavan.dkplayer.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.util.AttributeSet
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.dp
import cn.obsavan.toolutils.listview.ListView

class PlayList(context: Context, attrs: AttributeSet?): ListView(context,attrs) {

    val paint: Paint = Paint()
    init {

        // 14sp in pixels from the system scaled density, which includes the user's font scale,
        // plus 0.5.
        paint.textSize = 14F * Resources.getSystem().displayMetrics.scaledDensity + 0.5F

    }

    fun updateColumns(width: Int) {
        var count = 0
        for (item in list) {
            val textwidth : Int = paint.measureText(item.name).toInt()
            if(textwidth > count)count = textwidth
        }
        // Example: if 30.dp is 90 and the widest name measures 200, a width of 1080 gives 1080 /
        // 290 = 3 columns.
        var columns = (width / (30.dp + count)).toInt()
        if(columns == 0) columns = 1
        // An unchanged count skips rebuilding the adapter and rebinding the click listener.
        if(columnCount == columns) return
        setupAdapter(R.layout.dkplayer_tag,columns)
        nAdapter?.setOnItemClickListener { _, _, position ->
            onItemClickListener?.invoke(position)
        }
    }

    var onItemClickListener: ((Int) -> Unit)? = null


    var cutPlayItemPositoin = 0


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The columns are recomputed on every size change, using the items present at that moment.
        updateColumns(w)
    }
}
