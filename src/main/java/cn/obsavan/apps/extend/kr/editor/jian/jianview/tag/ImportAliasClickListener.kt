/*
 * Click handler that opens an edit popup for an import's alias, but only after the import has a
 * file url. Otherwise it shows a notice. The edited string goes to ImportAliasCallback.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import cn.obsavan.apps.App
import android.widget.TextView
import cn.obsavan.apps.utils.DiaUtils
import jian.syntax.ImportNode
import jian.syntax.ScriptNode

internal class ImportAliasClickListener(
    private val obj: ScriptNode,
    private val jianCardDataView: JianCardDataView,
    private val textView: TextView
) : (View) -> Unit {

    override fun invoke(it: View) {
        // An empty url means no file has been chosen yet, so the user is told to pick the imported
        // file before changing the alias.
        if ((obj as ImportNode).url.length == 0) {
            App.echo("请先选择引用文件再修改别名！")
        } else {
            // Uses the toolutils DiaUtils by its full name, not the imported apps.utils one.
            cn.obsavan.toolutils.DiaUtils.showEditPopup(textView, ImportAliasCallback(obj, textView))
        }
    }
}
