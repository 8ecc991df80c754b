package cn.obsavan.apps.extend.mk._shuju.LieBiao

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils

class TouchListLayout(context: Context) : LinearLayout(context) {
    /**
     * Keeps the listener that was set, besides handing it to the view.
     */
    private var touchListener: View.OnTouchListener? = null
    private var mListViews: MutableList<ListView> = ArrayList()
    init {
        orientation = VERTICAL
        // Children stack vertically below a 5 dp top gap.
        setPadding(0, ViewUtils.dpToPx(5), 0, 0)
    }

    /**
     * The touch listener is stored and passed on; this class defines no click handling of its own.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun setOnTouchListener(l: View.OnTouchListener) {
        touchListener = l
        super.setOnTouchListener(l)
    }

}
