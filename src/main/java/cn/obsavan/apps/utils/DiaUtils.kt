package cn.obsavan.apps.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.toolutils.ViewUtils

@SuppressLint("InflateParams")
object DiaUtils {
    /**
     * 显示多列表框
     * @param title 标题
     * @param itemWidth item宽度
     * @param itemHeight item高度
     * @param layout item样式
     * @param maxRows 最大行
     * @param minRows 最小行
     * @param x x坐标
     * @param y y坐标
     * @param callback 点击回调
     */
    fun miniList(
        title: String,
        ls: List<ListItem>,
        itemWidth: Int,
        itemHeight: Int,
        layout: Int,
        maxRows: Int,
        minRows: Int,
        x: Float,
        y: Float,
        callback: (Int) -> Unit) = App.runWithActivity {
        val view: View = View.inflate(it, R.layout.widget_dia_mini_null_title, null)
        view.findViewById<TextView>(R.id.ttName).text = title

        val frameView = view.findViewById<FrameLayout>(R.id.frameView)

        // This is the number of item columns that fit between x and the right screen edge, less a
        // 30dp margin. Example: width 1080, x 200, dp2px(30) = 90 and itemWidth 150 give 790 / 150
        // = 5.26, truncated to 5.
        val wdiv = ((AppData.screenWidth - x - ViewUtils.dpToPx(30)) / itemWidth).toInt()
        // Clamped to minRows..maxRows, and the result is the column count passed to setItemLayout.
        val wdS = if (wdiv < minRows) minRows else if(wdiv > maxRows) maxRows else wdiv
        val wd = itemWidth * wdS
        // 0 means the frame keeps its layout height, which happens when the list has at most three
        // items more than the column count. Otherwise the height is the frame width plus three
        // item widths, e.g. 750 + 450 = 1200 px. It is replaced when above the screen height or
        // below two item heights.
        val il = if (ls.size <= wdS + 3) 0 else {
            val il = wd + (itemWidth * 3)
            if (il > AppData.screenHeight) itemHeight - ViewUtils.dpToPx(50) else if (il < (itemHeight * 2)) ViewGroup.LayoutParams.MATCH_PARENT else il
        }

        val listView = ListView(it, null)
        listView.setItemLayout(layout, wdS)
        listView.set(ls)

        frameView.layoutParams.width = wd
        // MATCH_PARENT is -1, so it is applied too; only 0 is skipped.
        if(il != 0) frameView.layoutParams.height = il
        frameView.addView(listView)

        val udialog = UDialog(it)
        udialog.showAtPosition(view, -2, -2, x, y)
        // The listener is set after the dialog is shown. The callback gets the clicked position in
        // ls before the dialog closes.
        listView.nAdapter?.setOnItemClickListener { _, _, position ->
            callback(position)
            udialog.dismissDialog()
        }
        view.findViewById<View>(R.id.btnBack).setOnClickListener {
            udialog.dismissDialog()
        }
    }

    /**
     * 多选弹窗
     * @param x x
     * @param y y
     * @param title 标题
     * @param ls 列表项
     * @param selectListener 选择回调 ([选择]index's)
     */
    fun mult(title: String,ls: List<ListItem>,x: Float,y: Float,selectListener: (List<Int>) -> Unit) = App.runWithActivity {
        val v = View.inflate(it, R.layout.diautils_check_mini, null)
        v.findViewById<TextView>(R.id.title).text = title
        v.findViewById<View>(R.id.btnAdd).visibility = View.GONE

        val listview = v.findViewById<ListView>(R.id.listView)
        listview.setItemLayout(R.layout.diautils_check_mini_item)
        listview.set(ls)

        // Fixed 220dp width. The height grows 50dp per item over a 100dp base, e.g. 4 items give
        // 300dp.
        Widget.showUDialog(v, x,y,ViewUtils.dpToPx(220), ViewUtils.dpToPx(100+(ls.size)*50)){ dia->
            listview.nAdapter?.checkChangeListener = { checked, position ->
                listview.getItem(position)?.isSelected = checked
            }
            // 点击列表项时切换其勾选框
            listview.nAdapter?.setOnItemClickListener { _, view, _ ->
                val box = view.findViewById<CheckBox>(R.id.check) ?: return@setOnItemClickListener
                box.isChecked = !box.isChecked
            }

            v.findViewById<View>(R.id.btn0).setOnClickListener {
                // The dialog is dismissed before selectListener runs.
                dia.dismiss()

                val indexs = ArrayList<Int>()
                // Indices are positions in ls. An item already marked selected before the dialog
                // opened is reported unless the user unchecks it.
                ls.forEachIndexed { i, item -> if(item.isSelected) indexs.add(i) }
                selectListener(indexs)
            }
            v.findViewById<View>(R.id.btn1).setOnClickListener {
                dia.dismiss()
            }
        }
    }

    /**
     * 多列表 单个选择
     */
    fun listBatchSelectEditerSingle(
        listLayout: Int,
        layoutColumnCount: Int,
        list: List<ListItem>,
        title: String,
        btn0Name: String,
        btn1Name: String,
        selectCallback: (ListItem) -> Unit
    ) = listBatchSelectEditer(listLayout, layoutColumnCount, list, title, btn0Name, btn1Name){ l ->
        selectCallback(l[0])
    }

    /**
     * 多列表 多选
     */
    fun listBatchSelectEditer(
        listLayout: Int,
        layoutColumnCount: Int,
        list: List<ListItem>,
        title: String,
        btn0Name: String,
        btn1Name: String,
        selectCallback: (List<ListItem>) -> Unit
    ) = App.runWithActivity {
        val v: View = View.inflate(it, R.layout.diautils_list_batch_selected_editer, null)
        val listView = v.findViewById<ListView>(R.id.listView)
        listView.setItemLayout(listLayout, layoutColumnCount)
        listView.set(list)

        val btn0 = v.findViewById<TextView>(R.id.btn0)
        val btn1 = v.findViewById<TextView>(R.id.btn1)
        val ttTitle = v.findViewById<View>(R.id.ttTitle)
        if(ttTitle is TextView) {
            ttTitle.text = title
        }

        btn0.text = btn0Name
        btn1.text = btn1Name

        val selectEdAll = v.findViewById<CheckBox>(R.id.selectEdAll)
        // Sets or clears every item at once, then redraws the whole list.
        selectEdAll.setOnCheckedChangeListener { b, c ->
            listView.list.forEach {
                it.isSelected = c
            }
            listView.re()
        }

        listView.nAdapter?.checkChangeListener = { checked, position ->
            listView.getItem(position)?.isSelected = checked
        }
        listView.nAdapter?.setOnItemClickListener { _, _, position ->
            val item = listView.getItem(position)
            if (item != null) {
                // Toggles the tapped item and redraws only that row. A null item leaves the state
                // unchanged but the row is still redrawn.
                item.isSelected = !listView.getItem(position)!!.isSelected
            }
            listView.re(position)
        }

        newView(v) { dialog, ctx ->
            btn0.setOnClickListener {
                dialog.dismiss()
                // The filter keeps the order of list, and items selected before the dialog opened
                // are included.
                selectCallback(list.filter { it.isSelected })

            }
            btn1.setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    /**
     * 以 AlertDialog 显示自定义视图
     */
    fun newView(v: View, listener: (Dialog, Activity) -> Unit) = App.runWithActivity { ctx ->
        val builder = AlertDialog.Builder(ctx)
        val dialog: Dialog = builder.create()
        // setContentView comes after show() because an AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        dialog.show()
        dialog.setContentView(v)
        ctx.windowManager.defaultDisplay
        dialog.setOnDismissListener { dialog.currentFocus?.clearFocus() }
        // 允许对话框中的输入框弹出软键盘
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        // Runs after the dialog is shown, so the listener binds buttons on the visible dialog.
        listener(dialog, ctx)
    }

    /**
     *  UI提供 put获取框
     */
    fun put(
        select: Int,
        pTitle: String,
        pMsg: String,
        pDefault: String,
        pHint: String,
        listener: (String,String) -> Unit
    ) = put(select, pTitle, pMsg, pDefault, pHint) { td0, td1, td2, td3 ->
        listener(td0, td1)
    }

    /**
     * All four fields start with the same default and hint, and are hidden along with their
     * containers. select only sets numeric input types and which field requests focus.
     */
    fun put(
        select: Int,
        pTitle: String,
        pMsg: String,
        pDefault: String,
        pHint: String,
        listener: (String,String,String,String) -> Unit
    ) {
        App.runWithActivity {
            val v = View.inflate(it, R.layout.diacustom_run_put1_0, null)
            v.findViewById<View>(R.id.msg).visibility = View.GONE

            val td0 = v.findViewById<TextView>(R.id.td0)
            td0.text = pDefault
            td0.hint = pHint
            // Default text is selected on focus, so typing replaces it.
            td0.setSelectAllOnFocus(true)

            td0.visibility = View.GONE
            v.findViewById<View>(R.id.utd0).visibility = View.GONE

            val td1 = v.findViewById<TextView>(R.id.td1)
            td1.text = pDefault
            td1.hint = pHint
            td1.setSelectAllOnFocus(true)

            td1.visibility = View.GONE
            v.findViewById<View>(R.id.utd1).visibility = View.GONE

            val td2 = v.findViewById<TextView>(R.id.td2)
            td2.text = pDefault
            td2.hint = pHint
            td2.setSelectAllOnFocus(true)

            td2.visibility = View.GONE
            v.findViewById<View>(R.id.utd2).visibility = View.GONE

            val td3 = v.findViewById<TextView>(R.id.td3)
            td3.text = pDefault
            td3.hint = pHint
            td3.setSelectAllOnFocus(true)

            td3.visibility = View.GONE
            v.findViewById<View>(R.id.utd3).visibility = View.GONE

            // 1 makes td1 to td3 numeric and 2 makes only td3 numeric. Other values keep the
            // layout's input types.
            when(select) {
                1 -> {
                    td1.inputType = InputType.TYPE_CLASS_NUMBER
                    td2.inputType = InputType.TYPE_CLASS_NUMBER
                    td3.inputType = InputType.TYPE_CLASS_NUMBER
                }
                2 -> {
                    td3.inputType = InputType.TYPE_CLASS_NUMBER
                }
            }

            DimenUtils.toggleKeyboard(v, it, true)
            // Below 3 focuses td0, 3 or 4 focuses td1, and anything else focuses td2.
            if(select < 3)
                td0.requestFocus()
            else if(select < 5)
                td1.requestFocus()
            else td2.requestFocus()

            v.findViewById<View>(R.id.ttTitle).visibility = View.GONE

            // An empty pTitle falls back to pMsg as the dialog title, while the msg view itself
            // stays hidden.
            Widget.showUDialog(v, if(pTitle != "")pTitle else pMsg) { dialog, ct ->
                v.findViewById<TextView>(R.id.btn1).setOnClickListener { view ->
                    DimenUtils.toggleKeyboard(it, view, true)
                    dialog.dismiss()
                }
                v.findViewById<TextView>(R.id.btn0).setOnClickListener { view ->
                    DimenUtils.toggleKeyboard(it, view, true)
                    dialog.dismiss()
                    // Always passes all four fields in order td0 to td3, hidden ones included.
                    listener(
                        v.findViewById<TextView>(R.id.td0).text.toString(),
                        v.findViewById<TextView>(R.id.td1).text.toString(),
                        v.findViewById<TextView>(R.id.td2).text.toString(),
                        v.findViewById<TextView>(R.id.td3).text.toString()
                    )
                }
            }
        }
    }
}
