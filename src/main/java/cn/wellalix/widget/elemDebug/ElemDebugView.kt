/*
 * Hosts a web element inspector panel. The page pushes an element's markup in through setData,
 * which shows it as raw text, an HTML node list or a JSON tree; the mode is held in buttonType's
 * label (T, H or J). Tapping a node opens a menu to copy text or a tag, write edited HTML back
 * into the page through JavaScript, or turn the node into an element hiding rule. makeAdRule and
 * the ad button both build a "|host##selector" rule, let the user edit it, and pass the result to
 * addAdRule. addAdRule applies each rule to the current web view at once and collects it in
 * adRules, which the exit button hands to the ElemListener. The layout must be inflated and bound
 * before any view getter or click handler runs.
 */
package cn.wellalix.widget.elemDebug

import adapter.ListAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import butterknife.ButterKnife
import butterknife.OnClick
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.ad.AdRuleParser
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.TextEditer
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.CssSelectorUtils
import cn.obsavan.toolutils.ImageLoader
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import app.list.DomNode
import app.list.JsonHighlighter
import elemdebug.ElemListener
import org.jsoup.Jsoup
import java.util.regex.Pattern

@SuppressLint("SetTextI18n")
class ElemDebugView(
    context: Context,
    val nListener: ElemListener
) : FrameLayout(context) {
    /**
     * Each getter calls findViewById on every access rather than caching the view, so these work
     * only after init has inflated the layout.
     */
    private val buttonType: android.widget.TextView get() = findViewById(R.id.buttonType)
    private val listElem: cn.wellalix.widget.CodeFormat.CodeFormatListView get() = findViewById(R.id.listElem)
    private val textElem: android.widget.EditText get() = findViewById(R.id.textElem)
    private val buttonSelete: View get() = findViewById(R.id.buttonSelete)

    /**
     * Every accepted rule, each followed by ";\n\n"; the whole string is passed to the listener
     * when the exit button is pressed.
     */
    var adRules = ""

    fun addAdRule(s: String) {
        // Rejects empty and whitespace-only input, so blank text returned from the rule editor
        // adds nothing.
        if (s.isEmpty() || s.replace(Regex("\\s"), "").isEmpty()) {
            return
        }
        adRules = "$adRules$s;\n\n"

        // The parse callback applies the parsed rule to the web view the listener currently
        // returns and also stores the raw rule text as a custom rule.
        AdRuleParser.parse(s) { adReg ->
            WebUtils.applyAdReg(nListener.currentWeb(), adReg)
            AdManager.setCustomRule(s)
        }
    }

    init {
        // Inflation has to come before bind, because ButterKnife looks up the annotated button ids
        // in the inflated layout.
        inflate(context, R.layout.page_web_element_debug, this)
        ButterKnife.bind(this, this)

        // The label doubles as the display mode: "H" with list type 2 is the HTML node view, and
        // setData and makeAdRule both check for it.
        buttonType.text = "H"
        listElem.setListType(2)

        // The safe call means that if the list has no adapter yet, item taps open no menu.
        listElem.nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener { _, v, position ->
            onItemClickAt(v, position)
        }

        listElem.visibility = VISIBLE
        textElem.visibility = GONE
    }

    private fun onItemClickAt(v: View, position: Int) {
        // The labels are built from the same resources the when below compares against, so the
        // chosen index i is mapped back to an action by its label text; the last two entries
        // differ only by the trailing "+".
        val ls = listOf(
            ListItem(App.getStringRes(R.string.自由复制)),
            ListItem(App.getStringRes(R.string.复制标签)),
            ListItem(App.getStringRes(R.string.编辑) + "HTML"),
            ListItem(App.getStringRes(R.string.标记为广告)),
            ListItem(App.getStringRes(R.string.标记为广告) + "+")
        )
        DiaUtils.showRadioStrings(v.x, v.y, menu@{ i ->
            val item = listElem.getItem(position) ?: return@menu
            when (ls[i].name) {
                App.getStringRes(R.string.自由复制) -> listElem.focusItemText(position)
                App.getStringRes(R.string.复制标签) -> {
                    if (item.extra.name != null) {
                        DimenUtils.copyText(context, item.extra.name)
                    } else {
                        // Take the tag name from the first "<tag" in the line
                        val text = item.title.toString()
                        val groups = ArrayList<List<String>>()
                        if (!StringUtils.isEmpty(text)) {
                            // Captures the word characters after each "<", but only the first
                            // match is used. For example, "<div class=\"a\">" yields the row
                            // ["<div", "div"], and "div" is copied.
                            val matcher = Pattern.compile("<(\\w*)", Pattern.MULTILINE).matcher(text)
                            find@ while (matcher.find()) {
                                val row = ArrayList<String>()
                                row.add(matcher.group())
                                for (g in 1..matcher.groupCount()) {
                                    row.add(matcher.group(g) ?: break@find)
                                }
                                groups.add(row)
                            }
                        }
                        val tag = groups.getOrNull(0) ?: return@menu
                        if (tag.size > 1) {
                            DimenUtils.copyText(context, tag[1])
                            App.echo("Copy-" + tag[1])
                        }
                    }
                }
                App.getStringRes(R.string.编辑) + "HTML" -> App.runWithActivity {
                    TextEditer.show(it, 2, null, listElem.getItemText(position)) { text ->
                        val html = text.trim().replace("\n", "").replace("\r", "")
                        nListener.currentWeb()
                            .evaluateJavascript("m_edit_cur_html('" + StringUtils.escapeDelimiter(html, "'") + "')")
                    }
                }
                App.getStringRes(R.string.标记为广告) -> {
                    val node = listElem.getItem(position)?.extra ?: return@menu
                    makeAdRule(node, false)
                }
                App.getStringRes(R.string.标记为广告) + "+" -> {
                    val node = listElem.getItem(position)?.extra ?: return@menu
                    makeAdRule(node, true)
                }
                else -> {
                }
            }
        }, *ls.map { it.name }.toTypedArray())
    }

    // Builds an element hiding rule for the node (or its whole parent chain) and offers it for editing
    fun makeAdRule(node: DomNode, adPatentElem: Boolean) {
        // A rule is built only when the ad block check reports true and the panel is in "H" mode;
        // otherwise the tap has no effect.
        ExtendUtils.checkAdBlockEnabled {
            if (it) {
                if (buttonType.text.toString() != "H") return@checkAdBlockEnabled
                App.runWithActivity {
                    var rule: String? = ""
                    // For the "+" entry, each ancestor's selector is prepended, giving for example
                    // "div#main > ul > li.ad". The walk stops at the root or at the first ancestor
                    // without a usable selector.
                    if (adPatentElem) {
                        var current: DomNode? = node
                        val strs = StringBuilder()
                        while (current != null) {
                            val s = CssSelectorUtils.toCssSelector(current.html.toString())
                            if (s.isNullOrEmpty() || s.replace(Regex("\\s"), "").isEmpty()) {
                                break
                            }
                            if (strs.isNotEmpty()) {
                                strs.insert(0, " > ")
                            }
                            strs.insert(0, s)
                            current = current.parent
                        }
                        rule = strs.toString()
                    } else {
                        rule = CssSelectorUtils.toCssSelector(node.html.toString())
                        // If the node itself yields no usable selector, its direct parent's
                        // selector is tried once.
                        if (rule.isNullOrEmpty() || rule.replace(Regex("\\s"), "").isEmpty()) {
                            if (node.parent != null) {
                                rule = CssSelectorUtils.toCssSelector(node.parent!!.html.toString())
                            }
                        }
                    }
                    val element = rule
                    if (element.isNullOrEmpty() || element.replace(Regex("\\s"), "").isEmpty()) {
                        App.echo(App.getStringRes(R.string.错误))
                    } else {
                        var host = nListener.getUrl()
                        if (host != null) {
                            val index = host.indexOf("/", 8)
                            if (index != -1) {
                                host = host.substring(0, index)
                            }
                        }
                        // The rule format is "|" + host + "##" + selector, and the user can edit
                        // it in the editor before addAdRule receives it.
                        rule = "|$host##$rule"
                        App.runWithActivity { ctx ->
                            TextEditer.show(ctx, 3, "Add AdBlock Rule", rule) { tt ->
                                addAdRule(tt)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * ButterKnife routes taps on these ids to onClick once bind has run in init.
     */
    @OnClick(
        R.id.buttonFullScreen,
        R.id.buttonSelete,
        R.id.buttonPatent,
        R.id.buttonType,
        R.id.buttonAd,
        R.id.btnExit
    )
    fun onClick(view: View) {
        when (view.id) {
            R.id.btnExit -> nListener.exit(adRules)
            R.id.buttonFullScreen -> nListener.toggleWebVisible()//点击全屏
            R.id.buttonSelete -> nListener.toggleSelect()
            R.id.buttonPatent -> {
                nListener.selectParent()
            }
            R.id.buttonType -> {
                // The index order follows the labels TEXT, HTML, JSON. Switching to HTML or JSON
                // rebuilds the list from the raw text in textElem, so that text is the source for
                // every view; blank text clears the HTML list.
                DiaUtils.showRadioStrings(view.x, view.y, { i ->
                    when (i) {
                        0 -> {
                            buttonType.text = "T"
                            listElem.visibility = GONE
                            textElem.visibility = VISIBLE
                        }
                        1 -> {
                            listElem.setListType(2)
                            buttonType.text = "H"
                            listElem.visibility = VISIBLE
                            textElem.visibility = GONE
                            val s = textElem.text.toString()
                            listElem.setData(
                                if (s.isEmpty() || s.replace(Regex("\\s"), "").isEmpty()) null
                                else JsonHighlighter.parseElementChildren(null, Jsoup.parse(s).body())
                            )
                        }
                        2 -> {
                            listElem.setListType(1)
                            buttonType.text = "J"
                            listElem.visibility = VISIBLE
                            textElem.visibility = GONE
                            listElem.setData(JsonHighlighter.parseJson(textElem.text.toString()))
                        }
                        else -> {}
                    }
                }, "TEXT", "HTML", "JSON")
            }
            R.id.buttonAd -> {
                if (nListener.currentWeb().enableElementTools) {
                    // Here the selector comes from whatever text is in textElem, not from a list
                    // item; an empty selector aborts with an error message.
                    val selector = CssSelectorUtils.toCssSelector(textElem.text.toString())
                    if (StringUtils.isEmpty(selector.trim())) {
                        App.echo(App.getStringRes(R.string.错误))
                        return
                    }
                    ExtendUtils.checkAdBlockEnabled {
                        if (it) {

                            var host = nListener.getUrl()
                            if (host != null) {
                                val index = host.indexOf("/", 8)
                                if (index != -1) {
                                    host = host.substring(0, index)
                                }
                            }
                            val rule = "|$host##$selector"

                            App.runWithActivity { ctx ->
                                TextEditer.show(ctx, 3, "Add AdBlock Rule", rule) { r ->
                                    addAdRule(r)
                                }
                            }
                        }
                    }

                } else {
                    // Shown when the current web view has element tools disabled, in which case no
                    // rule is offered.
                    App.echoResource(R.string.未选择元素)
                }
            }
            else -> {
            }
        }
    }
    //读框
    fun setData(curr: String) {
        textElem.setText(curr)
        // In "T" mode only the text box is updated; the list is rebuilt later from that text when
        // the user switches to "H" or "J".
        if (buttonType.text == "H") {
            listElem.setData(JsonHighlighter.parseHtml(curr))
        } else if (buttonType.text == "J") {
            listElem.setData(JsonHighlighter.parseJson(curr))
        }
    }

    fun setPatent(text: String) {
    }

    fun setSelectButtonState(select: Boolean) {
        App.runWithActivity {
            // Tints the select button with the select colour while selection is on and the normal
            // text colour otherwise, run through runWithActivity.
            ImageLoader.setTintColor(buttonSelete, App.getColor(if (!select) R.color.text else R.color.select))
        }
    }
}
