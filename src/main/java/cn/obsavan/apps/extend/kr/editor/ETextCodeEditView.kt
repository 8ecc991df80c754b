package cn.obsavan.apps.extend.kr.editor

import android.content.Context
import android.util.AttributeSet
import cn.obsavan.apps.extend.mk.MkListener
import com.github.ahmadaghazadeh.editor.widget.CodeEditor

/**
 * The script code editor: the code-editor widget with the listener that supplies the script's
 * variables and functions, and a switch for offering variables while typing.
 */
open class ETextCodeEditView(context: Context, attrs: AttributeSet?) : CodeEditor(context, attrs) {
    var qrListener: MkListener? = null
    var enVar = true
        private set

    val codeText: String get() = text

    fun getTextStr(): String = text

    fun setEnVar(enabled: Boolean) {
        enVar = enabled
    }

    fun visible(show: Boolean) {
        visibility = if (show) VISIBLE else GONE
    }
}
