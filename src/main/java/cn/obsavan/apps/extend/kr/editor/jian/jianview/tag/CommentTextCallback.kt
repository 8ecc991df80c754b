/*
 * Writes each received string into the wrapped node's comment text; the node must be a
 * CommentStat.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import jian.syntax.CommentStat
import jian.syntax.ScriptNode

internal class CommentTextCallback(
    private val obj: ScriptNode
) : (String) -> Unit {

    override fun invoke(it: String) {
        (obj as CommentStat).text = it
    }
}
