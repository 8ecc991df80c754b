/*
 * Handles the menu index chosen for one card list item, working on the item and on outer.listView
 * at the position captured when the callback was built. Index 0 opens the editor on item.t and
 * writes the edited text back. Index 1 opens a three-field dialog for name, url and msg. Index 2
 * asks for confirmation and then removes the row. Any other index does nothing.
 */
package cn.obsavan.apps.extend.mk.tools

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.MyChooserEditorItem
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R

internal class KrCardFunctionActionCallback(
        private val outer: MkCardFun,
        private val item: ListItem,
        private val position: Int
) : (Int) -> Unit {

    override fun invoke(idx: Int) {
        when (idx) {
            0 -> {
                // The null second argument is passed as is. The lambda runs with the edited result
                // and overwrites item.t; for example, kind 6 with text x gives <js>x</js>.
                outer.listener.edit(item.t, null) { editItem: MyChooserEditorItem ->
                    // kind 5 is wrapped as a quoted string, kind 6 as a js block
                    item.t = when(editItem.kind) {
                        5 -> "'${editItem.text}'"
                        6 -> "<js>${editItem.text}</js>"
                        else -> editItem.text
                    }
                    // The row is redrawn only after t changes, so the new text shows.
                    outer.listView.re(position)
                }
            }
            1 -> {
                // Fields are prefilled from the item, with null shown as empty. The result is
                // applied only when the trimmed name is non-empty; otherwise all three fields stay
                // as they were.
                DiaUtils.inputDialog(
                        App.getStringRes(R.string.创建功能),
                        App.getStringRes(R.string.名称),
                        App.getStringRes(R.string.功能参数),
                        App.getStringRes(R.string.备注注释),
                        item.name ?: "",
                        item.url ?: "",
                        item.msg ?: "",
                        App.getStringRes(R.string.创建),
                        App.getStringRes(R.string.取消),
                        1
                ) { name, url, msg ->
                    if (name.trim().isNotEmpty()) {
                        item.name = name.trim()
                        // Full-width commas become ASCII ones, so "a，b" becomes "a,b". The url is
                        // not trimmed.
                        item.url = url.replace("，", ",")
                        item.msg = msg.trim()
                        outer.listView.re(position)
                    }
                }
            }
            2 -> {
                // Only a result of 0 removes the row; any other value leaves the list unchanged.
                DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)) { confirmed ->
                    if (confirmed == 0) {
                        outer.listView.removeAt(position)
                    }
                }
            }
        }
    }
}
