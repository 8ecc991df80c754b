/*
 * Declares the editor callbacks that MK setup items use to pick functions, variables and strings
 * and to open the code editor. The default methods turn a raw string into a CodeEditResult and
 * pass it to the source InputEditor. Implementers supply the source, the pickers and the editor
 * context.
 */
package cn.obsavan.apps.extend.mk

import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjectSelectDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import eon.node.ContainerNode

interface MkListener {

    fun getSource(): InputEditor?

    fun showFunSelect(x: Float, y: Float, def: String, callback: (String) -> Unit)

    fun showStringEditView(x: Float, y: Float, def: String, callback: (String) -> Unit)

    fun getDefaultData(): ContainerNode?

    /**
     * 进行编写代码时候可以选择变量的处理
     */
    fun showVarSelect(x: Float, y: Float, callback: (String) -> Unit)

    /**
     * The string is classified by its trimmed form. For example, 'abc' gives kind 5 with text abc,
     * and <JS>x</js> (tags matched case-insensitively) gives kind 6 with text x. Anything else
     * gives kind 0 with the text unchanged, and the length check keeps a lone quote in kind 0.
     */
    fun showTextEditor(
        def: String,
        d: ContainerNode? = null,
        callback: (CodeEditResult) -> Unit
    ) {
        val e1 = CodeEditResult()
        var def2 = def
        if (def.trim().length > 1 && def.trim().startsWith("'") && def.trim().endsWith("'")) {
            e1.kind = 5
            def2 = def.trim().substring(1, def.trim().length - 1)
        } else if (def.trim().startsWith("<js>", true) && def.trim().endsWith("</js>", true)) {
            e1.kind = 6
            def2 = def.substring(4, def.length - 5)
        } else {
            e1.kind = 0
        }
        e1.text = def2
        showEditor(e1, d, callback)
    }

    fun showEditor(
        def: CodeEditResult,
        d: ContainerNode? = null,
        callback: (CodeEditResult) -> Unit
    ) {
        // When getSource returns null, no editor opens and the callback is never called.
        getSource()?.attach(def, d, callback)
    }

    fun createObjectSelectDialog(): JianObjectSelectDialog {
        val context = ActivityUtils.getTopActivity()
        val jianState = ScreenUtils.getScreenWidth()
        val ctx = createJianContext()
        return JianObjectSelectDialog(context, jianState, ctx)
    }

    fun createJianContext(): JianEditViewContext


    fun showInput(
        x: Float,
        y: Float,
        callback: (String) -> Unit
    ) = showFunSelect(x, y, "", callback)
}
