/*
 * Applies a code editor result to one attribute row, copying its text and kind, then redraws just
 * that row of the host list.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.nr19.u.view.list.list_ed.EdListItem

class ListAttrEditorCallback(
    private val item: EdListItem,
    private val host: ListAttrPanel,
    private val position: Int,
) : (CodeEditResult) -> Unit {
    override fun invoke(result: CodeEditResult) {
        item.value = result.text
        item.valueType = result.kind
        host.mAttr.listView.re(position)
    }
}
