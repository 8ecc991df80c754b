/*
 * Implements the 按钮 control as a MaterialButton that is also an E3V, so the view returned by v()
 * is the button itself. FrameworkTag setters change text, hint, size, colour and bold or italic
 * style, each applying the view change inside a ul block, and PropTag overloads with the same
 * names read the values back. Bold and italic live in two fields that upSize combines into one
 * typeface, and the colour string is kept so it can be returned as written.
 */
package cn.obsavan.apps.extend.e3v

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.View
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.toolutils.ColorUtils
import com.google.android.material.button.MaterialButton
import annotations.ClickMarker
import annotations.FrameworkTag
import annotations.ParamName
import annotations.PropTag
/**
 * EV 按钮扩展
 */
@SuppressLint("ViewConstructor")
class EvButton(context: Context) : MaterialButton(context), E3V {
    
	/**
	 * A fresh state object per button satisfies E3V's abstract ev.
	 */
	override var ev = EVState()
	
    // 字体属性
    var bold = false
    var italic = false
    var textcolor = ""

    override fun v(): View = this
	
    override val typeName get(): String {
    	return "按钮";
	}

    override fun setItemInfo(id: Long, parserFilePath: String) {
    }

    /**
     * Only the 标题 tag is handled here: the text is set inside ul and the button itself is
     * returned; every other tag goes to EV's setPar.
     */
    override fun setPar(tag: String, value: Any): Any? {
        if (tag == "标题") {
            ul {
                setText(toStr(value))
            }
            return this
        }
        return super.setPar(tag, value)
    }
	
    // --- 私有辅助 ---
    private fun upSize() {
        // Maps the flags to Typeface style constants: 0 normal, 1 bold, 2 italic, 3 bold-italic;
        // for example bold=true and italic=false gives 1.
        val s = if (bold && italic) 3 else if (bold) 1 else if (italic) 2 else 0
        typeface = Typeface.defaultFromStyle(s)
    }

    /**
    * @key:字体大小
    * @type:Int
    * @text:大小
    * @tip:设置\获取本控件字体大小
    */
    @FrameworkTag
    fun 字体大小(@ParamName(name = "大小") 大小:Int){
        ul {
            setTextSize(大小.toFloat())
        }
    }
    /**
     * textSize is in pixels while setTextSize(float) takes scaled pixels, so with a scale factor
     * of 2, setting 16 reads back as 32.
     */
    @PropTag
    fun 字体大小():Int= textSize.toInt()
    /**
    * @key:字体颜色
    * @type:颜色
    * @text:颜色
    * @tip:本控件字体颜色
    */
	@FrameworkTag
    fun 字体颜色(@ParamName(name = "颜色") 颜色:String){
		ul {
        	textcolor = 颜色;
        	setTextColor(ColorUtils.parseColor(颜色));
		}
    }
	/**
	 * textcolor is written only by the 字体颜色 setter, so this returns an empty string until then.
	 */
	@PropTag
	fun 字体颜色():String{
		return textcolor;
	}
    /**
    * @key:提示
    * @type:文本
    * @text:提示
    * @tip:提示文本。该选项用于设置控件内灰色显示的提示文字。
    */
    @FrameworkTag
    fun 提示(@ParamName(name = "提示") 提示:String){
        ul {
            hint = 提示
        }
    }
    /**
     * hint is nullable; when no hint is set, calling toString on null yields the text "null".
     */
    @PropTag
    fun 提示():String{
        return hint.toString()
    }
    /**
    * @key:文本
    * @type:文本
    * @text:文本
    * @tip:按钮上的文字
    */
    @FrameworkTag
    fun 文本(@ParamName(name = "文本") 文本:String){
        ul {
            setText(文本)
        }
    }
    @PropTag
    fun 文本():String{
        return text.toString()
    }
    /**
    * @key:斜体
    * @type:开关
    * @tip:开启:1
    */
    @FrameworkTag
    fun 斜体(@ParamName(name = "斜体") 斜体:Boolean){
        // The flag is stored before the ul block, so the getter sees it at once; upSize also reads
        // bold, so both styles combine.
        italic = 斜体
        ul {
            upSize()
        }
    }
    @PropTag
    fun 斜体():Boolean = italic
    /**
    * @key:粗体
    * @type:开关
    * @tip:开启:1
    */
    @FrameworkTag
    fun 粗体(@ParamName(name = "粗体") 粗体:Boolean){
        bold = 粗体
        ul {
            upSize()
        }
    }
    @PropTag
    fun 粗体():Boolean = bold

    @ClickMarker
    override fun 点击() {
    }

    @ClickMarker
    override fun 长按() {
    }
}
