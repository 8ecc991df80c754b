/*
 * Supplies callbacks for the code debug page. RunCodeListener, fired from a bottom dialog, runs
 * the page's current text through FvE3DebugView. DebugEditorListener lets the editor pick a
 * function from an FvE3Help panel, while its other requests get a "无" toast or a null or empty
 * result.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.mk.MkListener
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.BottomDialogFragment
import eon.node.ContainerNode
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext

class FvE3Debug {
    /**
     * Reads page.root's text when the dialog triggers it, not when the listener is built, so edits
     * made in between are run.
     */
    class RunCodeListener: (BottomDialogFragment) -> Unit {
        private val view: FvE3DebugView
        private val page: CodeDebugPage
        constructor(view: FvE3DebugView, page: CodeDebugPage) {
            this.view = view
            this.page = page
        }

        override fun invoke(it: BottomDialogFragment) {
            view.runCode(page.root.text.toString())
        }
    }

    class DebugEditorListener(val owner: CodeDebugPage): MkListener {

        /**
         * No source editor or default data is provided, so callers get null here and from
         * getDefaultData.
         */
        override fun getSource(): InputEditor? {
            return null
        }

        override fun showFunSelect(
            x: Float,
            y: Float,
            def: String,
            callback: (String) -> Unit
        ) {
            App.runWithActivity {
                val help = FvE3Help(owner.context)
                Widget.showBottomDialog(help, false, -1, -1) {
                    val title = App.getStringRes(R.string.功能)
                    // Choosing a function first dismisses the bottom dialog, then passes any
                    // non-null code to the editor's callback.
                    help.getCodeListener = { code ->
                        it.dismiss()
                        code?.let { callback.invoke(it) }
                    }
                    help.setName(title)
                    help.listContent.re()
                    help.btnMore.setImageResource(R.mipmap.x)
                    help.onDestroy()
                }
            }
        }

        /**
         * String editing and variable selection are not supported here; both only show the "无"
         * message and never call reply.
         */
        override fun showStringEditView(
            x: Float,
            y: Float,
            def: String,
            reply: (String) -> Unit
        ) {
            App.echo("无")
        }

        override fun getDefaultData(): ContainerNode? {
            return null
        }

        override fun showVarSelect(x: Float, y: Float, reply: (String) -> Unit) {
            App.echo("无")
        }

        // The jian editor is not offered here either: its requests get the same toast.
        override fun createJianContext(): JianEditViewContext = object : JianEditViewContext {
            override fun showInputDialog(x: Float, y: Float, name: String, nullEnabled: Boolean, valueCb: (String) -> Unit) =
                showStringEditView(x, y, name, valueCb)
            override fun askText(s: String, callback: (String) -> Unit) = App.echo("无")
            // A new empty ContainerNode is returned on each call.
            override fun getCurrentData(): ContainerNode = ContainerNode()
            override fun getCode(): String = ""
        }
    }
}
