/*
 * Builds script snippets for the editor through chains of pop-up menus anchored at the screen
 * point (x, y). selectFun offers four choices and wraps each produced snippet in a CodeEditResult
 * of kind 5, except the clear choice, which passes a no-argument CodeEditResult. createFun
 * switches on a function name and returns false for names it does not handle; for the others it
 * opens a menu or editor and returns true. Results never come back as return values: they reach
 * the supplied callbacks from inside the dialog handlers.
 */
package cn.obsavan.apps.extend.utils

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.KR
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.item.NetItem
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvE3Help
import cn.obsavan.page.ivue.NetItemEditer
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

object E3FunEditUtils {
    /**
     * Lets the dialog-building code in selectFun report the final EONObj. It also forwards clicks
     * on type-0 rows together with the touch position, list and index, so the handler can update
     * that row.
     */
    interface EditListener {
        fun onResult(obj: EONObj)
        fun onItemClick(px: Float, py: Float, view: EdListView, i: Int, item: EdListItem)
    }

    /**
     * Shows four options at (x, y): index 0 edits raw script, 1 builds a call to 打开 or 对话框, 2
     * picks from the function list, and 3 clears. Only option 0 reads defaultValue.
     */
    fun selectFun(
        x: Float,
        y: Float,
        f: KR,
        defaultValue: CodeEditResult,
        callback: (CodeEditResult) -> Unit
    ) {
        val sel = arrayOf(
            "Jian Script",
            App.getStringRes(R.string.选择函数),
            App.getStringRes(R.string.应用功能),
            App.getStringRes(R.string.置空)
        )

        DiaUtils.showRadioStrings(x, y, { i ->
            when (i) {
                0 -> {
                    // Existing text is prefilled only when the previous result had kind 5; any
                    // other kind starts the editor empty.
                    val code = if (defaultValue.kind == 5) defaultValue.text else ""
                    DiaUtils.showInputText(App.getStringRes(R.string.编辑), "", code) {
                        callback.invoke(CodeEditResult(5, it))
                    }
                }
                1 -> {
                    // Every path under the 打开 branch, whether typed or picked, becomes 打开("path")
                    // with the value placed between quotes as it stands.
                    val wrapCallback = { path: String ->
                        callback.invoke(CodeEditResult(5, "打开(\"$path\")"))
                    }

                    DiaUtils.showRadioStrings(x, y, { t ->
                        when (t) {
                            0 -> {
                                val items = arrayOf(App.getStringRes(R.string.地址), App.getStringRes(R.string.文件))
                                // funChoice 0 asks for a typed address and 1 defers to f.pickFile;
                                // any other index does nothing and the callback never fires.
                                DiaUtils.showRadioStrings(x, y, { funChoice ->
                                    if (funChoice == 0) {
                                        DiaUtils.showInputDialog(App.getStringRes(R.string.地址)) {
                                            wrapCallback(it)
                                        }
                                    } else if (funChoice == 1) {
                                        f.pickFile(x, y) {
                                            wrapCallback(it)
                                        }
                                    }
                                }, *items)
                            }
                            1 -> {
                                // The last constructor argument is the row type checked in the
                                // adapter click handler below. Type 0 rows go to onItemClick to be
                                // filled by picking a file, while type 1 rows are edited as text
                                // in place.
                                val items = ArrayList<EdListItem>()
                                items.add(EdListItem("视图", App.getStringRes(R.string.视图), "", 0))
                                items.add(EdListItem("宽度", App.getStringRes(R.string.宽度), "", 1))
                                items.add(EdListItem("高度", App.getStringRes(R.string.高度), "", 1))
                                val title = App.getStringRes(R.string.对话框)
                                val onItemClickListener = object : EditListener {
                                    override fun onResult(obj: EONObj) {
                                        val result = CodeEditResult()
                                        result.kind = 5
                                        // The collected rows are converted by
                                        // ExtUtils.listToEonObj (at btn0) and serialized with
                                        // toString(false, false, true) as the single argument of
                                        // 对话框(...).
                                        result.text = "对话框(${obj.toString(false, false, true)})"
                                        callback.invoke(result)
                                    }
                                    override fun onItemClick(px: Float, py: Float, view: EdListView, i: Int, item: EdListItem) {
                                        // Only the row whose sign is 视图 reacts. The picked path is
                                        // accepted only with a .mk or .e3v suffix; otherwise a
                                        // message is shown and the row keeps its old value.
                                        if ("视图" == item.sign) {
                                            f.pickFile(px, py) {
                                                if (!it.endsWith(".mk") && !it.endsWith(".e3v")) {
                                                    App.echo("仅支持 mk/e3v 视图文件")
                                                } else {
                                                    item.value = it
                                                    view.re(i)
                                                }
                                            }
                                        }
                                    }
                                }
                                // Inflating the layout needs an Activity context, so the whole
                                // dialog is built inside runWithActivity.
                                App.runWithActivity { hostContext ->
                                    val view = View.inflate(hostContext, R.layout.kz_mk_nav_r_layout_item2, null)
                                    val ttName = view.findViewById<TextView>(R.id.ttName)
                                    ttName.text = title

                                    val list = view.findViewById<EdListView>(R.id.listView)
                                    // Type-0 rows are routed to onItemClickListener, anchored at
                                    // the list's downX and the row view's screen Y. Other rows get
                                    // their value EditText made focusable and focused so the user
                                    // can type into it.
                                    list.nAdapter?.setOnItemClickListener { _, im, ix ->
                                        val item = list.list[ix]
                                        if (item != null) {
                                            if (item.type == 0) {
                                                onItemClickListener.onItemClick(list.downX, ViewUtils.getScreenY(im).toFloat(), list, ix, item)
                                            } else {
                                                (list.nAdapter?.getViewByPosition(list, ix, R.id.value) as? EditText)?.let {
                                                    it.isFocusable = true
                                                    it.isFocusableInTouchMode = true
                                                    it.requestFocus()
                                                }
                                            }
                                        }
                                    }
                                    // Keeps list.list in step with typing, so the values read when
                                    // btn0 is pressed are what the user entered rather than the
                                    // initial empty strings.
                                    list.nAdapter?.onTextChangedCallback = { t, ix ->
                                        list.list[ix].value = t
                                    }

                                    list.list.addAll(items)
                                    // Height estimate of 45 per row plus 120. With the three rows
                                    // here that gives 3*45+120 = 255, which is passed through
                                    // DimenUtils.toDp as the dialog height.
                                    val allHeight = items.size * 45 + 120

                                    Widget.showUDialog(
                                        view, x, y, 0,
                                        DimenUtils.toDp(allHeight),
                                        { uDialog ->
                                            list.re()
                                            // btn0 confirms: it dismisses the dialog and hands the
                                            // current rows to onResult. btn1 only dismisses, so
                                            // the callback never fires on that path.
                                            val btn0 = view.findViewById<View>(R.id.btn0)
                                            btn0.setOnClickListener {
                                                uDialog.dismiss()
                                                onItemClickListener.onResult(ExtUtils.listToEonObj(list.list))
                                            }
                                            val btn1 = view.findViewById<View>(R.id.btn1)
                                            btn1.setOnClickListener {
                                                uDialog.dismiss()
                                            }
                                        }
                                    )
                                }
                            }
                        }
                    }, App.getStringRes(R.string.打开), App.getStringRes(R.string.对话框))
                }
                2 -> {
                    // The item's 点击 data is used, falling back to 長按 only when 点击 is null. If the
                    // chosen value is not a String, an empty kind-5 result is returned.
                    Widget.showFunctionList({ item ->
                        val itemText = item.getData("点击") ?: item.getData("长按")
                        callback.invoke(CodeEditResult(5, itemText as? String ?: ""))
                    }, x, y)
                }
                // The no-argument CodeEditResult is passed as the cleared value.
                3 -> callback.invoke(CodeEditResult())
            }
        }, *sel)
    }

    /**
     * Returns true as soon as a dialog is opened for a handled name, before any snippet exists.
     * defValue is read only by the 读源码 branch, and krListener only by option 2 of the 打开 branch.
     */
    fun createFun(
        x: Float,
        y: Float,
        krListener: InputEditor,
        name: String,
        defValue: String,
        callback: (String) -> Unit
    ): Boolean {
        when (name) {
            "打开网页", "打开播放器" -> {
                // Choice 0 produces name(地址) with the bare word unquoted. Any other choice asks
                // for an address and quotes it, e.g. typing abc yields 打开网页("abc").
                DiaUtils.showRadioStrings(x, y, { i ->
                    if (0 == i) {
                        callback.invoke("${name}(地址)")
                    } else {
                        DiaUtils.showInputDialog(App.getStringRes(R.string.地址)) {
                            callback.invoke("${name}(\"$it\")")
                        }
                    }
                }, "地址", "其它")
            }

            "读源码" -> {
                // Any exception while parsing defValue falls back to an empty NetItem, so the
                // editor still opens, for example when defValue is blank or malformed.
                val mItem: NetItem = try {
                    NetItem(defValue)
                } catch (e: Exception) {
                    NetItem()
                }
                App.runWithActivity { hostContext ->
                    NetItemEditer(mItem) { item ->
                        callback.invoke(item.toString(true))
                    }.show(hostContext.supportFragmentManager, null)
                }
            }
            "其它" -> {
                App.runWithActivity { hostContext ->
                    val fvEditer = FvE3Help(hostContext)
                    // The code listener is installed once the bottom dialog is ready. It dismisses
                    // the dialog first and forwards only non-null code, so a null result closes
                    // the dialog without calling back.
                    Widget.showBottomDialog(fvEditer, false, -1, -1) { dialog ->
                        fvEditer.getCodeListener = {
                            dialog.dismiss()
                            if (it != null) {
                                callback.invoke(it)
                            }
                        }
                        fvEditer.onDestroy()
                    }
                }
            }
            "打开" -> {
                // Indices 0 to 2 get their own prompts. The seven entries from #播放器 onward are
                // passed through literally as quoted arguments: choosing index 3 yields
                // 打开("#播放器").
                val sel = arrayOf(
                    App.getStringRes(R.string.变量),
                    App.getStringRes(R.string.地址),
                    App.getStringRes(R.string.文件),
                    "#播放器",
                    "#链接管理",
                    "#浏览框",
                    "#悬浮播放器",
                    "#信息框",
                    "#图片",
                    "#搜索"
                )
                DiaUtils.showRadioStrings(x, y, { i ->
                    when (i) {
                        0 -> {
                            DiaUtils.showInputSimple(
                                App.getStringRes(R.string.输入变量名),
                                "为空则地址"
                            ) {
                                // An empty variable name falls back to the bare 地址 argument,
                                // matching the empty-address case of option 1.
                                val ret = if (it.isEmpty()) {
                                    "打开(地址)"
                                } else {
                                    "打开($it)"
                                }
                                callback.invoke(ret)
                            }
                        }
                        1 -> {
                            DiaUtils.showInputDialog(App.getStringRes(R.string.地址)) {
                                val ret = if (it.isNotEmpty()) {
                                    "打开(\"$it\")"
                                } else {
                                    "打开(地址)"
                                }
                                callback.invoke(ret)
                            }
                        }
                        2 -> {
                            // krListener.showText starts with empty text, and whatever it returns
                            // is quoted into 打开("...").
                            krListener.showText(x, y, "") {
                                callback.invoke("打开(\"$it\")")
                            }
                        }
                        else -> {
                            callback.invoke("打开(\"${sel[i]}\")")
                        }
                    }
                }, *sel)
            }
            else -> return false
        }
        // Reached only for handled names, since the else branch has already returned false.
        return true
    }
}
