/*
 * Shows a piece of code in a dialog view, either as editable plain text or as a highlighted line
 * list parsed as HTML or JSON, and reports a chosen string back to the caller. ShowInit runs with
 * the dialog and its activity: it first installs Vue.callback, which dismisses the dialog and
 * forwards only non-null results, and then hands the code to Vue. Vue.setCode stores the code and
 * lets applyFormatType choose a view from the content. The format menu then switches between the
 * three formats, and long-pressing a list line can send that line through the callback or open it
 * with Mg.
 */
package cn.obsavan.page.fv

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.list.JsonHighlighter
import cn.obsavan.toolutils.ViewUtils
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherC
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ViewClickDispatcher
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import com.google.android.material.textfield.TextInputEditText
import org.jsoup.Jsoup

class FvE2DebugCoder {
    class ShowInit(private val vue: FvE2DebugCoder.Vue,
                   private val code: String, private val callback: (String) -> Unit): (Dialog, Activity) -> Unit {
        override fun invoke(dialog: Dialog, ctx: Activity) {
            // The callback is installed before setCode, so it is already in place by the time the
            // view is filled; a null result still closes the dialog but is not forwarded.
            vue.callback = { code ->
                dialog.dismiss()
                code?.let { callback.invoke(it) }
            }
            vue.setCode(code)
        }
    }

    class Vue(context: Context?): RelativeLayout(context) {
        companion object {
            /**
             * Handles the choice made from a list line's long-press menu, reading the text of the
             * line at the stored position in codeformatView.
             */
            class FormatItemLongClick: (Int) -> Unit {
                private val vue: Vue
                private val position: Int
                constructor(vue: Vue, position: Int) {
                    this.vue = vue
                    this.position = position
                }

                override fun invoke(i:Int) {
                    when (i) {
                        0 -> vue.callback?.invoke(vue.codeformatView.getItemText(position))
                        // Index 1 opens the line's text through Mg under an "m:e2/" address built
                        // from a temporary sign; other indexes do nothing.
                        1 -> Mg.loadAsync("m:e2/" + Mg.newTmpSign(vue.codeformatView.getItemText(position)))
                    }
                }
            }

            const val FORMAT_TEXT = 0

            @JvmStatic
            fun showFormatMenu(vue: Vue, view: View) {
                val list = ArrayList<ListItem>()
                for(s in vue.formatTypeList) list.add(ListItem(s))

                // curFormatType must be 0 to 2 here; applyFormatType(-1) resolves to 0 or 1 before
                // it returns, so after setCode the index is always valid.
                list[vue.curFormatType].nameColor = App.getColor(R.color.select)
                val x = ViewUtils.getScreenX(view)
                val y = ViewUtils.getScreenY(view)
                DiaUtils.showRadioList(x,y,list){
                    vue.applyFormatType(it)
                }
            }
        }

        /**
         * The index of each name matches the format numbers handled by applyFormatType.
         */
        val formatTypeList = arrayOf("TEXT","HTML","JSON")

        lateinit var ttCode: TextInputEditText
        lateinit var codeformatView: CodeFormatListView
        lateinit var ttFormat: TextView
        lateinit var btnEnter: TextView
        init {
            inflate(context, R.layout.fv_e2debug_coder,this)
            ttCode = this.findViewById(R.id.ttCode)
            codeformatView = this.findViewById(R.id.codeformatView)
            ttFormat = this.findViewById(R.id.ttFormat)
            btnEnter = this.findViewById(R.id.btnEnter)
            findViewById<View>(R.id.btnFormat).setOnClickListener(ViewClickDispatcher(this,5))
            findViewById<View>(R.id.btnCancel).setOnClickListener(PageClickListener(this, 1))
            findViewById<TextView>(R.id.btnEnter).setOnClickListener(EditorClickDispatcherC(this, 9))
        }

        private var code: String = ""
        fun setCode(code: String) {
            this.code = code
            // The format is worked out from the content by passing -1.
            App.runWithActivity { applyFormatType(-1) }
        }

        var callback: ((String?) -> Unit)? = null

        /**
         * Holds the format last applied; it also marks the selected entry in the format menu.
         */
        var curFormatType = 0

        // -1 picks the format from the content: HTML when Jsoup finds body elements, otherwise plain text
        fun applyFormatType(f:Int) {
            curFormatType = f
            // Empty code skips parsing and goes straight to plain text.
            if (StringUtils.isEmpty(code) && f == -1) return applyFormatType(0)
            when(f) {
                -1 -> {
                    try {
                        // For example, "<p>a</p>" gives one body child and selects HTML, while
                        // "hello" gives only a text node, no element children, and selects plain
                        // text. JSON is never chosen automatically, only from the menu.
                        if (Jsoup.parse(code).body().children().size > 0) applyFormatType(1)
                        else applyFormatType(0)
                    } catch (e: Exception) {
                        // Any parse failure falls back to plain text.
                        applyFormatType(0)
                    }
                }
                // Plain text shows the raw code in the editable field and hides the list.
                0 -> {
                    btnEnter.setText(R.string.确定);
                    ttFormat.setText(formatTypeList[0])
                    codeformatView.setVisibility(View.GONE)
                    ttCode.setVisibility(View.VISIBLE)
                    ttCode.setText(code);
                }
                // HTML and JSON both swap the editor for the list view and change the enter
                // button's text to R.string.帮助; they differ in list type (2 for HTML, 1 for JSON)
                // and in which JsonHighlighter parser fills the list.
                1 -> {
                    btnEnter.setText(R.string.帮助);
                    ttFormat.setText(formatTypeList[1])
                    codeformatView.setListType(2)
                    codeformatView.setVisibility(View.VISIBLE)
                    ttCode.setVisibility(View.GONE)
                    codeformatView.setData(JsonHighlighter.parseHtml(code))
                    // The long-press listener is set after setData, on whatever adapter nAdapter
                    // holds at that point; if nAdapter is null, no listener is attached.
                    codeformatView.nAdapter?.onItemLongClickListener = ListItemListener(this,1)
                }
                2 -> {
                    btnEnter.setText(R.string.帮助);
                    ttFormat.setText(formatTypeList[2])
                    codeformatView.setListType(1)
                    codeformatView.setVisibility(View.VISIBLE)
                    ttCode.setVisibility(View.GONE)
                    codeformatView.setData(JsonHighlighter.parseJson(code))
                    codeformatView.nAdapter?.onItemLongClickListener = ListItemListener(this,1)
                }
            }
        }

    }
}
