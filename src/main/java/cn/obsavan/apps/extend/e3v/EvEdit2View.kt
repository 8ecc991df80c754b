/*
 * A view that places an inner EditText inside a FloatLabeledEditText and exposes its properties as
 * getter and setter pairs, marked @PropTag and @FrameworkTag, plus string-keyed setPar and getPar.
 * Several setters keep the raw value in a field, and the getter returns that field rather than
 * reading the widget back. Most widget changes run inside ul blocks. Bold and italic are stored as
 * separate flags and merged into one typeface by upSize whenever either one changes.
 */
package cn.obsavan.apps.extend.e3v

import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import android.view.View
import android.widget.EditText

import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.toolutils.ColorUtils
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import annotations.ClickMarker
import annotations.FrameworkTag
import annotations.ParamName
import annotations.PropTag

class EvEdit2View(context: Context?) : FloatLabeledEditText(context, null), E3V {
    /**
     * Holds the exact string last passed to 字体颜色 and stays empty until then.
     */
    var textcolor = ""
    /**
     * Holds the raw label given to 输入类型, not the InputType flags it resolved to.
     */
    var inputtype = ""
    /**
     * Setting one of bold or italic leaves the other as it was, because upSize reads both flags.
     */
    var bold = false
    var italic = false

    override var ev: EVState = EVState()

    val mText: EditText = EditText(context)

    init {
        // Adding mText as a child at construction lets every setter below target it directly.
        addView(mText)
    }

    // Applies the bold/italic flags to the typeface of the inner edit text
    private fun upSize(){
        ul { mText.typeface = Typeface.defaultFromStyle(
            when {
                // For example, with bold and italic both true the result is BOLD_ITALIC, and
                // clearing italic afterwards gives BOLD.
                bold && italic -> Typeface.BOLD_ITALIC
                bold -> Typeface.BOLD
                italic -> Typeface.ITALIC
                else -> Typeface.NORMAL
            }
        ) }
    }

    override fun setItemInfo(itemId: Long, parserFilePath: String) = Unit

    /**
     * Tags handled here return this, while any other tag returns whatever super.setPar returns.
     * "对齐" and "重力" both set gravity through toGravity.
     */
    override fun setPar(tag: String, value: Any): Any? {
        when (tag) {
            "标题" -> ul {
                mText.setText(toStr(value))
            }
            "对齐", "重力" -> ul {
                mText.gravity = toGravity(value)
            }
            else -> return super.setPar(tag, value)
        }
        return this
    }

    override fun getPar(tag: String): Any? {
        // Only "标题" is read from mText, and every other tag is delegated to super.
        return when (tag) {
            "标题" -> mText.text.toString()
            else -> return super.getPar(tag)
        }
    }

    override fun v(): View = this

    override val typeName get(): String {
        return "编辑框2"
    }

    override fun onBack(): Boolean = false

    @FrameworkTag
    override fun 刷新视图() = super.刷新视图()

    @FrameworkTag
    override fun 对齐(value: String) = super.对齐(value)

    @PropTag
    fun 字体大小(): Int {
        return mText.textSize.toInt()
    }

    @FrameworkTag
    fun 字体大小(@ParamName(name = "大小") value: Int) {
        ul{
            mText.textSize = value.toFloat()
        }
    }

    @PropTag
    fun 字体颜色(): String {
        return textcolor
    }

    @FrameworkTag
    fun 字体颜色(@ParamName(name = "颜色") value: String) {
        ul{
            textcolor = value
            mText.setTextColor(ColorUtils.parseColor(value))
        }
    }

    @PropTag
    fun 提示(): String {
        // Reads the hint of this view rather than mText, and the setter writes both so they match.
        return hint.toString()
    }

    @FrameworkTag
    fun 提示(@ParamName(name = "提示") value: String) {
        ul{
            setHint(value)
            mText.hint = value
        }
    }

    @PropTag
    fun 文本(): String {
        return mText.text.toString()
    }

    @FrameworkTag
    fun 文本(@ParamName(name = "文本") value: String) {
        ul{
            mText.setText(value)
            // Moves the cursor to the end of the new text, so "abc" leaves it at index 3.
            mText.setSelection(value.length)
        }
    }

    @ClickMarker
    override fun 点击() {
    }

    @ClickMarker
    override fun 长按() {
    }

    @FrameworkTag
    fun 斜体(@ParamName(name = "斜体") value: Boolean) {
        // The flag is set before upSize runs so that the merged style sees the new value.
        italic = value
        upSize()
    }

    @PropTag
    fun 斜体() : Boolean {
        return italic
    }

    @FrameworkTag
    fun 粗体(@ParamName(name = "粗体") value: Boolean) {
        bold = value
        upSize()
    }

    @PropTag
    fun 粗体(): Boolean {
        return bold
    }

    @PropTag
    fun 输入类型(): String {
        return inputtype
    }

    @FrameworkTag
    fun 输入类型(@ParamName(name = "类型") value: String) {
        ul {
            inputtype = value
            // Any label not listed, including an empty one, falls back to TYPE_CLASS_TEXT. A label
            // such as "数字密码" combines the number class with the password variation.
            mText.inputType = when(toStr(value)) {
                "数值", "数字" -> InputType.TYPE_CLASS_NUMBER
                "日期" -> InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
                "日期时间" -> InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_NORMAL
                "时间" -> InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_TIME
                "手机号码" -> InputType.TYPE_CLASS_PHONE
                "密码" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                "密码可见" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                "只读" -> InputType.TYPE_NULL
                "数字密码" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD

                else -> InputType.TYPE_CLASS_TEXT
            }
        }
    }
}
