/*
 * Wraps a Material checkbox as a scripted view element: @PropTag getters read its state,
 * @FrameworkTag setters change it, and @ClickMarker stubs mark events that scripts can bind. Bold
 * and italic are kept as two flags, and upSize combines them into one typeface whenever either
 * setter runs. The colour string is stored as given. Only "选中状态改变" gets its own listener; any
 * other event falls through to super.addEventListener.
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
import com.google.android.material.checkbox.MaterialCheckBox
import eon.value.BoolValue
import annotations.ClickMarker
import annotations.FrameworkTag
import annotations.ParamName
import annotations.PropTag
@SuppressLint("ViewConstructor")
class EvCheckbox(context: Context) : MaterialCheckBox(context), E3V {
    var bold = false
    var italic = false
    override var ev = EVState()
    var textcolor = ""

    override fun v(): View = this
    override val typeName get(): String = "多选框"
    override fun onBack() = false
    override fun setItemInfo(itemId: Long, parserFilePath: String) {}

    /**
     * The listener starts fn with the new state as a BoolValue and a TaskData holding the view's
     * screen x and y. A later registration replaces it, since setOnCheckedChangeListener keeps a
     * single listener.
     */
    override fun addEventListener(runData: TaskData, fn: E3Function) {
        if (fn.name == "选中状态改变") {
            App.runOnUi {
                setOnCheckedChangeListener { buttonView, isChecked ->
                    val x = ViewUtils.getScreenX(buttonView).toFloat()
                    val y = ViewUtils.getScreenY(buttonView).toFloat()
                    runChildEvent(TaskData(runData, x, y), fn, BoolValue(isChecked))
                }
            }
        } else {
            super.addEventListener(runData, fn)
        }
    }

    // 元素独有属性定义区域
    /**
     * 对齐
     */
    @FrameworkTag
    override fun 对齐(s: String) = super.对齐(s)

    @PropTag
    fun 字体大小() = this.textSize.toInt()

    @FrameworkTag
    fun 字体大小(@ParamName("大小") it: Int) = ul { setTextSize(it.toFloat()) }

    @PropTag
    fun 字体颜色() = textcolor

    @FrameworkTag
    fun 字体颜色(@ParamName("颜色") it: String) = ul {
        // Stored before parsing so that 字体颜色() returns the caller's original string rather than
        // the parsed int colour.
        textcolor = it
        setTextColor(ColorUtils.parseColor(it))
    }

    @PropTag
    fun 提示() = this.hint.toString()

    @FrameworkTag
    fun 提示(@ParamName("提示") it: String) = ul { this.hint = it }

    @PropTag
    fun 文本() = this.text.toString()

    @FrameworkTag
    fun 文本(@ParamName("文本") it: String) = ul { this.text = it }

    @FrameworkTag
    fun 斜体(@ParamName("斜体") it: Boolean) {
        this.italic = it
        upSize()
    }

    @PropTag
    fun 斜体() = this.italic

    /**
     * Builds the style from both flags, so setting bold keeps the italic setting and the reverse;
     * for example bold=true and italic=true gives BOLD_ITALIC.
     */
    private fun upSize(){
        App.runOnUi {
            typeface = when {
                bold && italic -> Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
                bold -> Typeface.defaultFromStyle(Typeface.BOLD)
                italic -> Typeface.defaultFromStyle(Typeface.ITALIC)
                else -> Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }
    }

    @FrameworkTag
    fun 最大行数(@ParamName("行数") it: Int) = ul {
        // A value of 1 turns single-line mode on and any other count turns it off, then setLines
        // fixes the height to that many lines.
        this.isSingleLine = it == 1
        this.setLines(it)
    }

    @ClickMarker
    override fun 点击(){}

    @FrameworkTag
    fun 粗体(@ParamName("粗体") it: Boolean) {
        this.bold = it
        upSize()
    }

    @PropTag
    fun 粗体() = this.bold

    /**
     * When the value actually changes, assigning isChecked also calls any registered
     * checked-change listener, so a scripted change triggers 选中状态改变 too.
     */
    @FrameworkTag
    fun 选中(@ParamName("选中") it: Boolean) = App.runOnUi { isChecked = it }

    @PropTag
    fun 选中() = isChecked

    @ClickMarker
    fun 选中状态改变(@ParamName("是否选中") it: Boolean){}

    @ClickMarker
    override fun 长按(){}

    @FrameworkTag
    override fun 刷新视图() = super.刷新视图()

} // 类
