/*
 * Wraps a Material card view as a scriptable component. String-keyed setPar calls style it
 * (background, stroke, corner radius, shadow), and any other key goes to the parent handler. gFun
 * exposes "添加视图", which adds a View argument as a child. Both addView overloads refuse a second
 * child, so the card holds one child at most. The item-info, click and long-press callbacks do
 * nothing.
 */
package cn.obsavan.apps.extend.e3v

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import cn.obsavan.apps.extend.e3.app.E3Call
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.utils.DimenUtils
import com.google.android.material.card.MaterialCardView
import cn.obsavan.toolutils.ViewUtils
import annotations.ClickMarker

/**
 * 卡片面板 组件
 */
@SuppressLint("ViewConstructor")
class EvCardView(context: Context)
    : MaterialCardView(context), E3V {
    override var ev = EVState()

    override fun v(): View {
        return this
    }

    override val typeName: String
        get() = "卡片面板"

    /**
     * A handled key returns the card itself; an unhandled key returns whatever super.setPar gives
     * back.
     */
    override fun setPar(tag: String, value: Any): Any? {
        when (tag) {
            "背景" -> ul {
                setCardBackgroundColor(toColor(value))
            }
            "边框颜色" -> ul {
                super.setStrokeColor(toColor(value))
            }
            "边框粗细" -> ul {
                // The width value is taken in dp and converted to pixels.
                super.setStrokeWidth(ViewUtils.dpToPx(toInt(value)))
            }
            "圆角" -> ul {
                // Radius and shadow values are dp, converted to float pixels; compat padding makes
                // the card reserve room for its shadow.
                radius = DimenUtils.dp2pxFloat(toInt(value))
                useCompatPadding = true
            }
            "阴影" -> ul {
                cardElevation = DimenUtils.dp2pxFloat(toInt(value))
                useCompatPadding = true
            }
            else -> return super.setPar(tag, value)
        }
        return this
    }

    override fun addView(child: View) {
        ul {
            // The check runs before super.addView, so a second child throws E3Exception(-1) and
            // the first child stays.
            if(childCount >= 1){
                throw E3Exception(-1, "卡片面板仅支持添加一个子视图")
            }
            // The child keeps its own layout params, or the card's default ones if it has none.
            super.addView(child)
        }
    }

    override fun addView(child: View?, width: Int, height: Int) {
        ul {
            if(childCount >= 1){
                throw E3Exception(-1, "卡片面板仅支持添加一个子视图")
            }
            super.addView(child,width,height)
        }

    }

    @Throws(E3Exception::class)
    override fun gFun(
        runData: TaskData,
        fn: E3Call
    ): Any? {
        return when (fn.name) {
            "添加视图" -> {
                // Yields true when the single argument is a View and null otherwise; a second View
                // throws from addView.
                val v: Any? = fn.getSingleArg()
                if(v is View){
                    addView(v)
                    true
                }else{
                    null
                }
            }
            else -> super.gFun(runData, fn)
        }
    }

    override fun setItemInfo(id: Long, parserFilePath: String) {
    }

    override fun onBack(): Boolean {
        // Always reports false for back handling.
        return false
    }

    @ClickMarker
    override fun 点击() {
    }

    @ClickMarker
    override fun 长按() {
    }

}
