/*
 * Shows a code editor dialog preloaded with a value and hands the edited text to the callback when
 * the user confirms. Highlighting is picked from a type string: CSS, HTML or plain text. The view
 * is inflated at once, but the dialog is created through App.post, and the editor and buttons are
 * set up in o1 once the dialog exists.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import com.github.ahmadaghazadeh.editor.widget.CodeEditor
import app.tasks.HostContext
import com.github.ahmadaghazadeh.editor.processor.language.CssLanguage
import com.github.ahmadaghazadeh.editor.processor.language.HtmlLanguage
import com.github.ahmadaghazadeh.editor.processor.language.TextLanguage

class ShowCodeEditDialogAction(private val type: String, private val value: String, private val callback: (String) -> Unit) :
    (HostContext) -> Unit {
    override fun invoke(it: HostContext) {
        val view = View.inflate(it, R.layout.widget_coder_dialog, null)
        val o1 = object : (Dialog, Activity) -> Unit {
            override fun invoke(dialog: Dialog, ctx: Activity) {
                val coder = view.findViewById<CodeEditor>(R.id.coder)

                // The type is matched case-insensitively, so "CSS" and "css" both pick CSS; any
                // other type falls back to plain text.
                val language = if (type.equals("css", ignoreCase = true)) {
                    CssLanguage()
                } else if (type.equals("html", ignoreCase = true)) {
                    HtmlLanguage()
                } else {
                    TextLanguage()
                }

                coder.setLanguage(language)
                coder.setShowExtendedKeyboard(true)
                coder.setReadOnly(false)
                coder.setText(value, 0)

                // btn0 confirms and delivers the edited text; btn1 only dismisses, so the callback
                // never fires on cancel.
                view.findViewById<View>(R.id.btn0).setOnClickListener {
                    dialog.dismiss()
                    val text = coder.getText()
                    callback.invoke(text)
                }

                view.findViewById<View>(R.id.btn1).setOnClickListener {
                    dialog.dismiss()
                }
            }
        }
        // Dialog creation is deferred through App.post; o1 is passed along so that its editor and
        // buttons can be wired to the dialog that is created.
        App.post { DiaUtils.newView(view, o1) }
    }

}
