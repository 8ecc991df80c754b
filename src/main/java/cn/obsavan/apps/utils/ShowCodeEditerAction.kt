/*
 * Inflates a code editor view and shows it in a dialog positioned at x, y. The width and height
 * are read from the IntRefs when invoked; closing and delivering the text are left to
 * ShowCodeEditerCallback.
 */
package cn.obsavan.apps.utils

import android.view.View
import com.github.ahmadaghazadeh.editor.widget.CodeEditor
import cn.obsavan.jusou.R
import app.tasks.HostContext
import kotlin.jvm.internal.Ref

class ShowCodeEditerAction(private val x: Float, private val y: Float, private val w: Ref.IntRef, private val h: Ref.IntRef, private val callback: (String) -> Unit) :
    (HostContext) -> Unit {
    override fun invoke(it: HostContext) {
        val view = View.inflate(it, R.layout.widget_dia_codeer, null)

        val code = view.findViewById<CodeEditor>(R.id.codeer)

        // The refs are read at invoke time, so changes made to w and h before a later invocation
        // size that dialog.
        Widget.showUDialog(view, x, y, w.element, h.element, ShowCodeEditerCallback(view, callback, code))
    }

}
