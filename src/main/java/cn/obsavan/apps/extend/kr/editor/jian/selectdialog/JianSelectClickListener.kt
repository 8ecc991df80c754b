/*
 * On click, runs the select view's continue callback, calls re on listCur with its last index,
 * then reloads the items for obj and data.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.view.View
import eon.node.ContainerNode
import jian.syntax.ScriptNode

class JianSelectClickListener(val selectView: JianObjSelectView, val obj: ScriptNode, val data: ContainerNode?) : View.OnClickListener {
    override fun onClick(view: View) {
        // the callback's result does not stop the reload below
        selectView.onClickContinue?.invoke()
        selectView.listCur.run {
            re(list.size-1)
        }
        selectView.loadItems(obj, null, data, false)
    }
}
