/*
 * Wires the back button of a code editor dialog so that leaving it delivers the current editor
 * text to the callback.
 */
package cn.obsavan.apps.utils

import android.view.View
import com.github.ahmadaghazadeh.editor.widget.CodeEditor
import cn.obsavan.jusou.R
import cn.obsavan.utils.UDialog

class ShowCodeEditerCallback(private val root: View, private val callback: (String) -> Unit, private val code: CodeEditor) :
    (UDialog.TouchDismissDialog) -> Unit {
    override fun invoke(dialog: UDialog.TouchDismissDialog) {
        root.findViewById<View>(R.id.btnBack).setOnClickListener { view ->
            dialog.dismiss()
            // Back acts as save: the text is read after dismissing, from the editor reference held
            // by this object.
            callback.invoke(code.text)
        }
    }

}
