/*
 * Wires the UA picker dialog once it exists. A tap on an entry opens a three-option menu handled
 * by UaSetupItemMenu, a long press picks the entry at once, and the exit button closes the dialog.
 * The dialog arrives as Any, so each close checks for a DialogFragment or a Dialog, and any other
 * type stays open. Picking an entry ends with callback receiving its msg, or an empty string for
 * position 0.
 */
package cn.obsavan.apps.utils

import android.app.Dialog
import android.view.View
import cn.obsavan.toolutils.ViewUtils
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import adapter.ListAdapter.OnItemClickListener
import adapter.ListAdapter.OnItemLongClickListener
import adapter.ListAdapter
internal class UaSetupExitBinder(
    private val lv: ListView,
    private val view: View,
    private val callback: (String) -> Unit
) : (Any) -> Unit {

    override fun invoke(dia: Any) {
        lv.nAdapter?.onItemClickListener = OnItemClickListener { adapter, itemView, position ->
            onItemClick(lv, dia, callback, adapter, itemView, position)
        }
        lv.nAdapter?.onItemLongClickListener = OnItemLongClickListener { adapter, itemView, position ->
            onItemLongClick(lv, dia, callback, adapter, itemView, position)
        }
        view.findViewById<View>(R.id.btnExit).setOnClickListener { onExitClick(dia, it) }
    }

    companion object {

        private fun onItemClick(
            lv: ListView,
            dia: Any,
            callback: (String) -> Unit,
            adapter: ListAdapter,
            view: View,
            position: Int
        ) {
            val ts = lv.getItem(position) ?: return
            // The menu is placed at the list's last touch X and the tapped row's screen Y; its
            // options map to indexes 0, 1 and 2 in the order listed.
            DiaUtils.showRadioStrings(
                lv.downX,
                ViewUtils.getScreenY(view),
                UaSetupItemMenu(position, ts, dia, callback, lv),
                App.getStringRes(R.string.编辑),
                App.getStringRes(R.string.选择),
                App.getStringRes(R.string.删除)
            )
        }

        // Picks the entry directly; the default entry at position 0 yields an empty value
        private fun onItemLongClick(
            lv: ListView,
            dia: Any,
            callback: (String) -> Unit,
            adapter: ListAdapter,
            view: View,
            position: Int
        ): Boolean {
            val item = lv.getItem(position) ?: return false
            if (dia is androidx.fragment.app.DialogFragment) {
                dia.dismiss()
            } else if (dia is Dialog) {
                dia.dismiss()
            }
            // Returning true consumes the long press; a position without an item returns false and
            // leaves the dialog open.
            callback(if (position == 0) "" else item.msg)
            return true
        }

        private fun onExitClick(dia: Any, view: View) {
            if (dia is androidx.fragment.app.DialogFragment) {
                dia.dismiss()
            } else if (dia is Dialog) {
                dia.dismiss()
            }
        }
    }
}

// Handles the item menu: 0 = edit, 1 = select, 2 = delete
internal class UaSetupItemMenu(
    private val position: Int,
    private val item: ListItem,
    private val dialog: Any,
    private val callback: (String) -> Unit,
    private val lv: ListView
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        // Index 1 closes the dialog and reports the value, and index 2 asks for confirmation
        // before UaSetupDeleteCallback deletes; any index other than 0, 1 or 2 returns without
        // effect.
        if (i != 0) {
            if (i == 1) {
                val dia = dialog
                if (dia is androidx.fragment.app.DialogFragment) {
                    dia.dismiss()
                } else if (dia is Dialog) {
                    dia.dismiss()
                }
                if (position == 0) {
                    callback("")
                } else {
                    callback(item.msg)
                }
                return
            }
            if (i != 2) {
                return
            }
            // At position 0 a delete falls through to the notice below instead of the
            // confirmation.
            if (position != 0) {
                val msg = App.getStringRes(R.string.删除确认)
                val onResult = UaSetupDeleteCallback(item, lv, position)
                val ok = App.getStringRes(R.string.确定)
                val cancel = App.getStringRes(R.string.取消)
                DiaUtils.showTextDialog(null, msg, ok, cancel, onResult)
                return
            }
        } else if (position != 0) {
            DiaUtils.showInputListener(
                App.getStringRes(R.string.编辑),
                App.getStringRes(R.string.标题),
                App.getStringRes(R.string.标识UA),
                item.name,
                item.msg,
                App.getStringRes(R.string.确定),
                App.getStringRes(R.string.取消),
                UaSetupEditCallback(item, lv)
            )
            return
        }
        // The default entry at position 0 cannot be edited or deleted
        DiaUtils.showText(App.getStringRes(R.string.默认项目不可编辑))
    }
}
