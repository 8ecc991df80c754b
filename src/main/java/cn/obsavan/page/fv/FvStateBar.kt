/*
 * A view whose height is the status bar's height, or zero in debug mode unless fpSearch is set. It
 * hides itself entirely when full mode is enabled.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData

class FvStateBar : View {

    var fpSearch: Boolean = false

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    init {
        // Read once at construction, so later config changes don't update visibility.
        visibility = if(!AppConfigUtils.enableFullMode) VISIBLE else GONE
    }

    /**
     * The parent's height spec is ignored: debugMode true with fpSearch false gives 0, and any
     * other combination gives AppData.statusBarHeight.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightSize =
            if (AppData.debugMode && !fpSearch) {
                0
            } else {
                AppData.statusBarHeight
            }
        setMeasuredDimension(widthMeasureSpec, heightSize)
    }

    /**
     * Drawing exceptions are printed instead of propagated.
     */
    override fun onDraw(canvas: Canvas) {
        try {
            super.onDraw(canvas)
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    }

    /**
     * Doesn't request layout, so the new height applies at the next measure pass.
     */
    fun setFPSearch(fpSearch: Boolean) {
        this.fpSearch = fpSearch
    }

}
