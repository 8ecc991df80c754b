/*
 * Shows dialogs on whichever Activity is on top: single-field text and number input, input with a
 * picker button, radio and edit popups anchored at screen positions, one- to three-button plain or
 * HTML alerts, and a color picker. Most entry points go through showOnActivity, which runs the
 * builder on the UI thread with the top Activity. Custom layouts then pass through showNewView or
 * showViewDialog, which show an AlertDialog, swap in the view and hand the dialog to a callback
 * that binds its buttons. Results arrive through listener lambdas, mostly when a confirm-style
 * button or an item is tapped; showEditPopup instead reports when its popup closes.
 */
package cn.obsavan.toolutils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.text.Html
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import cn.obsavan.apps.utils.ItemViewUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.UDialog
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import cn.obsavan.toolutils.ColorUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.card.MaterialCardView
import top.defaults.colorpicker.ColorPickerView
import com.gyf.immersionbar.ImmersionBar

object DiaUtils {

    // 输入对话框
    fun showInput(title: String?, hint0: String?, hint1: String?, text0: String?, text1: String?, text2: String?, text3: String?, inputType: Int, listener: (String, String) -> Unit) {
        // Adapts the two-argument listener to the five values read on confirm, dropping the third
        // and fourth fields and the checkbox state.
        val inputListener: (String, String, String, String, Boolean) -> Unit = { td0, td1, _, _, _ ->
            listener(td0, td1)
        }
        showOnActivity { aty ->
            val view = View.inflate(aty, R.layout.diautils_input, null)
            view.findViewById<TextView>(R.id.title).text = title
            // Only ft0 gets a hint, so setupFloatEdit hides ft1 to ft3 without setting their text,
            // and the dialog shows a single field.
            setupFloatEdit(view.findViewById(R.id.ft0), hint0, text0,inputType)
            setupFloatEdit(view.findViewById(R.id.ft1), null, text1,inputType)
            setupFloatEdit(view.findViewById(R.id.ft2), null, null,inputType)
            setupFloatEdit(view.findViewById(R.id.ft3), null, null,inputType)
            view.findViewById<TextView>(R.id.btn0).text = aty.getString(R.string.确定)
            view.findViewById<TextView>(R.id.btn1).text = aty.getString(R.string.取消)
            // The checkbox stays hidden, but confirm still reads its state.
            view.findViewById<android.widget.CheckBox>(R.id.check).visibility = android.view.View.GONE
            // showNewView posts through showOnActivity again, so the dialog appears on whichever
            // Activity is on top at that later moment.
            showNewView(view, fun(dia: Dialog,it: Activity){
                view.findViewById<TextView>(R.id.btn1).setOnClickListener { _->
                    KeyboardUtils.hideSoftInput(aty)
                    dia.dismiss()
                }
                // Hides the keyboard and dismisses before calling back, so the listener runs with
                // this dialog already closed.
                view.findViewById<TextView>(R.id.btn0).setOnClickListener { _->
                    KeyboardUtils.hideSoftInput(aty)
                    dia.dismiss()
                    inputListener(view.findViewById<TextView>(R.id.td0).text.toString(),
                        view.findViewById<TextView>(R.id.td1).text.toString(),
                        view.findViewById<TextView>(R.id.td2).text.toString(),
                        view.findViewById<TextView>(R.id.td3).text.toString(),
                        view.findViewById<android.widget.CheckBox>(R.id.check).isChecked)
                }
            })
        }
    }


    /**
     * 弹出mini菜单
     * @param x Float
     * @param y Float
     * @param listener Function1<Int, Unit>
     * @param dataList Array<out String>
     */
    fun showRadioMini(x: Float, y: Float,listener: (Int) -> Unit,vararg dataList: String) {
        // Each string becomes one row, and the index later passed to listener matches its vararg
        // position.
        val list = ArrayList<ListItem2>()
        dataList.forEach {
            list.add(ListItem2(it))
        }
        showOnActivity { aty ->
            val dialog = UDialog(aty)
            val viewList = ListView(aty, null)
            viewList.setBackgroundColor(ColorUtils.resolveColor(R.color.back))
            // A first entry starting with ">" switches every row to the o_t layout; an empty list
            // or any other first entry uses the centered name layout.
            val layout = if(list.isNotEmpty() && (list.size > 0 && (list[0].name?.startsWith(">") == true)) ) R.layout.o_t else R.layout.item_name_center
            viewList.setupAdapter(layout)
            viewList.set(list)
            // Picking a row reports its index and then closes the popup; closing it any other way
            // reports nothing.
            viewList.nAdapter?.setOnItemClickListener { _, _, i ->
                listener(i)
                dialog.dismissDialog()
            }
            val vv = MaterialCardView(aty)
            vv.radius = 15f
            vv.addView(viewList)
            // The card is 120 dp wide, with its height set by content, and is placed at the given
            // coordinates.
            dialog.showAtPosition(vv, ViewUtils.dpToPx(120),WindowManager.LayoutParams.WRAP_CONTENT,x,y)
        }
    }


    // 弹出框 选择框
    fun showInputAndSelect(title: String, hint0: String, hint1: String, text0: String, text1: String, onText1ClickListener: (TextView) -> Unit, onCallback: (String, String) -> Unit) = showOnActivity { aty ->
        val view = View.inflate(aty, R.layout.diautils_input_select, null)
        val hint0v: TextView = view.findViewById(R.id.hint0)
        val hint1v: TextView = view.findViewById(R.id.hint1)
        val text0v: EditText = view.findViewById(R.id.text0)
        val text1v: TextView = view.findViewById(R.id.text1)
        val btnText1v: View = view.findViewById(R.id.btnText1)

        // The click handler receives the text1 view itself so the caller can change its text,
        // which is what confirm returns.
        btnText1v.setOnClickListener { onText1ClickListener(text1v) }

        hint0v.text = hint0
        hint1v.text = hint1
        text0v.setText(text0)
        text1v.text = text1

        view.findViewById<TextView>(R.id.title).text = title
        showNewView(view, fun(dia: Dialog,it: Activity){
            view.findViewById<View>(R.id.btn0).setOnClickListener {
                KeyboardUtils.hideSoftInput(it);dia.dismiss()
                // Only the first field is trimmed; the second is returned exactly as displayed.
                onCallback(text0v.text.toString().trim(),text1v.text.toString())
            }
            view.findViewById<View>(R.id.btn1).setOnClickListener {
                KeyboardUtils.hideSoftInput(it);dia.dismiss()
            }
        })
    }


    // 普通信息对话框
    fun showTextSimple(text: String) = showTextConfirm(text) {}

    // 二选项对话框
    fun showTextOkCancel(text: String,listener: (Int) -> Unit) = showTextTwoButtons(
        title = null,
        bt0 = StringUtils.getString(R.string.确定),
        bt1 = StringUtils.getString(R.string.取消),
        text = text,listener = listener)

    // 二选项对话框
    fun showTextTwoButtons(title: String?, text: String, bt0: String?,bt1: String?,listener: (Int) -> Unit) {
        // The positive button reports 0 and the negative 1. With bt1 null there is no negative
        // button, so only 0 can arrive, and closing the dialog any other way does not call
        // listener.
        showOnActivity { aty ->
            val builder = AlertDialog.Builder(aty)
            title?.let { builder.setTitle(it) }
            builder.setMessage(text)
            builder.setPositiveButton(bt0) { dialog, _ ->
                listener(0)
            }
            bt1?.let { it1 ->
                builder.setNegativeButton(it1) { dialog, _ ->
                    listener(1)
                }
            }
            builder.show()
        }
    }

    // 三选项对话框
    fun showTextThreeButtons(name: String, text: String, bt0: String,bt1: String,bt2: String,listener: (Int) -> Unit) {
        showOnActivity {
            val builder = AlertDialog.Builder(it)
            // An empty name leaves the dialog without a title.
            if(name.isNotEmpty())
                builder.setTitle(name)
            builder.setMessage(text)
            builder.setPositiveButton(bt0) { dialog, _ ->
                listener(0)
            }
            builder.setNegativeButton(bt1) { dialog, _ ->
                listener(1)
            }
            // The neutral button reports 2, alongside 0 for positive and 1 for negative.
            builder.setNeutralButton(bt2) { dialog, _ ->
                listener(2)
            }
            builder.show()
        }
    }

    /**
     * 显信息示界面（文本）
     * @param text String
     * @param listener Function1<Int, Unit>
     */
    fun showTextConfirm(text: String, listener: (Int) -> Unit) =
        showTextTwoButtons(title = null, text = text, bt0 = StringUtils.getString(R.string.确定),bt1 = null,listener = listener)

    /**
     * 显示Html信息
     * @param text String
     */
    fun showHtmlMessage(text: String) {
        showOnActivity { aty->
            val builder = AlertDialog.Builder(aty)
            // The message is parsed from HTML markup, and the single confirm button only closes
            // the dialog.
            builder.setMessage(Html.fromHtml(text))
            builder.setPositiveButton(StringUtils.getString(R.string.确定)) { dialog, _ ->

            }
            builder.show()
        }
    }

    /**
     * 显示Html确认框
     * @param name String?
     * @param text String
     * @param bt0 String
     * @param bt1 String?
     * @param listener Function1<Int, Unit>
     */
    fun showHtmlConfirm(name: String? , text: String, bt0: String, bt1: String?, listener: (Int) -> Unit) {
        showOnActivity { act1->
            val builder = AlertDialog.Builder(act1)
            // Works like showTextTwoButtons except that the message is parsed from HTML; a null
            // name gives no title, and a null bt1 drops the second button.
            name?.let { builder.setTitle(it) }
            builder.setMessage(Html.fromHtml(text))
            builder.setPositiveButton(bt0) { dialog, _ ->
                listener(0)
            }
            bt1?.let { t1->
                builder.setNegativeButton(t1) { dialog, _ ->
                    listener(1)
                }
            }
            builder.show()
        }
    }
    // 显示输入数字对话框
    fun showInputNum(title: String,listener: (String) -> Unit,hint: String, value: String) = showInput(title, hint, null, value, null, null, null, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED,{ v0,_ ->
        listener(v0)
    })

    // 显示文本输入界面
    fun showInputText(title: String?, hint: String?, text: String, listener: (String) -> Unit) = showInput(title, hint, null, text,"", null,null, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,{ v0,_ ->
        listener(v0)
    })

    /**
     * Builds a picker whose hex label tracks the current color, and tapping the label opens a text
     * input for typing a hex code. Confirm returns the last color the picker reported.
     */
    fun showColorPicker(defaultColor: Int,enableAlpha:Boolean,listener: (Int) -> Unit) = showOnActivity { aty->
        val view = View.inflate(aty, R.layout.diautils_color_select, null)
        val colorPickerView = view.findViewById<ColorPickerView>(R.id.colorPickerView)
        val vColorTextView  = view.findViewById<TextView>(R.id.vColor)

        vColorTextView.setOnClickListener {
            showInputText(StringUtils.getString(R.string.颜色),vColorTextView.text.toString(),vColorTextView.text.toString()){ colStr->
                var s = colStr
                // A missing "#" is added, and then only lengths 7 or 9 (six or eight hex digits)
                // are accepted, so "ff8800" becomes "#ff8800" and is applied.
                if(!s.startsWith("#"))
                    s = "#"+s
                if(s.length == 7 || s.length == 9) {
                    try {
                        // Text of an accepted length that Color.parseColor rejects, such as
                        // "#zzzzzz", is ignored and the picker keeps its color.
                        colorPickerView.setInitialColor(Color.parseColor(s))
                    }catch (_: Exception) {

                    }
                } else {
                    // A wrong length shows a toast instead, for example "12345", which becomes
                    // "#12345".
                    ToastUtils.showLong(
                        StringUtils.getString(R.string.字体无效))
                }
            }
        }

        colorPickerView.setInitialColor(defaultColor)
        colorPickerView.setEnabledAlpha(enableAlpha)

        // Holds the last color the picker reported. If none was reported, confirm returns the default color.
        var colorSelected = defaultColor
        colorPickerView.subscribe { color, _, _ ->
            vColorTextView.setBackgroundColor(color)
            // Light colors get the dark name color for the label text and others get white, so the
            // hex text stays readable on its own background.
            vColorTextView.setTextColor(ColorUtils.resolveColor(if(ColorUtils.isLight(color)) R.color.name else android.R.color.white))
            // The label shows eight hex digits when alpha is enabled and six when it is not.
            vColorTextView.text = if(enableAlpha) ColorUtils.toArgbHex(color) else ColorUtils.toRgbHex(color)
            colorSelected = color
        }

        // Calls showViewDialog directly, since this code already runs on the UI thread inside
        // showOnActivity.
        showViewDialog(aty, view, fun(dialog: Dialog, it: Activity) {
            val btnClose = view.findViewById<View>(R.id.btnCancel)
            btnClose.setOnClickListener {
                KeyboardUtils.hideSoftInput(it)
                dialog.dismiss()
            }

            val btnComplete = view.findViewById<View>(R.id.btnComplete)
            btnComplete.setOnClickListener {
                KeyboardUtils.hideSoftInput(it)
                dialog.dismiss()
                // Reports only after dismissing; the cancel button reports nothing.
                listener(colorSelected)
            }
        })

    }

    // 显示弹出文本编辑
    fun showEditPopup(view: TextView,callback: (String) -> Unit,) {
        // Builds an inline EditText styled from the tapped TextView and floats it over that view.
        // Whatever text it holds when the popup closes is passed to callback.
        val aty = ActivityUtils.getTopActivity()
        val con = view.context
        val rootView = EditText(con)
        rootView.textSize = 16f
        rootView.setText(view.text.toString())
        rootView.setPadding(ViewUtils.dpToPx(6), ViewUtils.dpToPx(2), ViewUtils.dpToPx(6), ViewUtils.dpToPx(2))
        rootView.setTextColor(view.textColors)
        rootView.setBackgroundColor(ColorUtils.resolveColor(R.color.back))
        rootView.minHeight = ViewUtils.dpToPx(35)
        rootView.minWidth = ViewUtils.dpToPx(60)

        // 获取View的X位置和Y位置
        val xPosition: Float = ViewUtils.getScreenX(view).toFloat()
        val yPosition: Float = ViewUtils.getScreenY(view).toFloat()

        // 获取屏幕的宽度
        val screenWidth = ScreenUtils.getAppScreenWidth()

        // 横向位置最多取屏幕宽度的三分之一
        val fx = if (xPosition > screenWidth / 3) {
            // On a 1080 px wide screen, a view at x 600 is drawn at 360, while one at x 200 stays
            // at 200.
            screenWidth / 3f
        } else {
            xPosition
        }

        // Uses the UDialog from the dialog package, not the cn.obsavan.utils.UDialog used
        // elsewhere in this object.
        val bg = cn.obsavan.toolutils.dialog.UDialog(aty)

        val dialog = bg.show(
            rootView,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            fx,
            yPosition - ImmersionBar.getStatusBarHeight(
                ActivityUtils.getTopActivity())
        )

        // The keyboard is requested right after showing so typing can start at once.
        ItemViewUtils.showKeyboard(rootView)

        // A slide reported as true closes the popup.
        dialog.slideListener = {
            if(it) {
                dialog.dismiss()
            }
        }

        // Focus is dropped and the IME hidden before the callback, so closing the popup reports
        // its current text; there is no separate cancel path.
        dialog.dismissListener = {
            rootView.isFocusable = false
            rootView.isFocusableInTouchMode = false
            ViewCompat.getWindowInsetsController(rootView)?.hide(WindowInsetsCompat.Type.ime())
            callback(rootView.text.toString())
        }

    }

    // 显示弹出菜单
    fun showRadioAt(view: View,listener: (Int) -> Unit,vararg dataList: String) {
        // 获取View的X位置和Y位置
        val xPosition: Float = ViewUtils.getScreenX(view).toFloat()
        val yPosition: Float = ViewUtils.getScreenY(view).toFloat()
        // Reuses showRadioMini, anchored at the screen position ViewUtils reports for the view.
        showRadioMini(x = xPosition,y = yPosition,listener = listener,*dataList)
    }


    fun setupFloatEdit(rootView: FloatLabeledEditText?, hint: String?, text: String?,inputType: Int) {
        // 将文本设置给 FloatLabeledEditText
        if (rootView == null) return
        if (hint == null) {
            // A null hint hides the whole field and skips setting its text.
            rootView.visibility = View.GONE
        } else {
            rootView.setHint(hint)
            // Index 1 is taken as the inner text view; with one child or fewer, only the hint is
            // set.
            if (rootView.childCount > 1) {
                val child = rootView.getChildAt(1) // 获取 EditText
                if (child is TextView) {
                    // 启用 多行
                    child.setText(text)
                    child.setInputType(inputType)
                    // Turning off single-line mode and horizontal scrolling lets long input wrap
                    // onto several lines.
                    child.setSingleLine(false)
                    child.setHorizontallyScrolling(false)
                    child.postInvalidate()
                }
                rootView.postInvalidate()
            }
        }
    }

    // 在当前Activity中弹出自定义视图对话框
    fun showNewView(v: View, listener: (Dialog, Activity) -> Unit) = showOnActivity { ctx ->
        showViewDialog(ctx, v, listener)
    }

    private fun showViewDialog(ctx: Activity, v: View, listener: (Dialog, Activity) -> Unit) {
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        val dialog = AlertDialog.Builder(ctx).create()
        dialog.show()
        dialog.setContentView(v)
        ctx.windowManager.defaultDisplay
        // Hides the keyboard for whichever view held focus when the dialog closes.
        dialog.setOnDismissListener {
            dialog.currentFocus?.let { focus -> KeyboardUtils.hideSoftInput(focus) }
        }
        // 允许对话框中的输入框弹出输入法
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        // Called once the dialog is visible, so the listener can bind buttons that dismiss it.
        listener(dialog, ctx)
    }

    // 基于当前Activity弹出对话框
    fun showOnActivity(listener: (Activity) -> Unit){
        // Runs listener on the UI thread with ActivityUtils' current top Activity, so these
        // helpers can be called from any thread.
        ThreadUtils.runOnUiThread { listener(ActivityUtils.getTopActivity()) }
    }

}
