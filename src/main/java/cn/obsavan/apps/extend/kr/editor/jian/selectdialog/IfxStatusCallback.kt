/*
 * Attaches the chosen block to the TextView under the R.id.eobj tag and displays its HTML
 * rendering. This lets the block be read back from the view later.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.text.Html
import android.widget.TextView
import cn.obsavan.jusou.R
import jian.syntax.BlockNode

class IfxStatusCallback(
    private val ttStat: TextView
) : (BlockNode) -> Unit {
    override fun invoke(it: BlockNode) {
        ttStat.setTag(R.id.eobj, it)
        ttStat.text = Html.fromHtml(it.toHtmlStr())
    }
}
