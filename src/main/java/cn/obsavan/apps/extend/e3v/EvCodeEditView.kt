/*
 * Wraps a code editor widget as a scripted view element that starts editable, with a plain
 * CodeLanguage and the extended keyboard shown. Scripts read the text through the @PropTag getter
 * and replace it through the @FrameworkTag setter. Click and long-press are marker stubs.
 */
package cn.obsavan.apps.extend.e3v

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.github.ahmadaghazadeh.editor.widget.CodeEditor
import cn.obsavan.apps.extend.e3v.ev.EVState
import com.github.ahmadaghazadeh.editor.processor.language.CodeLanguage
import annotations.ClickMarker
import annotations.FrameworkTag
import annotations.ParamName
import annotations.PropTag
@SuppressLint("ViewConstructor")
class EvCodeEditView(context: Context) : CodeEditor(context), E3V {
    override var ev = EVState()

    init {
        setLanguage(CodeLanguage())
        setReadOnly(false)
        setShowExtendedKeyboard(true)
    }

    override fun v(): View = this
    override val typeName get(): String = "代码编辑框"
    override fun onBack() = false
    override fun setItemInfo(itemId: Long, parserFilePath: String) {}

    // 元素独有属性定义区域

    @FrameworkTag
    override fun 对齐(s: String) = super.对齐(s)

    @PropTag
    fun 文本() = this.text.toString()

    /**
     * The argument goes through toStr before it is passed to the editor's setText along with the
     * fixed argument 1.
     */
    @FrameworkTag
    fun 文本(@ParamName("文本") it: String) = ul { this.setText(toStr(it), 1) }

    @ClickMarker
    override fun 点击(){}

    @ClickMarker
    override fun 长按(){}

    @FrameworkTag
    override fun 刷新视图() = super.刷新视图()

} // 类
