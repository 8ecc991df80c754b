/*
 * Builds the form inside a dialog for editing one button record. Five fixed rows are added, their
 * values are filled from the EON text t, and the confirm button returns the rows as an EONObj
 * through callback. Clicking the icon row opens menu.listener's picker, and clicking an action row
 * opens its code editor; either result is written into the row, which is then redrawn. Typed text
 * reaches the rows through the adapter's text callback, and the cancel button only closes the
 * dialog.
 */
package cn.obsavan.apps.extend.mk._zhuti.menu

import android.app.Activity
import android.app.Dialog
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class EditBtnDialogHandler(
    private val root: View,
    private val t: String,
    private val menu: QrMenuData,
    private val callback: (EONObj) -> Unit
) : (Dialog, Activity) -> Unit {
    override fun invoke(dialog: Dialog, ctx: Activity) {
        val listView = root.findViewById<EdListView>(R.id.listView)
        listView.addItem(EdListItem("图标", App.getStringRes(R.string.图标), 0))
        listView.addItem(EdListItem("标题", App.getStringRes(R.string.标题), 12))
        listView.addItem(EdListItem("选中", "选中", 0))
        listView.addItem(EdListItem("点击", "点击操作", 0))
        listView.addItem(EdListItem("长按", "长按操作", 0))




        // Only the icon row and the three action rows react here; the title row is edited as text
        // and returns early.
        listView.nAdapter?.setOnItemClickListener Listener@{ _, v, position ->
            val item = listView.list[position] ?: return@Listener
            when (item.sign) {
                "图标" -> {

                    menu.listener.showMenu(listView.downX, ViewUtils.getScreenY(v).toFloat(), false, item.value) {
                        item.value = it
                        listView.re(position)
                    }
                    return@Listener
                }

                "点击","选中","长按" -> {

                }
                else -> {
                    return@Listener
                }
            }
            // This is reached only for 点击, 选中 and 长按. The row's current type and value seed the
            // editor, and both are replaced by its result.
            menu.listener.insertAt(
                listView.downX,
                ViewUtils.getScreenY(v).toFloat(),
                CodeEditResult(item.valueType, item.value)
            ) {
                item.value = it.text
                item.valueType = it.kind
                listView.re(position)
            }



        }

        // Here t is the typed text, not the constructor's string.
        listView.nAdapter?.onTextChangedCallback = { t, position ->
            listView.list[position].value = t
        }

        // Parsing runs after the rows exist so fillListFromEon can set their values. On bad text
        // the stack trace is printed and the rows keep their defaults.
        try {
            val eon = EONObj(t)
            ExtUtils.fillListFromEon(listView.list, eon)
            listView.re()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        root.findViewById<View>(R.id.btn0).setOnClickListener {
            dialog.dismiss()
            callback.invoke(ExtUtils.listToEonObj(listView.list))

        }
        root.findViewById<View>(R.id.btn1).setOnClickListener {
            dialog.dismiss()
        }
    }
}
