/*
 * Builds a search panel with a keyword field, a record list under it, and a two-page vertical
 * pager. Page 0 holds URL fragments that can be inserted into the field, and page 1 holds the
 * engine list. The text watcher classifies each edit and writes the send button's label, and
 * onSend later compares that label with string resources to choose between opening a URL and
 * running a search, so the label is the state that links them. onPageChanged resets the field,
 * fills it from the given page and then selects an engine without searching. selEngine either only
 * marks an engine or, on a click with non-blank text, searches at once.
 */
package cn.obsavan.theme.def.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.sql.SearchHistorySql
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.viewpager.VerticalViewPager
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.app.fp.BasePagerFragment
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlHelper
import cn.obsavan.utils.ViewDragHelper
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.page.ivue.viewpager.PageAdapter
import cn.obsavan.page.ivue.viewpager.PageEntry

import org.litepal.LitePal

class FpSoA : BasePagerFragment() {
    lateinit var mRoot: View
    lateinit var tdKeyword: EditText
    lateinit var listInputTips: ListView
    lateinit var listEngine: FpSoEngineListView
    lateinit var tipsViewPager: VerticalViewPager
    lateinit var listSoARecord: FpSoADataTipsView
    lateinit var btnCopyTips: View
    lateinit var btnSend: TextView
    lateinit var btnClear: View
    lateinit var imgIcon: ImageView

    /**
     * Engine used by onSend. selEngine turns 0 into the first list item's id and treats -1 as the
     * entry that opens engine settings.
     */
    var engineId = 0
    /**
     * Keyword of the page passed to onPageChanged, or that page's URL when the keyword is empty;
     * onPageChanged and onInit reset it to empty.
     */
    var pageKeyword = ""

    override fun createView(context: Context): View {
        // Every lateinit view is assigned here, and reading one earlier throws, so createView must
        // run before onPageChanged, selEngine or onSend.
        mRoot = View.inflate(context, R.layout.def_so1_search, null)
        tdKeyword = mRoot.findViewById(R.id.tdKeyword)
        tipsViewPager = mRoot.findViewById(R.id.tipsViewPager)
        listSoARecord = mRoot.findViewById(R.id.search_history)
        btnSend = mRoot.findViewById(R.id.btnSend)
        btnClear = mRoot.findViewById(R.id.btnClear)
        imgIcon = mRoot.findViewById(R.id.imgPic)
        btnCopyTips = mRoot.findViewById(R.id.search_copytips)

        mRoot.findViewById<View>(R.id.btnClear).setOnClickListener {
            tdKeyword.setText("")
        }
        mRoot.findViewById<View>(R.id.btnSend).setOnClickListener {
            onSend()
        }
        mRoot.findViewById<View>(R.id.imgPic).setOnClickListener {
            // Toggles the pager between page 0 and page 1; the text watcher also moves it on every
            // edit.
            tipsViewPager.currentItem = if (tipsViewPager.currentItem == 0) 1 else 0
        }
        // Copies the field text, returns to the browser tab through setupView, then shows a short
        // message.
        btnCopyTips.setOnClickListener {
            DimenUtils.copyText(context, tdKeyword.text.toString())
            DimenUtils.toggleKeyboard(context, tdKeyword, true)
            App.withBrowserTab {
                it.setupView()
            }
            App.echo("已复制")
        }
        // Starts hidden; only onPageChanged shows it, when it fills the field with a web page's
        // URL, and any later edit hides it again.
        btnCopyTips.visibility = View.GONE
        mRoot.setOnClickListener {
            // 点击空白处时按设置退出搜索
            if (AppConfigUtils.clickNullContentExitSearch) {
                App.withBrowserTab {
                    it.setupView()
                }
            }
        }

        tdKeyword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if (btnCopyTips.visibility == View.VISIBLE) {
                    btnCopyTips.visibility = View.GONE
                }
                listSoARecord.visibility = View.VISIBLE
                // An exception from setKeyword is printed and does not stop the label and pager
                // updates below.
                try {
                    listSoARecord.setKeyword(s.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Empty text gets the 取消 label, so onSend neither opens nor searches and only
                // returns to the tab.
                if (s.toString().length < 1) {
                    btnSend.text = App.getStringRes(R.string.取消)
                    btnClear.visibility = View.GONE
                    tipsViewPager.currentItem = 0
                } else {
                    // URLs and text starting with "m:" get the 打开 label, so onSend passes them
                    // through resolveUrl instead of searching.
                    if (UrlHelper.secondary.isUrl(s.toString())
                        || s.startsWith("m:")
                    ) {
                        btnSend.text = App.getStringRes(R.string.打开)
                        tipsViewPager.currentItem = 0
                    } else {
                        // Other text is searched. Text made only of ASCII letters, digits, '-' and
                        // '.' keeps page 0; anything else shows page 1. For example, "example.com"
                        // stays on page 0, while "hello world" moves to page 1 because of the
                        // space.
                        if (s.toString().matches(Regex("[a-zA-Z0-9-.]+"))) {
                            tipsViewPager.currentItem = 0
                        } else {
                            tipsViewPager.currentItem = 1
                        }
                        btnSend.text = App.getStringRes(R.string.搜索)
                    }
                    btnClear.visibility = View.VISIBLE
                }
            }
        })
        tdKeyword.setOnKeyListener(FpSoKeyListener(this))

        // Chosen by item.t2: 0 fills the field and may search, 3 opens a bookmark by id, and 4
        // opens a history row. Any other value does nothing.
        listSoARecord.onItemClickListener = onRecordClick@{ item, pos ->
            when (item.t2) {
                0 -> { // 自动补全
                    tdKeyword.setText(item.name)
                    // Places the cursor at the end; a search follows only when the config flag is
                    // set and the text is not blank.
                    tdKeyword.setSelection(tdKeyword.text.toString().length)
                    if (AppConfigUtils.clickRecord2Search && tdKeyword.text.toString().trim().isNotEmpty()) {
                        onSend()
                    }
                }
                3 -> { // 数据搜索
                    App.withBrowserTab {
                        it.setupView()
                    }
                    DataUtils.openBookmarkById(item.id)
                }
                4 -> { // 历史搜索

                    App.withBrowserTab {
                        it.setupView()
                    }

                    val hisId = item.id
                    // LitePal.find gives null when no row has this id. The tab has already been
                    // restored by then, and the labelled return ends the handler after the
                    // message. Only rows of type 2 open their URL.
                    val his = LitePal.find(HistorySql::class.java, hisId.toLong()) ?: run {
                        DiaUtils.showText(App.getStringRes(R.string.空数据))
                        return@onRecordClick
                    }
                    if (his.type == 2) {
                        val url = his.url
                        Mg.openUrl(url, "", false, false)
                    }
                }
            }
        }

        listEngine = FpSoEngineListView(context)
        // An engine tap is a click, so selEngine searches with that engine right away when the
        // field holds non-blank text.
        listEngine.listener = { _, _, item ->
            selEngine(item.id, true)
        }

        listInputTips = ListView(context, null)
        listInputTips.setupAdapter(R.layout.o_tag, 1, true)
        listInputTips.nAdapter?.hideEmptyText = true
        // 选择输入法提示
        listInputTips.nAdapter?.setOnItemClickListener { _, _, index ->
            val input = listInputTips.getItemName(index) ?: return@setOnItemClickListener

            val cursor = tdKeyword.selectionEnd
            tdKeyword.editableText.insert(cursor, input)
            val endCursorIndex = cursor + input.length
            tdKeyword.setSelection(endCursorIndex.coerceAtMost(tdKeyword.length()))
        }

        listInputTips.add(ListItem("http://"))
        listInputTips.add(ListItem("https://"))
        listInputTips.add(ListItem("/"))
        listInputTips.add(ListItem("."))
        listInputTips.add(ListItem("com"))
        listInputTips.add(ListItem("cn"))

        val viewPagerAdapter = PageAdapter()
        tipsViewPager.adapter = viewPagerAdapter
        tipsViewPager.禁止滑动 = true
        tipsViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Colours the icon differently on page 0 and page 1 so it shows which page is open.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    ViewUtils.setTint(imgIcon, App.getColor(R.color.name))
                } else {
                    ViewUtils.setTint(imgIcon, App.getColor(R.color.select))
                }
                imgIcon.setImageResource(R.mipmap.sousuo)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Page order must match the watcher: listInputTips becomes index 0 and listEngine index 1.
        viewPagerAdapter.list.add(PageEntry(listInputTips))
        viewPagerAdapter.update()


        viewPagerAdapter.list.add(PageEntry(listEngine))
        viewPagerAdapter.update()

        viewPagerAdapter.update()

        ViewDragHelper(mRoot)

        return mRoot
    }

    override fun onPageChanged(page: Page?) {
        pageKeyword = ""
        // setText fires the watcher, which rewrites the label, so the label assignments here run
        // after each setText to override it.
        tdKeyword.setText("")
        btnSend.text = App.getStringRes(R.string.取消)
        App.runOnUi {
            listEngine.reloadList()
            // Once the list is reloaded, engineId defaults to the first engine's id.
            if (listEngine.mLv.list.size > 0) {
                engineId = (listEngine.mLv.list[0] as ListItem).id
            }
        }
        page?.let {
            pageKeyword = it.PAGE_KEYWORD
            if (pageKeyword.isEmpty() && it is WebPage && it.PAGE_URL.isNotEmpty()) {
                pageKeyword = it.PAGE_URL
                // The watcher would label a URL 打开. The copy button is shown and the label reset
                // to 取消 afterwards, so pressing send without editing only returns to the tab.
                tdKeyword.setText(it.PAGE_URL)
                tdKeyword.setSelection(0,tdKeyword.text.length)
                btnCopyTips.visibility = View.VISIBLE
                btnSend.text = App.getStringRes(R.string.取消)
            }
            else {
                btnCopyTips.visibility = View.GONE
                tdKeyword.setText(pageKeyword)
            }
        }
        App.runWithActivity {
            if (listEngine.mLv.list.size > 0) {
                // The page's own engine takes precedence over engineId. Because isClick is false,
                // this only marks the engine and scrolls to it, and never searches.
                selEngine(page?.PAGE_ENGINE ?: engineId, false)
            }
        }
        DimenUtils.toggleKeyboard(requireContext(), tdKeyword, false)
        // Selects all text so that typing replaces it.
        tdKeyword.setSelection(0,tdKeyword.text.toString().length)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun selEngine(engine: Int, isClick: Boolean) {
        if (listEngine.mLv.size() == 0) return
        // On a click, -1 opens the "m:" settings page and returns to the tab; otherwise it only
        // triggers the scroll at the end.
        if (engine == -1) {
            if (isClick) {
                Mg.loadAsync("m:" + App.getStringRes(R.string.引擎设置))
                App.withBrowserTab {
                    it.setupView()
                }
            }
        } else {
            var eid = engine
            // For example, engine 0 with a first list item of id 5 sets engineId to 5.
            if (eid == 0 && listEngine.mLv.size() > 0) {
                eid = listEngine.mLv.getItem(0)!!.id
            }
            engineId = eid

            if (isClick) {
                // Whitespace is stripped before the check, so "   " counts as empty and the engine
                // is only marked.
                if (tdKeyword.text.toString().isNullOrEmpty() || tdKeyword.text.toString().replace("\\s".toRegex(), "").isEmpty()) {
                    listEngine.mLv.setSelectedById(engineId)
                } else {
                    // Forces the search label before onSend, so text the watcher labelled 打开, such
                    // as a URL, is searched with the tapped engine.
                    btnSend.text = App.getStringRes(R.string.搜索)
                    onSend()
                }
            } else {
                listEngine.mLv.setSelectedById(engineId)
            }
        }
        // Scrolls only for selections made in code, so a tapped item keeps its place.
        if (!isClick) {
            listEngine.mLv.scrollToItem(listEngine.mLv.curSelect)
        }
    }

    override fun onInit() {
        pageKeyword = ""
        DimenUtils.toggleKeyboard(requireContext(), tdKeyword, true)
    }

    fun onSend() {
        // The text is read once, before the tab callback runs.
        val str = tdKeyword.text.toString()
        App.withBrowserTab {
            DimenUtils.toggleKeyboard(requireContext(), tdKeyword, true)
            // The action depends only on the label text. Any other label, such as 取消, skips both
            // branches and just returns to the tab.
            if (btnSend.text.toString() == App.getStringRes(R.string.打开)) {
                Mg.loadAsync(UrlHelper.secondary.resolveUrl(str, null))
            } else if (btnSend.text.toString() == App.getStringRes(R.string.搜索)) {
                App.log("ncur", engineId, listEngine.mLv.getItem(listEngine.mLv.curSelect)?.id)
                Mg.openByCategory(engineId.toLong(), str, false)
                // 记录搜索历史
                if (!AppConfigUtils.noRecordMode) {
                    // History is keyed by the exact text. An existing row only gets a new time,
                    // and its stored engine id stays unchanged; a new row records the current
                    // engineId. Nothing is written in no-record mode.
                    val sql = LitePal.where("value=?", str).findFirst(SearchHistorySql::class.java)
                    if (sql != null) {
                        sql.time = System.currentTimeMillis()
                        sql.save()
                    } else {
                        val newSql = SearchHistorySql()
                        newSql.value = str
                        newSql.time = System.currentTimeMillis()
                        newSql.searchEngineId = engineId.toLong()
                        newSql.save()
                    }
                }
            }
            // Runs for every label, so send always hides the copy button and returns to the tab.
            btnCopyTips.visibility = View.GONE
            it.setupView()
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
