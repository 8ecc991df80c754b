/*
 * Exposes a radio button to a script layer through E3V. getPar and setPar handle the "标题" tag
 * themselves and pass other tags to the E3V defaults. The annotated methods come in setter and
 * getter pairs for text, hint, color, size, style and checked state. The bold and italic fields
 * are shared state that upSize merges into one typeface. addEventListener links "选中状态改变" to the
 * button's checked-change listener, which calls the script function with the button's screen
 * position and the new state.
 */
package cn.obsavan.apps.extend.e3v

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.E3Function
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.toolutils.ColorUtils
import cn.obsavan.toolutils.ViewUtils
import eon.value.BoolValue
import widget.BaseRadioButton
import annotations.ClickMarker
import annotations.FrameworkTag
import annotations.ParamName
import annotations.PropTag

@SuppressLint("ViewConstructor")
class EvRadioButton(context: Context) : BaseRadioButton(context), E3V {

    override val typeName = "单选框"

    override var ev = EVState()

    override fun setItemInfo(id: Long, parserFilePath: String) {

    }

    override fun onBack(): Boolean {
        return false
    }

    override fun v(): View {
        return this
    }

    override fun getPar(tag: String): Any? {
        // Reading "标题" gives the current text, the same value as 文本(); other tags go to the E3V
        // default.
        return if (tag == "标题") text.toString() else super<E3V>.getPar(tag)
    }

    override fun setPar(tag: String, value: Any): Any? {
        when (tag) {
            "标题" -> {
                ul {
                    text = toStr(value)
                }
                // A handled tag returns the view itself and never reaches the E3V default below.
                return this
            }
        }
        return super<E3V>.setPar(tag, value)
    }

    @FrameworkTag
    fun 文本(@ParamName("文本")arg:String) {
        ul {
            text = arg
        }
    }

    @PropTag
    fun 文本():String {
        return text.toString()
    }

    @FrameworkTag
    fun 提示(@ParamName("提示")arg:String) {
        ul {
            hint = arg
        }
    }

    @PropTag
    fun 提示():String {
        return hint.toString()
    }

    /**
     * Keeps the color string exactly as it was given, because the getter returns this string
     * instead of reading the color back from the view; it is "" until a color is set.
     */
    var textcolor = ""
    @FrameworkTag
    fun 字体颜色(@ParamName("颜色")arg:String) {
        ul {
            textcolor = arg
            setTextColor(ColorUtils.parseColor(arg))
        }
    }

    @PropTag
    fun 字体颜色():String {
        return textcolor
    }

    @FrameworkTag
    fun 字体大小(@ParamName("大小")arg:Int) {
        ul {
            textSize = arg.toFloat()
        }
    }

    @PropTag
    fun 字体大小():Int {
        // Setting textSize takes sp, but reading it gives pixels, so the pixel size is
        // converted back to sp before it is returned.
        return Math.round(textSize / resources.displayMetrics.scaledDensity)
    }

    /**
     * Each flag is stored on its own so that either setter can rebuild the typeface without losing
     * the other; for example 粗体(true) then 斜体(true) gives BOLD_ITALIC.
     */
    var bold = false

    var italic = false

    // Applies the bold and italic flags as the typeface style
    private fun upSize() {
        typeface = Typeface.defaultFromStyle(
            if (bold && italic) Typeface.BOLD_ITALIC
            else if (bold) Typeface.BOLD
            else if (italic) Typeface.ITALIC
            else Typeface.NORMAL
        )
    }

    @FrameworkTag
    fun 粗体(@ParamName("粗体")arg:Boolean) {
        bold = arg
        upSize()
    }

    @PropTag
    fun 粗体():Boolean {
        return bold
    }

    @FrameworkTag
    fun 斜体(@ParamName("斜体")arg:Boolean) {
        italic = arg
        upSize()
    }
    @PropTag
    fun 斜体():Boolean {
        return italic
    }

    @FrameworkTag
    fun 最大行数(@ParamName("行数")arg:Int) {
        ul {
            // With arg 1 the button is single-line; any other count turns single-line off, and
            // setLines then sets the height to exactly that many lines.
            setSingleLine(arg == 1)
            setLines(arg)
        }
    }


    @ClickMarker
    override fun 点击() {

    }

    @ClickMarker
    override fun 长按() {

    }

    override fun addEventListener(runData: TaskData, fn: E3Function) {
        when (fn.name) {
            "选中状态改变" -> {
                App.runOnFixedThread {
                    // A view holds only one checked-change listener, so registering again replaces
                    // the earlier handler.
                    setOnCheckedChangeListener { buttonView, isChecked ->
                        runChildEvent(
                            TaskData(runData, ViewUtils.getScreenX(buttonView).toFloat(), ViewUtils.getScreenY(buttonView).toFloat()),
                            fn,
                            BoolValue(isChecked)
                        )
                    }
                }
            }
            else -> {
                // Other event names use the E3V default handling.
                super<E3V>.addEventListener(runData, fn)
            }
        }
    }

    @ClickMarker
    fun 选中状态改变(@ParamName("是否选中")arg: Boolean) {

    }

    @FrameworkTag
    fun 选中(@ParamName("选中")arg: Boolean) {
        App.runOnFixedThread {
            // Setting isChecked also fires any listener added by addEventListener, but only when
            // the state really changes.
            isChecked = arg
        }
    }

    @PropTag
    fun 选中(): Boolean {
        return isChecked
    }
}
