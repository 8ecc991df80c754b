/*
 * A debug page that holds a source text in nStr and runs a user-written rule over it, listing what
 * the rule yields. The text arrives from a network fetch described by netItem (getNetData), from
 * setCode, or from the FvE2DebugCoder dialog, and each path updates nStr and the ttText view.
 * refreshResults reads the ttRule text and nStr, picks E2/JS or regex evaluation from the radioE2
 * state, and fills listResults. In regex mode each item also stores its capture groups as JSON in
 * t, which ResultItemClickHandler later reads. The buttons and long-press hand this instance to
 * listener classes, which read and write its views and fields directly.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherC
import cn.obsavan.apps.extend.mk._zhuti.nav.NavClickListener
import cn.obsavan.apps.item.NetItem
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.JsUtils
import cn.obsavan.apps.utils.RuleEngine
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.toolutils.StringUtils
import com.google.gson.Gson
import okhttp3.Headers
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref

/**
 * Serves as the shared host object: listeners and actions reach its views through findViewById and
 * change netItem and nStr directly.
 */
class FvE2Debug(context: Context) : LocalVueFrame(context, null) {
    /**
     * Describes the request that getNetData sends; NetItemEditorAction replaces it before each
     * fetch.
     */
    var netItem = NetItem()

    /**
     * Full source text that rules run against; ttText may show only a preview, so evaluation reads
     * this field rather than the view.
     */
    var nStr = ""
    init {
        inflate(context, R.layout.fv_e2debug, this)
        // Checked by default, so refreshResults starts in E2 mode and RuleEditAction receives type
        // 0.
        findViewById<RadioButton>(R.id.radioE2).isChecked = true

        findViewById<TextView>(R.id.btnNet).setOnClickListener(PageClickListener(this, 0))
        findViewById<TextView>(R.id.btnStart).setOnClickListener(
            EditorClickDispatcherC(
                this,
                8
            )
        )

        findViewById<LinearLayout>(R.id.btnText).setOnClickListener(NavClickListener(context, this, 1))
        // the rule editor offers E2 function tips (0) or regex tips (6) after the chosen mode
        findViewById<LinearLayout>(R.id.btnRule).setOnClickListener {
            // The IntRef is built inside the click handler, so each click reads the current radio
            // choice.
            App.runWithActivity(RuleEditAction(Ref.IntRef().apply { element = if (findViewById<RadioButton>(R.id.radioE2).isChecked) 0 else 6 }, this))
        }

        findViewById<ListView>(R.id.listResults).setupAdapter(R.layout.o_tt_auto_card)
        // With useHtml off, result text is shown as plain characters.
        findViewById<ListView>(R.id.listResults).nAdapter?.useHtml = false
        findViewById<ListView>(R.id.listResults).nAdapter?.onItemLongClickListener = ItemLongPressHandler(this, context, 1)
    }

    /**
     * Shows the loading dialog here; the callback closes it on both success and failure.
     */
    fun getNetData() {
        PageMg.showLoadingDialog()
        NetUtils.fetchByMode(netItem.mode, NetUtils.toRequestData(netItem),
            object : NetCallback {
                override fun onResponse(code: String, delayTime: Long, obj: Headers?) {
                    App.runWithActivity {
                        PageMg.closeLoadingDialog()

                        // nStr keeps the whole body; e.g. a 300-char body shows its first 100
                        // chars, while a 200-char body is shown in full because only lengths above
                        // 222 are cut.
                        nStr = code
                        // long responses only show a short preview
                        findViewById<TextView>(R.id.ttText).text = if (code.length > 222) code.substring(0, 100) else code
                    }
                }

                override fun onFailure(errmsg: String) {
                    PageMg.closeLoadingDialog()

                    // A failed fetch leaves nStr and ttText unchanged.
                    DiaUtils.showText("error：\n\n$errmsg")
                }
            }
        )
    }

    /**
     * Unlike a fetch, the text is shown in full with no preview cut; ResultItemClickHandler calls
     * this to make a result the new source.
     */
    fun setCode(str: String) {
        nStr = str
        findViewById<TextView>(R.id.ttText).text = nStr
    }

    companion object {
        const val MODE_NONE = 0

        /**
         * Clears the list first, then evaluates on App.runOnFixedThread. If radioE2 is checked, the rule
         * goes to RuleEngine (or to JS with a "js=" prefix). Otherwise the rule is a regex.
         */
        fun refreshResults(host: FvE2Debug, view: View) {
            // Cleared on the calling thread before the background work, so old results are gone
            // even if evaluation then throws.
            host.findViewById<ListView>(R.id.listResults).clear()
            App.runOnFixedThread {
                if (host.findViewById<RadioButton>(R.id.radioE2).isChecked) {
                    val rule = host.findViewById<TextView>(R.id.ttRule).text.toString()
                    val text = host.nStr
                    val results = CopyOnWriteArrayList<String>()
                    try {
                        // The script after the 3-char prefix runs with nStr as its input and
                        // yields exactly one item: the script result, or R.string.空 when it is
                        // null or empty.
                        if (rule.startsWith("js=")) {
                            val jsu = JsUtils(text, null, null)
                            val result: String = jsu.runScript(rule.substring(3)) ?: ""
                            if (!StringUtils.isEmpty(result)) {
                                host.findViewById<ListView>(R.id.listResults).add(ListItem().apply {
                                    name = result
                                })
                            } else {
                                host.findViewById<ListView>(R.id.listResults).add(ListItem().apply {
                                    name = App.getStringRes(R.string.空)
                                })
                            }
                            // Ends the lambda so a JS rule never also goes through RuleEngine.
                            return@runOnFixedThread
                        }

                        // Each returned element becomes its own item; null gives a single
                        // R.string.none item, while an empty result adds nothing.
                        val res = RuleEngine.evaluate(text, rule, null, null)
                        if (res != null) {
                            for (item in res) {
                                host.findViewById<ListView>(R.id.listResults).add(ListItem(item))
                            }
                        } else {
                            host.findViewById<ListView>(R.id.listResults).add(ListItem().apply { name = App.getStringRes(R.string.none) })
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        DiaUtils.showText("$e")
                    }
                } else {
                    val rule = host.findViewById<TextView>(R.id.ttRule).text.toString()
                    val text = host.nStr
                    // Rule and text are read on the fixed thread, but matching and list filling
                    // happen on the activity thread.
                    App.runWithActivity {
                        try {
                            val res = ArrayList<List<String>>()
                            // An empty text or rule skips matching, leaving the list empty.
                            if (!StringUtils.isEmpty(text) && !StringUtils.isEmpty(rule)) {
                                // MULTILINE lets ^ and $ match at each line. E.g. rule "(a)(b)?"
                                // on "ab a" gives ["ab","a","b"] and then ["a","a",""].
                                val matc = Pattern.compile(rule, Pattern.MULTILINE)
                                    .matcher(text)
                                loop@ while (matc.find()) {
                                    val ai = ArrayList<String>()
                                    ai.add(matc.group())
                                    // With no groups this range is empty, so the list holds only
                                    // the whole match.
                                    for (i in 1..matc.groupCount()) {
                                        val gp = matc.group(i)
                                        if (gp == null) {
                                            // a group without a match is kept as an empty string
                                            ai.add("")
                                            continue
                                        }
                                        ai.add(gp)
                                    }
                                    // Groups that did not take part in the match appear as
                                    // empty strings.
                                    res.add(ai)
                                }
                            }
                            for (item in res) {
                                if (item.isEmpty()) {
                                    continue
                                }

                                // The whole match becomes the visible item name.
                                val si = ListItem(item[0])

                                // the remaining groups are kept as JSON for the sub-expression menu
                                item.toMutableList().also {
                                    // For ["ab","a","b"] this leaves ["a","b"], stored in t as
                                    // JSON array text; with no groups t becomes "[]".
                                    it.removeAt(0)
                                    si.t = Gson().toJson(it)
                                }

                                host.findViewById<ListView>(R.id.listResults).add(si)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            DiaUtils.showText("$e")
                        }
                    }
                }
            }
        }

        /**
         * Opens the FvE2DebugCoder editor filled with nStr; its callback writes the edited text in
         * full to both ttText and nStr.
         */
        fun showCodeDialog(context: Context, host: FvE2Debug, view: View){
            val c = host.nStr
            val vue = FvE2DebugCoder.Vue(context)
            DiaUtils.showView(vue, FvE2DebugCoder.ShowInit(vue, c) {
                host.findViewById<TextView>(R.id.ttText).text = it
                host.nStr = it
            })
        }
    }
}
