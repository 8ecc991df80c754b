/*
 * Wires up a key/value editing dialog that already exists. The list rows mirror the entries of
 * obj, using the row name as the key and msg as the value, and each add, edit or delete changes
 * both the row and obj. The dialog may be a plain Dialog or a SheetDialogFragment, so dismissing
 * it and reacting to its close both branch on its runtime type. On close, obj is serialized into
 * item.value and row position of the owning card is redrawn.
 */
package cn.obsavan.apps.extend.filechooser

import adapter.ListAdapter
import android.app.Dialog
import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import app.insets.SheetDialogFragment

/**
 * 键值编辑弹窗回调：绑定退出按钮、添加按钮与列表点击，关闭时把 obj 写回列表项并刷新该行
 */
internal class KeyValueDialogCallback(
    private val root: View,
    private val listView: ListView,
    private val obj: EONObj,
    private val item: EdListItem,
    private val card: KrDataCard,
    private val position: Int
) : (Any) -> Unit {

    /**
     * If dialog is any other type, the exit button does nothing and no close hook is attached.
     */
    override fun invoke(dialog: Any) {
        root.findViewById<View>(R.id.btnExit).setOnClickListener {
            when (dialog) {
                is SheetDialogFragment -> dialog.dismiss()
                is Dialog -> dialog.dismiss()
            }
        }

        val btnAdd = root.findViewById<View>(R.id.btnAdd)
        btnAdd.setOnClickListener {
            DiaUtils.showInputListener(App.getStringRes(R.string.添加), App.getStringRes(R.string.名称), App.getStringRes(R.string.值), "", "", App.getStringRes(R.string.添加), App.getStringRes(R.string.取消)) { td0, td1 ->
                val row = listView.list.indexOfFirst { it.name == td0 }
                // A name already in the list keeps its row and only gets a new msg, so adding a
                // key twice does not create a second row.
                if (row >= 0) {
                    listView.getItem(row)?.msg = td1
                    listView.re(row)
                } else {
                    listView.add(ListItem(td0, td1))
                }
                // An existing key is overwritten in obj and its list row is updated in place.
                // item.value updates at once, while the card row is redrawn only on close.
                obj.put(td0, td1)
                item.value = obj.toString(false, false, false)
            }
        }

        listView.nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener { _, v, i ->
            onItemClick(v, i)
        }

        if (dialog is Dialog) {
            dialog.setOnDismissListener {
                item.value = obj.toString(false, false, false)
                card.listView.re(position)
            }
        } else if (dialog is SheetDialogFragment) {
            dialog.dismissCallback = {
                item.value = obj.toString(false, false, false)
                card.listView.re(position)
            }
        }
    }

    // 列表行：编辑或删除键值
    private fun onItemClick(v: View, i: Int) {
        // Option 0 edits the tapped row. Option 1 deletes it once the confirm dialog returns 0.
        val oo = listView.getItem(i) ?: return
        DiaUtils.showRadioStrings(listView.downX, ViewUtils.getScreenY(v), { which ->
            when (which) {
                0 -> {
                    DiaUtils.showInputListener(App.getStringRes(R.string.编辑), App.getStringRes(R.string.名称), App.getStringRes(R.string.值), oo.name, oo.msg, App.getStringRes(R.string.编辑), App.getStringRes(R.string.取消)) { td0, td1 ->
                        if (td0 != oo.name) {
                            // On a rename, null is put under the old name first. For example,
                            // renaming k1 to k2 with value v puts null under k1 and sets k2 to v.
                            obj.put(oo.name, null)
                        }
                        obj.put(td0, td1)
                        oo.name = td0
                        oo.msg = td1
                        // Unlike the add button, edits and deletes leave item.value alone. It is
                        // only refreshed by the close hook.
                        listView.re(i)
                    }
                }
                1 -> {
                    DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)) {
                        if (it == 0) {
                            listView.removeAt(i)
                            obj.put(oo.name, null)
                        }
                    }
                }
            }
        }, App.getStringRes(R.string.编辑), App.getStringRes(R.string.删除))
    }
}
