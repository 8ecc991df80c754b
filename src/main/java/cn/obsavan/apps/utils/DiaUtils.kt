/*
 * Builds and shows the app's pop-up dialogs: positioned mini lists, multi-select lists,
 * batch-select lists with a select-all box, free views inside an AlertDialog, text prompts and
 * multi-field input forms. The dialog-building work is handed to App.runWithActivity, so views are
 * inflated only when an activity is available. Most of the small show* methods are adapters. They
 * fill in default labels or input types and narrow a wider callback, then pass the call on to
 * showTextDialog, showInputExtended, showRadioMini, mult or listBatchSelectEditer. Selection state
 * lives in each ListItem's isSelected flag, which the list listeners write and the confirm buttons
 * read back.
 */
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
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import app.tasks.HostContext

/**
 * Views here are inflated with a null parent because each becomes the content of a dialog or popup
 * rather than a child of an existing layout; the annotation silences the lint warning for that.
 */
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
        // The whole list is placed inside the frameView container of this titled shell, and the
        // shell is what the popup shows.
        val view: View = View.inflate(it, R.layout.widget_dia_mini_null_title, null)
        view.findViewById<TextView>(R.id.ttName).text = title

        val frameView = view.findViewById<FrameLayout>(R.id.frameView)

        // Counts how many item widths fit between x and the right screen edge, less a 30dp margin.
        // Example: screenWidth 1080, x 100, 30dp = 90px at 3x density, itemWidth 200 gives
        // (1080-100-90)/200 = 4.45, truncated to 4.
        val wdiv = ((AppData.screenWidth - x - ViewUtils.dpToPx(30)) / itemWidth).toInt()
        // Clamps that count into minRows..maxRows. With minRows 2 and maxRows 3, a fit of 4
        // becomes 3 and a fit of 1 becomes 2.
        val wdS = if (wdiv < minRows) minRows else if(wdiv > maxRows) maxRows else wdiv
        val wd = itemWidth * wdS
        // A height of 0 means the layout's own height is kept; this happens when the list has no
        // more than wdS + 3 items. Otherwise the height starts at wd plus three item widths (600 +
        // 600 = 1200 in the example). It is capped at screen height minus 50dp, or set to
        // MATCH_PARENT if it comes out below two item heights.
        val il = if (ls.size <= wdS + 3) 0 else {
            val il = wd + (itemWidth * 3)
            if (il > AppData.screenHeight) AppData.screenHeight - ViewUtils.dpToPx(50) else if (il < (itemHeight * 2)) ViewGroup.LayoutParams.MATCH_PARENT else il
        }

        val listView = ListView(it, null)
        listView.setupAdapter(layout, wdS)
        listView.set(ls)

        // The container width is always the clamped count times itemWidth, so the popup is never
        // wider than the columns it holds.
        frameView.layoutParams.width = wd
        if(il != 0) frameView.layoutParams.height = il
        frameView.addView(listView)

        val udialog = UDialog(it)
        // The -2 size arguments equal ViewGroup.LayoutParams.WRAP_CONTENT.
        udialog.showAtPosition(view, -2, -2, x, y)
        // The callback runs before the popup is dismissed, so it receives the tapped position
        // while the popup is still open.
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
        // The add button belongs to the shared check-list layout and has no role here, so it is
        // hidden.
        v.findViewById<View>(R.id.btnAdd).visibility = View.GONE

        val listview = v.findViewById<ListView>(R.id.listView)
        listview.setupAdapter(R.layout.diautils_check_mini_item)
        listview.set(ls)

        // The width is fixed at 220dp and the height is 100dp plus 50dp per item; 4 items give
        // 300dp. A long list can therefore ask for more height than the screen has.
        Widget.showUDialog(v, x,y,ViewUtils.dpToPx(220), ViewUtils.dpToPx(100+(ls.size)*50)){ dia->
            listview.nAdapter?.checkedListener = { checked, position ->
                listview.getItem(position)?.isSelected = checked
            }
            // 点击列表项时切换其勾选框
            listview.nAdapter?.setOnItemClickListener { _, view, _ ->
                val box = view.findViewById<CheckBox>(R.id.check) ?: return@setOnItemClickListener
                // Tapping anywhere on the row flips its check box. Rows whose layout has no
                // R.id.check view are ignored.
                box.isChecked = !box.isChecked
            }

            // Confirm reads isSelected straight from ls, so items that were already flagged when
            // passed in are reported unless the user unchecked them. Indices follow ls order, and
            // an empty list is passed when nothing is selected.
            v.findViewById<View>(R.id.btn0).setOnClickListener {
                dia.dismiss()

                val indexs = ArrayList<Int>()
                ls.forEachIndexed { i, item -> if(item.isSelected) indexs.add(i) }
                selectListener(indexs)
            }
            // Cancel closes without calling selectListener, but any isSelected flags changed while
            // the dialog was open stay changed on the items.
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
        l.firstOrNull()?.let { selectCallback(it) }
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
        listView.setupAdapter(listLayout, layoutColumnCount)
        listView.set(list)

        val btn0 = v.findViewById<TextView>(R.id.btn0)
        val btn1 = v.findViewById<TextView>(R.id.btn1)
        val ttTitle = v.findViewById<View>(R.id.ttTitle)
        // The title view is looked up as a plain View and only filled if it really is a TextView,
        // so a layout variant with another view type does not crash.
        if(ttTitle is TextView) {
            ttTitle.text = title
        }

        btn0.text = btn0Name
        btn1.text = btn1Name

        val selectEdAll = v.findViewById<CheckBox>(R.id.selectEdAll)
        // Select-all writes the new state onto every item, then refreshes the whole list so each
        // row shows it.
        selectEdAll.setOnCheckedChangeListener { b, c ->
            listView.list.forEach {
                it.isSelected = c
            }
            listView.re()
        }

        listView.nAdapter?.checkedListener = { checked, position ->
            listView.getItem(position)?.isSelected = checked
        }
        // A row tap flips that item's flag and redraws only that row; a position with no item only
        // triggers the redraw.
        listView.nAdapter?.setOnItemClickListener { _, _, position ->
            val item = listView.getItem(position)
            if (item != null) {
                item.isSelected = !listView.getItem(position)!!.isSelected
            }
            listView.re(position)
        }

        newView(v) { dialog, ctx ->
            btn0.setOnClickListener {
                dialog.dismiss()
                // The callback receives the selected items from the caller's own list, in list
                // order, after the dialog is gone. It may receive an empty list.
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
        // The content is set after show(), once the AlertDialog has built its own layout, so v
        // replaces that layout.
        val dialog: Dialog = builder.create()
        dialog.show()
        dialog.setContentView(v)
        ctx.windowManager.defaultDisplay
        // Clears focus on dismiss so an input field inside v does not keep focus.
        dialog.setOnDismissListener { dialog.currentFocus?.clearFocus() }
        // 允许对话框中的输入框弹出软键盘
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        // The caller wires its buttons only after the dialog is visible, and receives both the
        // dialog to dismiss and the activity.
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
     * Form with four text fields td0..td3, each prefilled with pDefault and pHint. select picks
     * numeric fields and the initial focus. The listener gets all four texts when the first button
     * is pressed.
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
            // The message row is hidden; pMsg appears only as the fallback title below.
            v.findViewById<View>(R.id.msg).visibility = View.GONE

            val td0 = v.findViewById<TextView>(R.id.td0)
            td0.text = pDefault
            td0.hint = pHint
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

            // select 1 makes td1..td3 numeric, and select 2 makes only td3 numeric. Any other
            // value keeps the input types from the layout.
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

            DimenUtils.toggleKeyboard(it, v, true)
            // Focus goes to td0 for select below 3, to td1 for 3 or 4, and to td2 for 5 and above;
            // for example, select 4 focuses td1.
            if(select < 3)
                td0.requestFocus()
            else if(select < 5)
                td1.requestFocus()
            else td2.requestFocus()

            v.findViewById<View>(R.id.ttTitle).visibility = View.GONE

            // An empty pTitle makes pMsg the dialog title.
            Widget.showDialogA(if(pTitle != "")pTitle else pMsg, v, 0f, 0f, -2, 0) { _, dialog, _, _, _ ->
                v.findViewById<TextView>(R.id.btn1).setOnClickListener { view ->
                    DimenUtils.toggleKeyboard(it, view, true)
                    // The keyboard is toggled before dismissing, while the view is still attached.
                    dialog?.dismiss()
                }
                v.findViewById<TextView>(R.id.btn0).setOnClickListener { view ->
                    DimenUtils.toggleKeyboard(it, view, true)
                    dialog?.dismiss()
                    // The texts are read when the button is clicked, so they reflect what the user
                    // typed, not the defaults.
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

        /**
         * Collects the catalog-style input settings into a CatalogInputDialog and runs it on the
         * activity. A null title becomes an empty string.
         */
        fun showCatalogInput(
            titleText: String?,
            hint0: String?,
            float0Hint: String?,
            text0: String?,
            btn0: String?,
            btn1: String?,
            accept: String?,
            inputType1: Int,
            text1: String,
            hint1: String?,
            btn2: String?,
            btn11: Int,
            catalogButtonClickListener: (View, Int, String, (Int, String) -> Unit) -> Unit,
            listener: (String, String, String, Int, String, Boolean) -> Unit
        ) {
            // text0 and accept are not passed to the catalog dialog. Only the arguments listed here
            // reach the dialog.
            App.runWithActivity(CatalogInputDialog(titleText ?: "",
                hint0,
                btn0,
                float0Hint,
                btn1,
                null,
                null,
                inputType1,
                text1,
                hint1,
                btn2,
                btn11,
                catalogButtonClickListener,
                listener))
        }

        fun showNumInput(title: String?, hint0: String?, listener: (String) -> Unit) {
            // The first field accepts signed decimal numbers, and NumInputCallback adapts the
            // two-string result to the single-string listener.
            showInputWithHints(
                title,
                hint0,
                null,
                null,
                null,
                null,
                null,
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED,
                NumInputCallback(listener))
        }

        fun showNumInputWithValue(title: String, listener: (String) -> Unit, hint0: String, value: String) {
            // value goes into the text1 slot of showInputWithHints, not text0, while hint0 stays
            // in the hint slot.
            showInputWithHints(
                title,
                hint0,
                null,
                null,
                value,
                null,
                null,
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED,
                NumInputWithValueCallback(listener))
        }
    fun showResDialog(res :Int,call :(Int) -> Unit){
        // The resource is resolved through the application context before any activity is
        // involved, then shown with OK and Cancel buttons and no title.
        val text = App.getContext().getString(res);

        showTextDialog(null,text,App.getStringRes(R.string.确定), App.getStringRes(R.string.取消),call)
    }

    fun showInputDialog(t :String?,callback: (String) -> Unit){
        // t serves as both the title and the hint, and the field starts empty.
        showInputText(t,t,"",callback)
    }

    fun showMultiChoice(x: Float, y: Float, title: String, call: (List<Int>) -> Unit, vararg strs: String) {
        // Each string becomes a ListItem in vararg order, so the indices returned by mult match
        // the order of strs.
        val list = ArrayList<ListItem>()
        strs.forEach {
            list += ListItem(it)
        }
        mult(title, list, x, y, call)
    }

    /**
     * Exposed as a static method for Java callers; the empty listener ignores which button was
     * pressed.
     */
    @JvmStatic
    fun showText(text :String) {
        showTextOk(text) {

        }
    }

    /**
     * 提示框（内容：text，按键：okText cancelText）
     */
    @JvmOverloads
    fun showTextWithButtons(text :String,okText :String,cancelText :String,callback: (Int) -> Unit){
        // Passes a null title; the dialog shows exactly the two labels given.
        showTextDialog(null,text,okText,cancelText,callback)
    }

    /**
     * 提示框（内容：text，按键：okText）
     */
    fun showTextWithButton(text: String, okText: String, callback: (Int) -> Unit) {
        // Passing null for the cancel label asks for a single-button dialog.
        showTextDialog(null,text,okText,null,callback)
    }

    /**
     * 提示框（内容：text，按键：确定）
     */
    fun showTextOk(text: String, listener: (Int) -> Unit) {
        showTextWithButton(text, App.getStringRes(R.string.确定),listener)
    }

    fun showTextPanel(text: String) {
        // Shows the text in a Text2Dialog with no buttons or callback.
        App.runWithActivity(Text2Dialog(text))
    }

    fun showConfirm(
        title: String,
        text: String,
        call: (Int) -> Unit
    ) {
        showTextDialog(title,text,App.getStringRes(R.string.确定), App.getStringRes(R.string.取消),call)
    }

    fun showConfirmText(text :String,listener: (Int) -> Unit){
        showTextDialog(null,text,App.getStringRes(R.string.确定), App.getStringRes(R.string.取消),listener)
    }

    fun showHtml(title: String?, text: String, ok: String?, savePath: String?, listener: (Int) -> Unit) {
        // Only the title, text, OK label and listener are passed; the fourth argument is null.
        App.runWithActivity(TextHtmlDialog(title, text, ok, null,listener))
    }
    @JvmOverloads
    fun showInputWithHints(
        titleText: String?,
        hint0: String?,
        float0Hint: String?,
        text0: String?,
        text1: String?,
        btn1: String?,
        accept: String?,
        inputType1: Int,
        listener: (String, String) -> Unit
    ) {
        // hint1 and btn0 are passed as null, and the third text from showInputFull is dropped, so
        // the listener sees only the first two fields.
        showInputFull(titleText,
            hint0,
            float0Hint,
            null,
            text0,
            text1,
            null,
            btn1,
            accept,
            inputType1,
            { t0: String, t1: String, _: String ->
                listener.invoke(t0,
                    t1)
            })
    }

    /**
     * 输入框弹窗
     * @param inputType1 输入框1的输入类型
     * @param handler 回调 text0 text1 text2
     */
    @JvmOverloads
    fun showInputFull(
        titleText: String?,
        hint0: String?,
        float0Hint: String?,
        hint1: String?,
        text0: String?,
        text1: String?,
        btn0: String?,
        btn1: String?,
        accept: String?,
        inputType1: Int,
        handler: (String, String, String) -> Unit
    ) {
        // float1Hint, func1 and hintBtn2 are passed as null; the fourth text and the boolean from
        // showInputExtended are dropped.
        showInputExtended(titleText,
            hint0,
            float0Hint,
            hint1,
            null,
            text0,
            text1,
            btn0,
            null,
            btn1,
            accept,
            inputType1,
            null,
            { t0: String, t1: String, t2: String, _: String, _: Boolean ->
                handler.invoke(t0, t1, t2)
            })
    }


    /**
     * 输入框弹窗(完整)
     * @param inputType1 输入框1的输入类型
     * @param listener 回调 td0 td1 td2 td3 及一个布尔值
     */
    @JvmOverloads
    fun showInputExtended(
        titleText: String?,
        hint0: String?, float0Hint: String?,
        hint1: String?,

        float1Hint: String?,
        text0: String?, text1: String?,
        btn0: String?, func1: String?,
        btn1: String?, accept: String?, inputType1: Int,
        hintBtn2: String?,
        listener: (String, String, String, String, Boolean) -> Unit
    ) {
        // float1Hint and func1 are not forwarded; two nulls fill those positions. A null title
        // becomes an empty string.
        App.runWithActivity(ExtendedInputDialog(titleText ?: "", hint0, text0, inputType1, float0Hint, text1, hint1, btn0, null, null,
            btn1, accept,hintBtn2, listener))
    }

    /**
     * 输入框弹窗(简便)
     * @param handler 回调 text0 text1 及一个布尔值
     */
    @JvmOverloads
    fun showInputWithType(
        titleText: String?,
        hint0: String?,
        float0Hint: String?,
        text0: String?,
        text1: String?,
        btn1: String?,
        accept: String?,
        hintBtn2: String,
        handler: (String, String, Boolean) -> Unit
    ){
        // The first field is always plain text, and the handler keeps the first two texts and the
        // boolean.
        showInputExtended(titleText,
            hint0,
            float0Hint,
            null,
            null,
            text0,
            text1,
            null,
            null,
            btn1,
            accept,
            InputType.TYPE_CLASS_TEXT,
            hintBtn2,
            { t0: String, t1: String, _: String, _: String, t4: Boolean ->
                handler.invoke(t0, t1, t4)
            })
    }

    fun showInputListener(
        titleText: String?,
        hint0: String?,
        float0Hint: String?,
        text0: String?,
        text1: String?,
        btn1: String?,
        accept: String?,
        listener: (String, String) -> Unit
    ) {
        // Fixes the input type to plain text and otherwise passes every argument through.
        showInputWithHints(titleText, hint0, float0Hint, text0, text1, btn1, accept, InputType.TYPE_CLASS_TEXT, listener)
    }

    fun showInputDefault(
        titleText: String?,
        hint0: String?,
        float0Hint: String?,
        text0: String?,
        text1: String?,
        listener: (String, String) -> Unit
    ) {
        // The OK and Cancel string resources fill the btn1 and accept slots.
        showInputWithHints(titleText, hint0, float0Hint, text0,
            text1, App.getStringRes(R.string.确定), App.getStringRes(R.string.取消), InputType.TYPE_CLASS_TEXT, listener)

    }

    fun showInputText(
        titleText: String?,
        hint0: String?,
        text: String, listener: (String) -> Unit
    ) {
        // The field allows multi-line text and starts with text. The second text is an empty
        // string, and its result is discarded.
        showInputWithHints(titleText,
            hint0,
            null,
            text,
            "",
            null,
            null,
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,
            { t0: String, _: String ->
                listener.invoke(t0)
            })
    }

    fun showInputSimple(titleText: String?, hint0: String?,listener: (String) -> Unit){
        // Same as showInputText with an empty starting text.
        showInputText(titleText,hint0,"",listener)
    }

    /**
     * 列表批量选择弹窗
     */
    fun showListBatchSelect(
        title: String,
        list: List<ListItem>,
        positionOn: Int,
        position1: Int,
        btn0Name: String,
        btn1Name: String,
        callback: (List<ListItem>) -> Unit
    ) {
        // positionOn is used as the list item layout and position1 as the column count, by their
        // position in listBatchSelectEditer.
        listBatchSelectEditer(positionOn,position1,list,title,btn0Name,btn1Name,callback)
    }

    fun showView(v: View, f: (Dialog, Activity) -> Unit) {
        newView(v, f)
    }

    /**
     * 单选列表
     */
    fun showRadioList(x: Float, y: Float, dataList: List<ListItem>, function: (Int) -> Unit) {
        // The constant 120 is passed as showRadioMini's id argument.
        showRadioMini(120,
            x,
            y,
            dataList,
            function)
    }

    fun showRadioForView(view: View, function: (Int) -> Unit, vararg dataList: String) {
        // view.x and view.y are relative to the view's parent, so the list opens at the view's
        // position within its parent rather than its position on screen.
        showRadioStrings(view.x,
            view.y,
            function,
            *dataList)
    }

    fun showRadioResList(x: Float, y: Float, function: (Int) -> Unit, vararg dataList: Int) {
        val list = ArrayList<ListItem>()
        // Each Int is treated as a string resource ID and resolved to its text before being
        // wrapped.
        for (i in dataList) {
            list += ListItem(App.getStringRes(i))
        }
        showRadioList(x, y, list, function)
    }

    fun showRadioStringList(x: Float, y: Float, dataList: List<String>, function: (Int) -> Unit) {
        val list = ArrayList<ListItem>()
        dataList.forEach {
            list += ListItem(it)
        }
        // Calls showRadioMini with the same id as showRadioList, so both paths give the same
        // dialog.
        showRadioMini(120, x, y, list, function)
    }

    fun showRadioStrings(x: Float, y: Float, listener: (Int) -> Unit, vararg dataList: String) {
        val list = ArrayList<ListItem>()
        for (i in dataList) {
            list += ListItem(i)
        }
        showRadioList(x,
            y,
            list,
            listener)
    }

    fun showRadioMini(
        id: Int,
        x: Float,
        y: Float,
        list: List<ListItem>,
        listener: (Int) -> Unit,
        functionNo: ((Int) -> Unit)? = null,
        position: Int = 0
    ) {
        // With the defaults, functionNo is null and position 0 is passed as the initial position.
        App.runWithActivity(MiniRadioDialog(list,position,functionNo,id,x,y,listener))
    }

    
    /**
     * Writes a label, text and input type into a float-labelled field. A null field does nothing,
     * and a null label hides the field.
     */
    fun bindFloatLabel(btn: FloatLabeledEditText?, str: String?, text: String?, inputType: Int) {
        if(btn==null) return
        if (str == null) {
            btn.visibility = View.GONE
            return
        }
        btn.hint = str
        // The editable text is expected at child index 1. With fewer than two children, only the
        // hint is set.
        if(btn.childCount<=1) return
        val t=btn.getChildAt(1)
        if (t is TextView) {
            t.text = text
            t.inputType = inputType
            // The field wraps onto up to five lines instead of scrolling horizontally.
            t.isSingleLine = false
            t.maxLines = 5
            t.setHorizontallyScrolling(false)
            t.postInvalidate()
        }
        btn.postInvalidate()
    }

fun showTextWithTitle(title :String, text :String, okText :String, otherText :String, cancelText :String, callback: (Int) -> Unit){
    // Three-button text dialog; the callback receives an Int identifying the pressed button.
    App.runWithActivity(TextDialogThreeButtons(title,text,okText,otherText,cancelText,callback))
}

    fun showTextDialog(title :String?, text :String, okText :String?, cancelText :String?, listener: (Int) -> Unit){

        // The dialog is built on the activity, on the UI thread.
        App.runWithActivity(TextDialogTwoButtons(title,text,okText,cancelText,listener))
    }

    /**
     * Button wiring in the (Dialog, Activity) -> Unit shape that newView expects, for a view
     * holding td0..td3 and the btn0 and btn1 buttons.
     */
    class Input72(private val v:View,
                  private val host: HostContext,
                  private val listener: (String, String, String, String, Boolean) -> Unit
    ):(Dialog, Activity) -> Unit {
        /**
         * The keyboard is toggled through host, not through ctx.
         */
        override operator fun invoke(dialog: Dialog, ctx: Activity):Unit{
            v.findViewById<TextView>(R.id.btn1).setOnClickListener { view ->
                DimenUtils.toggleKeyboard(host, view, true)
                dialog.dismiss()
            }
            v.findViewById<TextView>(R.id.btn0).setOnClickListener { view ->
                DimenUtils.toggleKeyboard(host, view, true)
                dialog.dismiss()

                // The four texts are read when the button is clicked, and the boolean passed is
                // always false.
                listener(v.findViewById<TextView>(R.id.td0).text.toString(),
                    v.findViewById<TextView>(R.id.td1).text.toString(),
                    v.findViewById<TextView>(R.id.td2).text.toString(),
                    v.findViewById<TextView>(R.id.td3).text.toString(),
                    false)
            }
        }
    }
}
