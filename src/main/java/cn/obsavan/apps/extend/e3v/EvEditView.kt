/*
 * An edit-text view for the E3V framework that exposes its text, hint, font and input mode as
 * pairs of setter and getter methods. Setters apply their view changes inside ul blocks. Bold and
 * italic are kept as two flags that upSize merges into one default typeface style. setPar and
 * getPar send the "标题" tag to the text, send "输入模式" to the input-type mapper, and pass every other
 * tag to the E3V defaults. Color and input type are kept as strings, so their getters return the
 * last string that was set.
 */
package cn.obsavan.apps.extend.e3v

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.toolutils.ColorUtils
import annotations.ClickMarker
import annotations.FrameworkTag
import annotations.ParamName
import annotations.PropTag
@SuppressLint("ViewConstructor")
class EvEditView(context: Context) : AppCompatEditText(context), E3V {
    override var ev = EVState()
    override val typeName: String get() = "编辑框"
    override fun setItemInfo(itemId: Long, parserFilePath: String) {}
    var bold = false
    var italic = false
    var textcolor = ""
    var inputtype = ""

    @FrameworkTag
    override fun 刷新视图() {
        super.刷新视图()
    }

    override fun getPar(tag: String): Any? {
        return if (tag == "标题") text.toString() else super.getPar(tag)
    }

    /**
     * Returns this when it handles the tag; otherwise it returns whatever the super call returns.
     */
    override fun setPar(tag: String, value: Any): Any? {
        if (tag == "标题")
            ul { setText(toStr(value)) }
        else if(tag=="输入模式"){
            输入类型(toStr(value))
        }else
            return super.setPar(tag, value)
        return this
    }

    /* 返回键事件 */
    override fun onBack(): Boolean {
        return false
    }

    override fun v(): View {

        return this
    }
    private fun upSize(){
        ul {
            var bvar=0
            // The style is rebuilt from both flags each time, so turning bold off while italic
            // stays on gives ITALIC, not NORMAL.
            if(bold && italic) bvar= Typeface.BOLD_ITALIC
            else if(bold) bvar= Typeface.BOLD
            else if(italic) bvar= Typeface.ITALIC
            else bvar=Typeface.NORMAL
            var tf = Typeface.defaultFromStyle(bvar);
            typeface=tf
        }
    }
    @FrameworkTag
    override fun 对齐(str:String){
        super.对齐(str)
    }
    @FrameworkTag
    fun 粗体(@ParamName("粗体") new:Boolean){
        bold=new

        upSize()
    }

    @PropTag
    fun 粗体():Boolean{
        return bold
    }
    @FrameworkTag
    fun 斜体(@ParamName("斜体") new:Boolean){
        italic=new
        upSize()
    }

    @PropTag
    fun 斜体():Boolean{
        return italic
    }
    @FrameworkTag
    fun 字体大小(@ParamName("大小") new:Int){
        ul {
            // TextView.setTextSize reads this value as sp, while the textSize getter used by
            // 字体大小() reports pixels.
            textSize=new.toFloat()
        }
    }
    @FrameworkTag
    fun 字体颜色(@ParamName("颜色") new:String){
        ul {
            // The raw string is stored before it is parsed, so 字体颜色() returns this string rather
            // than the parsed color.
            textcolor=new
            this.setTextColor(ColorUtils.parseColor(new))
        }
    }
    @PropTag
    fun 字体颜色():String{
        return textcolor
    }
    @PropTag
    fun 字体大小():Int{
        return textSize.toInt()
    }
    @FrameworkTag
    fun 提示(@ParamName("提示") new:String){
        ul {
            hint=new
        }
    }
    @PropTag
    fun 提示():String{
        return hint.toString()
    }
    @FrameworkTag
    fun 文本(@ParamName("文本") new:String){
        ul {
            setText(new)
            // Puts the cursor at the end of the new text, so typing carries on after it.
            setSelection(new.length)


        }
    }
    @PropTag
    fun 文本():String{
        return text.toString()
    }
    @FrameworkTag
    fun 输入类型(@ParamName("类型") new:String){
        ul {
            // The raw string is stored even when it matches no case, so 输入类型() echoes exactly what
            // was passed in.
            inputtype=new
            // Unmatched strings keep the plain-text class through the else branch; "只读" gives 0
            // (TYPE_NULL), so the view declares no text input type.
            var type=InputType.TYPE_CLASS_TEXT
            new.let {
                type=when(toStr(it)) {

                    "密码"->InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    "密码可见"->InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    "数值","数字"->InputType.TYPE_CLASS_NUMBER
                    "手机号码"->InputType.TYPE_CLASS_PHONE
                    "数字密码"->InputType.TYPE_NUMBER_VARIATION_PASSWORD or InputType.TYPE_CLASS_NUMBER
                    "日期时间"->InputType.TYPE_DATETIME_VARIATION_NORMAL or InputType.TYPE_CLASS_DATETIME
                    "时间"->InputType.TYPE_DATETIME_VARIATION_TIME or InputType.TYPE_CLASS_DATETIME
                    "日期"->InputType.TYPE_DATETIME_VARIATION_DATE or InputType.TYPE_CLASS_DATETIME
                    "只读"->0
                    else ->type
                }
            }
            inputType=type
        }
    }
    @PropTag
    fun 输入类型():String{
        return inputtype
    }

    @ClickMarker
    override fun 点击() {

    }

    @ClickMarker
    override fun 长按() {

    }

}
