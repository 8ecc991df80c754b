/*
 * Shows a piece of text, resolved from a temporary sign, as plain text or as a highlighted HTML or
 * JSON line list. setTmp stores the sign, resolves it into CODE and schedules applyFormat(-1).
 * That call picks HTML or TEXT and then calls itself again with a concrete type. The format menu
 * and its listener feed a chosen index back into applyFormat. Each list render re-attaches the
 * long-press handler, which opens the per-line actions.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.list.JsonHighlighter
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ViewClickDispatcher
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.toolutils.StringUtils
import org.jsoup.Jsoup

class FvWebCode(context: Context) : LocalVueFrame(context, null) {

    /**
     * An index into formatTypeList, also used to highlight the current entry in showFormatMenu. It
     * ends at 0–2, because the recursive calls in applyFormat overwrite any -1.
     */
    var curFormatType = 0
    var tmpSign = ""
    val formatTypeList = arrayOf(
        "TEXT",
        "HTML",
        "JSON"
    )

    init {
        inflate(context, R.layout.fv_yuanma, this)
        findViewById<LinearLayout>(R.id.btnFormat).setOnClickListener(ViewClickDispatcher(this, 9))
    }

    fun bindAdapterListener() {
        // If the list has no adapter yet, no listener is set.
        findViewById<CodeFormatListView>(R.id.codeformatView).nAdapter?.onItemLongClickListener = AdapterListener(this, 4)
    }

    /**
     * The raw text being shown. Every format is rendered again from this value.
     */
    var CODE = ""
    fun applyFormat(type2:Int){
        var type:Int = type2
        curFormatType = type
        // Empty text can only be shown as plain text. Any other type, -1 included, is redirected
        // to 0 before detection runs.
        if(StringUtils.isEmpty(CODE) && type != 0){
            applyFormat(0)
            return
        }
        when(type){
            // -1: detect the format from the content
            -1 ->{
                try {
                    val doc = Jsoup.parse(CODE)
                    val body = doc.body()
                    if(body.childNodeSize() > 0){
                        type = 1
                        applyFormat(type)
                    }else{
                        type = 0
                        applyFormat(type)
                    }
                }catch (e:Exception){
                    type = 0
                    applyFormat(type)
                }
            }
            0 ->{
                findViewById<TextView>(R.id.ttFormat).text = App.getStringRes(R.string.格式化)
                findViewById<CodeFormatListView>(R.id.codeformatView).visibility = GONE
                findViewById<TextView>(R.id.ttCode).visibility = VISIBLE
                findViewById<TextView>(R.id.ttCode).text = CODE
            }
            1 ->{
                findViewById<TextView>(R.id.ttFormat).text = formatTypeList[1]
                // The list type codes differ from the format indices: HTML uses 2 here and JSON
                // uses 1.
                findViewById<CodeFormatListView>(R.id.codeformatView).setListType(2)
                findViewById<CodeFormatListView>(R.id.codeformatView).visibility = VISIBLE
                findViewById<TextView>(R.id.ttCode).visibility = GONE
                findViewById<CodeFormatListView>(R.id.codeformatView).setData(JsonHighlighter.parseHtml(CODE))
                // Re-attached after each setData so that long presses reach the current adapter.
                bindAdapterListener()
            }
            2 ->{
                findViewById<TextView>(R.id.ttFormat).text = formatTypeList[2]
                findViewById<CodeFormatListView>(R.id.codeformatView).setListType(1)
                findViewById<CodeFormatListView>(R.id.codeformatView).visibility = VISIBLE
                findViewById<TextView>(R.id.ttCode).visibility = GONE
                findViewById<CodeFormatListView>(R.id.codeformatView).setData(JsonHighlighter.parseJson(CODE))
                bindAdapterListener()
            }
        }
    }

    fun setTmp(sign: String) {
        tmpSign = sign
        // Formatting always starts from auto-detection and is deferred through
        // App.runWithActivity.
        CODE = Mg.resolveSign(sign)
        // Formatting is deferred through App.runWithActivity and always starts with auto-detection.
        App.runWithActivity { applyFormat(-1) }
    }

    companion object {
        @JvmStatic
        fun showFormatMenu(p: FvWebCode, view: View) {
            val select = ArrayList<ListItem>()
            for (item in p.formatTypeList) {
                select.add(ListItem(item))
            }
            select[p.curFormatType].nameColor = App.getColor(R.color.select)
            DiaUtils.showRadioList(view.x, view.y,
                select,
                FormatTypeSelectListener(p)
            )
        }
    }

}
