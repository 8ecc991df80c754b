/*
 * Caps a FrameLayout's height. The constructor turns the styled attributes and the display height
 * into one pixel limit, and onMeasure rewrites the incoming height spec so its size never exceeds
 * that limit.
 */
package cn.obsavan.utils

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.WindowManager
import android.widget.FrameLayout
import cn.obsavan.jusou.R
import kotlin.math.min

open class MaxFrameLayout(context: Context?, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var maxHeight = 0f
    var heightRatio = 0.6f

    init {
        val a = context!!.obtainStyledAttributes(attrs, R.styleable.MaxFrameLayout)
        val n = a.indexCount
        for (i in 0 until n) {
            val attr = a.getIndex(i)
            when(attr){
                // 高度占屏幕的比例
                1 -> {
                    heightRatio = a.getFloat(attr,0.6f)
                }
                // 最大高度
                0 -> {
                    maxHeight = a.getDimension(attr,0f)
                }
            }
        }
        a.recycle()

        // With no positive max height, the limit is heightRatio times the display height;
        // otherwise the smaller value wins. On a 2000px display with ratio 0.6, a max of 1500
        // becomes 1200, while a max of 800 stays 800.
        maxHeight = if (maxHeight <= 0f){
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val height = wm.defaultDisplay.height
            heightRatio * height
        } else {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val height = wm.defaultDisplay.height
            min(maxHeight, heightRatio * height)
        }
    }

    @SuppressLint("WrongConstant")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Every mode is clamped the same way and keeps its mode, so an EXACTLY spec of 1500
        // against a 1200 limit measures at exactly 1200.
        val specMode = MeasureSpec.getMode(heightMeasureSpec)
        var specSize = MeasureSpec.getSize(heightMeasureSpec)

        if (specMode == MeasureSpec.EXACTLY){
            if (specSize > maxHeight){
                specSize = maxHeight.toInt()
            }
        }

        if (specMode == MeasureSpec.UNSPECIFIED){
            if (specSize > maxHeight){
                specSize = maxHeight.toInt()
            }
        }

        if (specMode == MeasureSpec.AT_MOST){
            if (specSize > maxHeight){
                specSize = maxHeight.toInt()
            }
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(specSize, specMode))
    }
}
