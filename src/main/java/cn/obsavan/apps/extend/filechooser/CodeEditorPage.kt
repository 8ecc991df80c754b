/*
 * Shows a file in an editable code editor and saves it back. On construction it reads the file at
 * fileData.path, picks highlighting from the file suffix and fills the editor. refresh writes the
 * editor's current text to the same path.
 */
package cn.obsavan.apps.extend.filechooser

import cn.obsavan.apps.extend.kr.KR
import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import com.github.ahmadaghazadeh.editor.widget.CodeEditor
import cn.obsavan.utils.UrlHelper
import com.blankj.utilcode.util.FileIOUtils
import com.github.ahmadaghazadeh.editor.processor.language.CssLanguage
import com.github.ahmadaghazadeh.editor.processor.language.HtmlLanguage
import com.github.ahmadaghazadeh.editor.processor.language.JsLanguage

@SuppressLint("ViewConstructor")
class CodeEditorPage(context: Context, override var fileData: KR.FileData) : FrameLayout(context), KR {
    lateinit var root: CodeEditor
    init {
        val suffix = UrlHelper.getFileSuffix(getCurrentPath())

        root = CodeEditor(context)

        // The suffix match ignores case. An unknown suffix such as "txt" gets JS highlighting, the
        // same as "js".
        root.setLanguage(when{
            suffix.equals("js",true)->JsLanguage()
            suffix.equals("html", true)||suffix.equals("htm",true)->HtmlLanguage()
            suffix.equals("css",true)->CssLanguage()
            else->JsLanguage()
        })
        root.setReadOnly(false)
        root.setShowExtendedKeyboard(true)
        root.setText(FileIOUtils.readFile2String(getCurrentPath()), 1)

        addView(root)
    }

    override fun pickFile(x: Float, y: Float, callback: (String) -> Unit) {
        pickFileDefault(x, y, callback)
    }

    override fun refresh() {
        val text = root.text
        // A null editor text is saved as an empty string, so the file is still overwritten.
        FileIOUtils.writeFileFromString(getCurrentPath(),text ?: "")
    }

    override fun getCurrentPath(): String {
        return fileData.path
    }

}
