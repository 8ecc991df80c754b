/*
 * Wraps an AppCompatTextView as an E3V text element, using the same paired property methods as
 * EvSwitchView: a no-argument @PropTag getter and a one-argument @FrameworkTag setter under one
 * name. Most setters apply their change through ul, while bold and italic update flags and rebuild
 * the typeface through upSize. getPar and setPar add a "标题" alias for the text and pass every
 * other tag to the E3V defaults.
 */
package cn.obsavan.apps.extend.e3v

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.toolutils.ColorUtils
import annotations.ClickMarker
import annotations.FrameworkTag
import annotations.ParamName
import annotations.PropTag
@SuppressLint("ViewConstructor")
class EvTextView(context: Context) :AppCompatTextView(context),E3V {

    override fun onKill() {
        super.onKill()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun setItemInfo(idx: Long, parserFilePath: String) {
    }

    override var ev: EVState = EVState()

    override fun repar() {
        super.repar()
    }

    override fun setEditer2Sel(sel: Boolean) {
        super.setEditer2Sel(sel)
    }

    override fun upViewData(reLoad: Boolean) {
        super.upViewData(reLoad)
    }

    override fun dismissDialog() {
        super.dismissDialog()
    }

    override val typeName get(): String = "文本框"

    override fun onBack(): Boolean = false

    override fun v(): View = this

    /**
     * Returns textSize in sp, rounded to Int, as the setter takes sp.
     */
    @PropTag
    fun 字体大小(): Int = (textSize / resources.displayMetrics.scaledDensity + 0.5f).toInt()

    /**
     * The value is treated as sp, since TextView.setTextSize(float) uses that unit. The getter
     * reverses it: for example, 31 px at scaledDensity 2 gives 15.5, and adding 0.5 then
     * truncating gives 16.
     */
    @FrameworkTag
    fun 字体大小(@ParamName(name = "大小") vl: Int) {
        ul {
            textSize = vl.toFloat()
        }
    }


    /**
     * Stores the raw colour string given to the setter, so the getter returns it unchanged, and
     * returns an empty string before the first set.
     */
    var textcolor = ""

    @PropTag
    fun 字体颜色(): String = textcolor

    @FrameworkTag
    fun 字体颜色(@ParamName(name = "颜色") vl: String) {
        ul {
            textcolor = vl
            setTextColor(ColorUtils.parseColor(vl))
        }
    }

    @FrameworkTag
    override fun 对齐(vl:String) {
        super.对齐(vl)
    }


    @PropTag
    fun 提示(): String = hint?.toString() ?: ""

    @FrameworkTag
    fun 提示(@ParamName(name = "提示") vl: String) {
        ul {
            hint = vl
        }
    }


    @PropTag
    fun 文本(): String = text.toString()

    @FrameworkTag
    fun 文本(@ParamName(name = "文本") vl: String) {
        ul {
            text = vl
        }
    }

    var bold = false

    @PropTag
    fun 粗体(): Boolean = bold

    @FrameworkTag
    fun 粗体(@ParamName(name = "粗体") vl: Boolean) {
        bold = vl
        upSize()
    }


    var italic = false

    @PropTag
    fun 斜体(): Boolean = italic

    @FrameworkTag
    fun 斜体(@ParamName(name = "斜体") vl: Boolean) {
        italic = vl
        upSize()
    }

    @FrameworkTag
    override fun 刷新视图() {
        super.刷新视图()
    }

    private fun upSize() {
        // Combines both flags into one style; for example, bold and italic both true gives
        // Typeface.BOLD_ITALIC. The default family is used, so any other typeface is replaced.
        val stis = if(bold && italic) Typeface.BOLD_ITALIC else if(bold) Typeface.BOLD else if(italic) Typeface.ITALIC else Typeface.NORMAL
        setTypeface(Typeface.defaultFromStyle(stis))
    }

    @ClickMarker
    override fun 点击() {
    }

    @ClickMarker
    override fun 长按() {
    }

    override fun getPar(tag: String) :Any? {
        return when(tag) {
            "标题" -> 文本()
            else -> super.getPar(tag)
        }
    }

    /**
     * Handles "标题" by setting the text from toStr(value) and returns this view; for other tags it
     * returns whatever super.setPar returns.
     */
    override fun setPar(tag: String, value: Any): Any? {
        when(tag) {
            "标题" -> ul { text = toStr(value) }
            else -> return super.setPar(tag,value)
        }
        return this
    }

}
