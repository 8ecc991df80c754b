/*
 * Implements the click, child-click and long-click interfaces in one class, but each callback
 * casts owner on its own terms. Item clicks depend on kind. Child clicks always expect an
 * ObjectListView, and long clicks always expect an FvExtend. An instance therefore works only for
 * the callbacks whose cast matches its owner. Child clicks edit the ObjectListView's list in place
 * and open dialogs whose callbacks get the row and its position.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import adapter.ListAdapter
import android.view.View
import android.widget.TextView
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.mk._shuju.HuanDeng.MkrHuanDeng
import cn.obsavan.ativitity.BookmarkEditorActivity
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvExtend
import cn.obsavan.toolutils.DiaUtils
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.toolutils.ViewUtils
import com.blankj.utilcode.util.StringUtils
import jian.syntax.ScriptNode

/** Shared listener; [kind] selects which handler runs for the given [owner]. */
class SelectListenerAdapter(private val owner: Any, private val kind: Int) : ListAdapter.OnItemLongClickListener,
    ListAdapter.OnItemClickListener, ListAdapter.OnItemChildClickListener {
    /**
     * The kind picks the owner type: 1 MkrHuanDeng, 2 BookmarkEditorActivity. A mismatched owner
     * throws ClassCastException.
     */
    override fun onItemClick(adapter: ListAdapter, v: View, position: Int) {
        // Any kind other than 1 or 2 ignores the click. For kind 2, the position indexes
        // folderList.list, and a null entry there throws at !!.
        when (kind) {
            1 -> MkrHuanDeng.onItemClick(owner as MkrHuanDeng, adapter, v, position)
            2 -> with(owner as BookmarkEditorActivity) {
                loadFolder(folderList.list[position]!!.id)
            }
        }
    }

    /**
     * Child clicks ignore kind. Moves remove the row and then insert it again, and re() runs only
     * when the list actually changed.
     */
    override fun onItemChildClick(adapter: ListAdapter, v: View, position: Int) {
        with(owner as ObjectListView) {
            val data = list[position] as ListItem2
            when(v.id) {
                // With [A,B,C], down on position 0 removes A to leave [B,C], then inserts it at 1,
                // giving [B,A,C]. Down on the last row does nothing.
                R.id.btnDown -> {
                    if(position < list.size - 1) {
                        list.removeAt(position)
                        list.add(position + 1, data)
                        re()
                    }
                }
                // Up on position 0 does nothing. Up on position 2 of [A,B,C] gives [A,C,B].
                R.id.btnUp -> {
                    if(position >= 1) {
                        list.removeAt(position)
                        list.add(position - 1, data)
                        re()
                    }
                }
                // Nothing is removed here. The confirmation callback receives the position
                // captured at the time of this tap.
                R.id.btnDelete -> {
                    DiaUtils.showTextTwoButtons(null, StringUtils.getString(R.string.删除确认), StringUtils.getString(R.string.确定), StringUtils.getString(
                        R.string.取消), EonEditListViewRemoveCallback(this, position)
                    )
                }
                // A TextView name cell gets an inline edit popup. Any other view gets a text input
                // dialog prefilled with the current key.
                R.id.ttName -> {
                    if(v is TextView) {
                        DiaUtils.showEditPopup(v, EonEditListViewNameCallback(data, this, position))
                    } else {
                        DiaUtils.showInputText("键名称", "", data.name, EonEditListViewValueCallback(data, this, position))
                    }
                }
                // A value that is not a ScriptNode is passed as null, so the dialog opens without
                // a preselection. The dialog uses screen width, type 0 and the view's screen
                // coordinates, and its picks reach the row through the select callback that wraps
                // the obj callback.
                R.id.ttValue -> {
                    val defValue = data.`object`
                    val value = if(defValue is ScriptNode) defValue else null
                    val callback = EonEditListViewObjCallback(data, this, position)
                    JianObjectSelectDialog(context, AppData.screenWidth, editContext!!).show(ViewUtils.getScreenX(v).toFloat(), ViewUtils.getScreenY(v).toFloat(), value, editContext!!.getCurrentData(),0, EonEditListViewSelectCallback(callback))
                }
            }
        }
    }

    /**
     * Long presses go to FvExtend and are always consumed.
     */
    override fun onItemLongClick(adapter: ListAdapter, v: View, position: Int): Boolean {
        FvExtend.onHomeGroupLongClick(owner as FvExtend, adapter, v, position)
        return true
    }
}
