/*
 * Dialog editor for the newline-separated list of scripts used by the 网页脚本 card. KrMain passes an
 * instance to App.runWithActivity. invoke builds the list dialog from text, and onItemClick edits
 * its rows in place. The list ends with the 添加 row, so new rows are inserted before it and saving
 * drops it. callback receives nothing until the confirm button is pressed.
 */
package cn.obsavan.apps.extend.filechooser

import adapter.ListAdapter
import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import app.tasks.HostContext

/**
 * 在 (x, y) 处弹出「注入脚本文件」列表：每行一个脚本地址，末行为「添加」。
 * btn0 关闭弹窗并把各行以换行拼接后交给 [callback]；btn1 仅关闭弹窗。
 * 点普通行 → 编辑/删除；点「添加」→ 本地文件/网络文件。
 */
internal class DiaWebScriptAction(
    private val main: KrMain,
    private val text: String,
    private val x: Float,
    private val y: Float,
    private val callback: (String) -> Unit
) : (HostContext) -> Unit {

    companion object {
        /**
         * Index size-1 is the 添加 row, and any other index is a script row. A blank result from
         * either input dialog is ignored.
         */
        fun onItemClick(
            lv: ListView, main: KrMain,
            d: ListAdapter, v: View, index: Int
        ) {
            val x = lv.downX
            val y = ViewUtils.getScreenY(v)
            val item = lv.getItem(index) ?: return
            if (index == lv.size() - 1) {
                val items = arrayOf(App.getStringRes(R.string.本地文件), App.getStringRes(R.string.网络文件))
                DiaUtils.showRadioStrings(x, y, { index ->
                    when (index) {
                        0 -> {
                            main.pickFile(x, y) { str ->
                                if (str.isNotEmpty()) {
                                    // The new row is inserted at size-1, so it lands just above
                                    // 添加, which stays last.
                                    lv.insert(lv.size() - 1, ListItem(str))
                                }
                            }
                        }
                        1 -> {
                            DiaUtils.showInputSimple(App.getStringRes(R.string.网络文件), App.getStringRes(R.string.地址)) {
                                if (it.isNotEmpty()) {
                                    lv.insert(lv.size() - 1, ListItem(it))
                                }
                            }
                        }
                    }
                }, *items)

            } else {
                val items = arrayOf(App.getStringRes(R.string.编辑), App.getStringRes(R.string.删除))
                DiaUtils.showRadioStrings(x, y, {
                    when (it) {
                        0 -> {
                            DiaUtils.showInputText(App.getStringRes(R.string.编辑), "value", item.name) {
                                // A blank edit is rejected. An accepted edit is stored as typed,
                                // without trimming.
                                if (it.trim().isNotEmpty()) {
                                    item.name = it
                                    lv.re(index)
                                }
                            }
                        }
                        1 -> {
                            DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)) {
                                // Result 0 is the confirm choice, and any other result keeps the
                                // row.
                                if (it == 0) {
                                    lv.removeAt(index)
                                }
                            }
                        }
                    }
                }, *items)
            }
        }
    }

    override fun invoke(context: HostContext) {
        val rv = View.inflate(main.context, R.layout.widget_dialog_list2, null)
        rv.findViewById<android.widget.TextView>(R.id.ttName).text = App.getStringRes(R.string.注入脚本文件)
        val lv = rv.findViewById<ListView>(R.id.listView)
        lv.setupAdapter(R.layout.o_t_auto)
        // Blank and whitespace-only lines are dropped, so "a\n\nb" gives two script rows followed
        // by 添加.
        val scripts = text.split("\n")
        scripts.forEach {
            if (it.trim().isNotEmpty()) lv.add(ListItem(it))
        }
        lv.add(ListItem(App.getStringRes(R.string.添加)).also {
            it.nameColor = App.getColor(R.color.selectBack)
        })
        lv.nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener { d, v, i ->
            onItemClick(lv, main, d, v, i)
        }
        // The height in dp is 45 per row plus 100, with extra room for short lists. For example, 2
        // scripts plus 添加 give 3*45+100+45 = 280, and an empty text gives 1*45+100+90 = 235.
        var h = lv.size() * 45 + 100
        if (lv.size() < 3) h += 90
        else if (lv.size() < 6) h += 45

        // The dialog is 220dp wide and is anchored at the x and y passed to the constructor.
        Widget.showUDialog(rv, x, y, ViewUtils.dpToPx(220), ViewUtils.dpToPx(h)) { dialog ->
            rv.findViewById<View>(R.id.btn0).setOnClickListener {
                dialog.dismiss()
                // Joins every row of lv.list except the trailing 添加 row, each followed by "\n".
                var v = ""
                lv.list.dropLast(1).forEach { item ->
                    v += "${item.name}\n"
                }
                // For example, rows a and b give "a\nb\n", and a list holding only 添加 gives "".
                callback(v)
            }
            rv.findViewById<View>(R.id.btn1).setOnClickListener {
                // btn1 drops every edit, because callback is not called and the original text is
                // left as it was.
                dialog.dismiss()
            }
        }
    }
}
