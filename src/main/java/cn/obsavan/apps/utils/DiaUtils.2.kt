package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.text.InputType
import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import cn.obsavan.utils.DimenUtils
import app.tasks.HostContext

object DiaUtils {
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
            // text0 and accept are not passed to inputCatalog. Only the arguments listed here
            // reach the dialog.
            App.runOnUi(inputCatalog(titleText,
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

        /**
         * The input type allows a sign and a decimal point. The listener gets the raw string,
         * which may still be empty or just "-".
         */
        fun showNumInput(title: String?, hint0: String?, listener: (String) -> Unit) {
            showInputWithHints(
                title,
                hint0,
                null,
                null,
                null,
                null,
                null,
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED,
                inputNum1(listener))
        }

        /**
         * value becomes text1, the second field's starting text, not text0.
         */
        fun showNumInputWithValue(title: String, listener: (String) -> Unit, hint0: String, value: String) {
            showInputWithHints(
                title,
                hint0,
                null,
                null,
                value,
                null,
                null,
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED,
                inputNum2(listener))
        }
    fun showResDialog(res :Int,call :(Int) -> Unit){
        val text = App.getContext().getString(res);

        showTextDialog(null,text,App.getStringRes(R.string.确定), App.getStringRes(R.string.取消),call)
    }

    fun showInputDialog(t :String?,callback: (String) -> Unit){
        // t serves as both the title and the hint, and the input starts empty.
        showInputText(t,t,"",callback)
    }

    fun showMultiChoice(x: Float, y: Float, title: String, call: (List<Int>) -> Unit, vararg strs: String) {
        val list = ArrayList<ListItem>()
        strs.forEach {
            list += ListItem(it)
        }
        // Items keep the order of strs. An empty vararg yields an empty list.
        App.runOnUi(mult(title, list, x, y, call))
    }

    @JvmStatic
    fun showText(text :String) {
        // The button result is ignored.
        showTextOk(text) {

        }
    }

    /**
     * 提示框（内容：text，按键：okText cancelText）
     */
    @JvmOverloads
    fun showTextWithButtons(text :String,okText :String,cancelText :String,callback: (Int) -> Unit){
        showTextDialog(null,text,okText,cancelText,callback)
    }

    /**
     * 提示框（内容：text，按键：okText）
     */
    fun showTextWithButton(text: String, okText: String, callback: (Int) -> Unit) {
        // A null cancel label is passed, leaving only the ok button.
        showTextDialog(null,text,okText,null,callback)
    }

    /**
     * 提示框（内容：text，按键：确定）
     */
    fun showTextOk(text: String, listener: (Int) -> Unit) {
        showTextWithButton(text, App.getStringRes(R.string.确定),listener)
    }

    fun showTextPanel(text: String) {
        App.runOnUi(text2(text))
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

    /**
     * savePath is not passed on, and null goes in its place.
     */
    fun showHtml(title: String?, text: String, ok: String?, savePath: String?, listener: (Int) -> Unit) {
        App.runOnUi(textHtml(title, text, ok, null,listener))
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
        // The third field's text is dropped, so callers see only the first two values.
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
        // The fourth string and the flag are dropped.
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
        App.runOnUi(input7(titleText, hint0, text0, inputType1, float0Hint, text1, hint1, btn0, null, null,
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
        // The input type is always plain text here. The two middle strings are discarded and the
        // flag is kept.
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
        // Both button labels come from string resources, so they follow the app locale.
        showInputWithHints(titleText, hint0, float0Hint, text0,
            text1, App.getStringRes(R.string.确定), App.getStringRes(R.string.取消), InputType.TYPE_CLASS_TEXT, listener)

    }

    fun showInputText(
        titleText: String?,
        hint0: String?,
        text: String, listener: (String) -> Unit
    ) {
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
        App.runOnUi(listBatchSelectEditer(positionOn,position1,list,title,btn0Name,btn1Name,callback))
    }

    fun showView(v: View, f: (Dialog, Activity) -> Unit) {
        App.runOnUi(newView(v, f))
    }

    /**
     * 单选列表
     */
    fun showRadioList(x: Float, y: Float, dataList: List<ListItem>, function: (Int) -> Unit) {
        // Every list shown through here uses id 120.
        showRadioMini(120,
            x,
            y,
            dataList,
            function)
    }

    /**
     * view.x and view.y are relative to the view's parent, not to the screen.
     */
    fun showRadioForView(view: View, function: (Int) -> Unit, vararg dataList: String) {
        showRadioStrings(view.x,
            view.y,
            function,
            *dataList)
    }

    /**
     * Each Int must be a string resource id. It is resolved through App.getStringRes before the
     * list is built.
     */
    fun showRadioResList(x: Float, y: Float, function: (Int) -> Unit, vararg dataList: Int) {
        val list = ArrayList<ListItem>()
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

    /**
     * With the defaults, there is no second callback and position 0 is passed on.
     */
    fun showRadioMini(
        id: Int,
        x: Float,
        y: Float,
        list: List<ListItem>,
        listener: (Int) -> Unit,
        functionNo: ((Int) -> Unit)? = null,
        position: Int = 0
    ) {
        App.runOnUi(redioMini(list,position,functionNo,id,x,y,listener))
    }

    
    fun bindFloatLabel(btn: FloatLabeledEditText?, str: String?, text: String?, inputType: Int) {
        if(btn==null) return
        // A null label hides the whole field and leaves its text and input type unchanged.
        if (str == null) {
            btn.visibility = View.GONE
            return
        }
        btn.hint = str
        // The editable text is expected as child 1. With fewer children only the hint is set.
        if(btn.childCount<=1) return
        val t=btn.getChildAt(1)
        if (t is TextView) {
            t.text = text
            t.inputType = inputType
            // Lets long text wrap up to five lines instead of scrolling sideways.
            t.isSingleLine = false
            t.maxLines = 5
            t.setHorizontallyScrolling(false)
            // postInvalidate only schedules a redraw, so it may also be called off the UI thread.
            t.postInvalidate()
        }
        btn.postInvalidate()
    }

fun showTextWithTitle(title :String, text :String, okText :String, otherText :String, cancelText :String, callback: (Int) -> Unit){
    App.runOnUi(text4(title,text,okText,otherText,cancelText,callback))
}

    fun showTextDialog(title :String?, text :String, okText :String?, cancelText :String?, listener: (Int) -> Unit){

        // text3 runs on the calling thread; only what it returns is handed to runOnUi.
        App.runOnUi(text3(title,text,okText,cancelText,listener))
    }

    /**
     * Implements (Dialog, Activity) -> Unit, so an instance can be passed wherever a dialog setup
     * callback of that type is taken, such as showView.
     */
    class Input72(private val v:View,
                  private val host: HostContext,
                  private val listener: (String, String, String, String, Boolean) -> Unit
    ):(Dialog, Activity) -> Unit {
        /**
         * Both buttons dismiss first; only btn0 then reads td0 to td3 and calls the listener,
         * always with false as the flag. btn1 closes without calling it.
         */
        override operator fun invoke(dialog: Dialog, ctx: Activity):Unit{
            v.findViewById<TextView>(R.id.btn1).setOnClickListener { view ->
                DimenUtils.toggleKeyboard(host, view, true)
                dialog.dismiss()
            }
            v.findViewById<TextView>(R.id.btn0).setOnClickListener { view ->
                DimenUtils.toggleKeyboard(host, view, true)
                dialog.dismiss()

                // The fields are read through v after dismiss, so each of td0, td1, td2 and td3
                // must exist in v, or the text lookup throws.
                listener(v.findViewById<TextView>(R.id.td0).text.toString(),
                    v.findViewById<TextView>(R.id.td1).text.toString(),
                    v.findViewById<TextView>(R.id.td2).text.toString(),
                    v.findViewById<TextView>(R.id.td3).text.toString(),
                    false)
            }
        }
    }
}
