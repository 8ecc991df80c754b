/*
 * Wraps an Android Switch as an E3V element whose properties are read and written through pairs of
 * same-named methods: the no-argument form, marked @PropTag, returns the current value, and the
 * one-argument form, marked @FrameworkTag, applies a new one. Most setters route their change
 * through ul. The checked setter goes through App.runOnUi, and the bold and italic setters update
 * their flags and rebuild the typeface directly. Script calls arrive at gFun, which handles the
 * two switch commands itself and passes every other name to the E3V default.
 */
package cn.obsavan.apps.extend.e3v

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.Switch
import kotlin.math.roundToInt
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.E3Call
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.toolutils.ColorUtils
import annotations.ClickMarker
import annotations.FrameworkTag
import annotations.ParamName
import annotations.PropTag
@SuppressLint("UseSwitchCompatOrMaterialCode")
class EvSwitchView(context: Context) :Switch(context),E3V {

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

    override fun upViewData(relar: Boolean) {
        super.upViewData(relar)
    }

    override fun dismissDialog() {
        super.dismissDialog()
    }

    override val typeName get(): String = "开关"

    override fun onBack(): Boolean = false

    override fun v(): View = this

    /**
     * Returns textSize converted from pixels to sp and rounded to Int, the same unit the setter takes.
     */
    @PropTag
    fun 字体大小(): Int = (textSize / resources.displayMetrics.scaledDensity).roundToInt()

    /**
     * The value is treated as sp because TextView.setTextSize(float) uses sp; at a scaledDensity
     * of 2, passing 16 stores 32 px, which the getter turns back into 16.
     */
    @FrameworkTag
    fun 字体大小(@ParamName(name = "大小") vl: Int) {
        ul {
            textSize = vl.toFloat()
        }
    }


    /**
     * Holds the last string given to the colour setter, so the getter returns it verbatim, and
     * returns an empty string until that setter has run.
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
    override fun 对齐(vl: String) {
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

    /**
     * A value of 1 also turns on single-line mode and any other value turns it off; setLines then
     * fixes the height at exactly that many lines.
     */
    @FrameworkTag
    fun 最大行数(@ParamName(name = "行数") vl: Int) {
        ul {
            setSingleLine(vl == 1)
            setLines(vl)
        }
    }


    @PropTag
    fun 选中(): Boolean = isChecked

    @FrameworkTag
    fun 选中(@ParamName(name = "选中") vl: Boolean) {
        App.runOnUi {
            isChecked = vl
        }
    }


    /**
     * Bold and italic are kept as two separate flags because upSize needs both to pick the
     * combined style, so setting one never clears the other.
     */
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
        // Picks one of four styles from the two flags; for example, bold true and italic false
        // gives Typeface.BOLD. defaultFromStyle uses the default font family, so this replaces any
        // typeface set earlier.
        val stis = if(bold && italic) Typeface.BOLD_ITALIC else if(bold) Typeface.BOLD else if(italic) Typeface.ITALIC else Typeface.NORMAL
        typeface = Typeface.defaultFromStyle(stis)
    }

    @ClickMarker
    override fun 点击() {
    }

    @ClickMarker
    override fun 长按() {
    }

    /**
     * Without arguments, "开启" turns the switch on, "关闭" turns it off, and both return Unit.
     * With any arguments, both return null and never reach super.gFun.
     */
    @Throws(E3Exception::class)
    override fun gFun(runData: TaskData, fn: E3Call): Any? {
        when (fn.name) {
            "开启", "关闭" -> {
                if (fn.args.size == 0) {
                    选中(fn.name == "开启")
                    return Unit
                }
                return null
            }
        }
        return super.gFun(runData, fn)
    }

}
