/*
 * Runs a search panel fragment: a keyword editor, a two-page vertical pager (URL fragment tips on
 * page 0, engine list on page 1) and a record list filtered by the typed text. Each edit sets the
 * send button's label to R.string.取消, 打开 or 搜索 and picks the pager page. onSend later reads that
 * label to choose between loading a URL and searching with engineId, which selEngine keeps.
 * createView must run before any other member, since it assigns every lateinit view. onPageChanged
 * refills the editor from the given page and reloads the engine list.
 */
package cn.obsavan.theme.def.so2

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.sql.SearchHistorySql
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherD
import cn.obsavan.jusou.R
import cn.obsavan.page.fv.FvStateBar
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.viewpager.VerticalViewPager
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.app.fp.BasePagerFragment
import cn.obsavan.theme.def.search.FpSoADataTipsView
import cn.obsavan.theme.def.search.FpSoEngineListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlHelper
import cn.obsavan.utils.ViewDragHelper
import cn.obsavan.toolutils.ViewUtils
import androidx.viewpager.widget.ViewPager
import cn.obsavan.page.ivue.viewpager.PageAdapter
import cn.obsavan.page.ivue.viewpager.PageEntry
import adapter.ListAdapter
import org.litepal.LitePal

class FpSoB : BasePagerFragment() {

    lateinit var mRoot: View

    lateinit var fvState: FvStateBar
    lateinit var tdKeyword: EditText
    lateinit var listUrlTips: ListView
    lateinit var listAEngine: FpSoEngineListView
    lateinit var tipsViewPager: VerticalViewPager
    lateinit var listSoARecord: FpSoADataTipsView
    lateinit var btnCopyTips: View
    lateinit var btnSend: TextView
    lateinit var btnClear: View
    lateinit var imgIcon: ImageView
    /**
     * Engine id passed to Mg.openByCategory and stored with new search history rows; written only
     * by selEngine.
     */
    var engineId = 0
    /**
     * Reset by onInit and onPageChanged and filled from the page's keyword or URL there; the local
     * in selEngine shadows it.
     */
    var keyword = ""

    override fun createView(context: Context): View {
        mRoot = View.inflate(context ,R.layout.def_so2_search, null)


        fvState = mRoot.findViewById(R.id.fvState)
        tdKeyword = mRoot.findViewById(R.id.tdKeyword)
        tipsViewPager = mRoot.findViewById(R.id.tipsViewPager)
        listSoARecord = mRoot.findViewById(R.id.search_history)
        btnSend = mRoot.findViewById(R.id.btnSend)
        btnClear = mRoot.findViewById(R.id.btnClear)
        imgIcon = mRoot.findViewById(R.id.imgPic)
        btnCopyTips = mRoot.findViewById(R.id.search_copytips)

        fvState.setFPSearch(true)

        // Clearing fires afterTextChanged with empty text, which sets the label back to 取消 and
        // hides this button.
        mRoot.findViewById<View>(R.id.btnClear).setOnClickListener {
            tdKeyword.text.clear()
            tdKeyword.requestFocus()
        }

        mRoot.findViewById<View>(R.id.btnSend).setOnClickListener {
            onSend()
        }

        mRoot.findViewById<View>(R.id.imgPic).setOnClickListener(EditorClickDispatcherD(this, 12))

        btnCopyTips.setOnClickListener {
            DimenUtils.copyText(context, tdKeyword.text.toString())
            DimenUtils.toggleKeyboard(context, tdKeyword, true)
            App.withBrowserTab { it.setupView() }
            App.echo("已复制")
        }
        // Hidden from the start; only onPageChanged shows it, when it prefills a WebPage URL, and
        // any later edit hides it again.
        btnCopyTips.visibility = View.GONE

        // Taps that reach the root view rather than a child close the panel, if
        // AppConfigUtils.clickNullContentExitSearch is set.
        mRoot.setOnClickListener {
            if(AppConfigUtils.clickNullContentExitSearch) App.withBrowserTab { it.setupView() }
        }

        tdKeyword.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Rules by text: empty gives 取消 and page 0; URL or "m:" prefix gives 打开 and page 0;
            // otherwise 搜索, with page 0 for input such as "abc-1.x" that matches the letters,
            // digits, dot and dash pattern and page 1 for "two words".
            override fun afterTextChanged(s: Editable) {
                if(btnCopyTips.visibility == View.VISIBLE){
                    btnCopyTips.visibility = View.GONE
                }
                listSoARecord.visibility = View.VISIBLE
                try {
                    listSoARecord.setKeyword(s.toString())
                }catch (e: Exception){
                    e.printStackTrace()
                }
                if(s.toString().length < 1){
                    btnSend.text = App.getStringRes(R.string.取消)
                    btnClear.visibility = View.GONE
                    tipsViewPager.currentItem = 0
                }
                else{
                    if(UrlHelper.isUrl(s.toString()) || s.startsWith("m:")){
                        btnSend.text = App.getStringRes(R.string.打开)
                        tipsViewPager.currentItem = 0
                    }
                    else{
                        // domain-like input keeps the url tips page, anything else shows the engine list
                        if(s.toString().matches("[a-zA-Z0-9-.]+".toRegex())){
                            tipsViewPager.currentItem = 0
                        }else{
                            tipsViewPager.currentItem = 1
                        }
                        btnSend.text = App.getStringRes(R.string.搜索)
                    }
                    btnClear.visibility = View.VISIBLE
                }
            }
        })
        tdKeyword.setOnKeyListener { v, keyCode, event ->
            // Enter key
            if(keyCode == 66){
                if(event.action == KeyEvent.ACTION_DOWN) onSend()
                return@setOnKeyListener true
            }
            false
        }
        // t2 picks the action; any value other than 0, 3 or 4 is ignored.
        listSoARecord.onItemClickListener = { data, position ->
            when(data.t2){
                0 -> {
                    // setText runs the text watcher first, so the label is already set when onSend
                    // reads it below.
                    tdKeyword.setText(data.name)
                    tdKeyword.setSelection(tdKeyword.text.toString().length)
                    if(AppConfigUtils.clickRecord2Search){
                        if(tdKeyword.text.toString().trim().isNotEmpty()){
                            onSend()
                        }
                    }
                }
                4 -> {
                    App.withBrowserTab { it.setupView() }
                    // also returns its non-null receiver, so the message shows only when no
                    // HistorySql row has this id; a row of any type other than 2 opens nothing.
                    LitePal.find(HistorySql::class.java, data.id.toLong())?.also {
                        if(it.type == 2){
                            Mg.openUrl(it.url, "", false, false)
                        }
                    }?:DiaUtils.showText(App.getStringRes(R.string.空数据))
                }
                3 -> {
                    App.withBrowserTab { it.setupView() }
                    DataUtils.openBookmarkById(data.id)
                }
            }
        }

        listAEngine = FpSoEngineListView(context)
        listAEngine.listener = { view, pos, item ->
            selEngine(item.id, true)
        }

        listUrlTips = ListView(context, null)
        listUrlTips.setupAdapter(R.layout.o_tag, 1, true)
        listUrlTips.nAdapter?.hideEmptyText = true
        // Appends the tapped fragment at the cursor, focusing the editor first so the insertion
        // lands in it.
        listUrlTips.nAdapter?.setOnItemClickListener { _, _, idx ->
            val item = listUrlTips.getItem(idx) ?: return@setOnItemClickListener
            if(!tdKeyword.isFocused){
                tdKeyword.requestFocus()
            }
            tdKeyword.text.insert(tdKeyword.selectionStart, item.name)
        }

        listUrlTips.add(ListItem("http://"))
        listUrlTips.add(ListItem("https://"))
        listUrlTips.add(ListItem("/"))
        listUrlTips.add(ListItem("."))
        listUrlTips.add(ListItem("com"))
        listUrlTips.add(ListItem("cn"))

        // Page order matters: index 0 is listUrlTips and index 1 is listAEngine, the values
        // afterTextChanged writes to currentItem.
        val pager = PageAdapter()
        tipsViewPager.adapter = pager
        tipsViewPager.禁止滑动 = true
        tipsViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageSelected(i: Int) {
                // Tints the icon with R.color.name on the tips page and R.color.select on the
                // engine page.
                ViewUtils.setTint(imgIcon, if(i == 0) App.getColor(R.color.name) else App.getColor(R.color.select))
                imgIcon.setImageResource(R.mipmap.sousuo)
            }

            override fun onPageScrolled(i: Int, v: Float, i2: Int) {

            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })

        pager.list.add(PageEntry(listUrlTips))
        pager.notifyDataSetChanged()
        pager.list.add(PageEntry(listAEngine))
        pager.notifyDataSetChanged()
        pager.notifyDataSetChanged()

        ViewDragHelper(mRoot)

        return mRoot
    }

    /**
     * sel -1 is the engine settings entry, opened only on a click. sel 0 means the first listed
     * engine; with first item id 7, engineId becomes 7. Does nothing when the engine list is
     * empty.
     */
    fun selEngine(sel: Int, isclick: Boolean){
        if(listAEngine.mLv.size() == 0)return
        var idd = sel
        if(idd == -1){
            if(isclick){
                Mg.loadAsync("m:" + App.getStringRes(R.string.引擎设置))
                App.withBrowserTab { it.setupView() }
            }
        }else{
            if(idd == 0) if(listAEngine.mLv.size() > 0) idd = listAEngine.mLv.getItem(0)!!.id
            engineId = idd
            if(isclick){
                val keyword = tdKeyword.text.toString()
                // Whitespace-only text counts as empty, so the click just highlights the engine.
                if(keyword.isEmpty() || keyword.replace("\\s".toRegex(), "").isEmpty()){
                    listAEngine.mLv.setSelectedById(idd)
                }else{
                    // onSend acts on the current label; if it reads 打开 a URL loads instead of a
                    // search, and the highlight is left unchanged here.
                    onSend()
                }
            }else{
                listAEngine.mLv.setSelectedById(idd)
            }
        }
        // Scrolling to the selection happens only for programmatic calls, not for user clicks.
        if(!isclick){
            listAEngine.mLv.scrollToItem(listAEngine.mLv.curSelect)
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onInit() {
        keyword = ""
        DimenUtils.toggleKeyboard(ctx, tdKeyword, true)
    }

    /**
     * Resets the editor, applies the page's engine if nonzero, then shows its keyword. A WebPage
     * without a keyword shows its URL fully selected.
     */
    override fun onPageChanged(page: Page?) {

        keyword = ""
        tdKeyword.setText("")
        btnSend.text = App.getStringRes(R.string.取消)
        page?.also { p ->
            if(p.PAGE_ENGINE != 0){
                selEngine(p.PAGE_ENGINE, false)
            }
            keyword = p.PAGE_KEYWORD
            if(keyword.length == 0 && p is WebPage){
                if(p.PAGE_URL.length > 0){
                    keyword = p.PAGE_URL
                    // The order matters: setText runs the watcher, which hides the copy button and
                    // may set the label to 打开. The next two lines show the button and restore 取消
                    // after that.
                    tdKeyword.setText(p.PAGE_URL)
                    tdKeyword.setSelection(0, tdKeyword.text.length)
                    btnCopyTips.visibility = View.VISIBLE
                    btnSend.text = App.getStringRes(R.string.取消)
                }else{
                    btnCopyTips.visibility = View.GONE
                    tdKeyword.setText(keyword)
                }
            }else{
                btnCopyTips.visibility = View.GONE
                tdKeyword.setText(keyword)
            }
        }
        DimenUtils.toggleKeyboard(ctx, tdKeyword, false)
        tdKeyword.setSelection(0, tdKeyword.text.toString().length)

        // The engine list reloads later, then the first engine is selected; once this runs,
        // engineId is that item's id even if PAGE_ENGINE chose another above.
        App.post {
            listAEngine.reloadList()
            App.runOnUi {
                if(listAEngine.mLv.list.size > 0){
                    selEngine(listAEngine.mLv.getItem(0)?.id?:0, false)
                }
            }
        }
    }

    /**
     * The branch comes from the label text, not from the input. With 取消 nothing loads or searches,
     * but the copy button is still hidden and setupView still runs.
     */
    fun onSend(){
        val v = tdKeyword.text.toString()
        App.withBrowserTab { it ->
            DimenUtils.toggleKeyboard(ctx, tdKeyword, true)
            if(btnSend.text.toString() == App.getStringRes(R.string.打开)){
                Mg.loadAsync(UrlHelper.resolveUrl(v, null))
            }  else if(btnSend.text.toString() == App.getStringRes(R.string.搜索)){
                Mg.openByCategory(engineId.toLong(), v, false)
                if(!AppConfigUtils.noRecordMode){
                    // A repeat search updates only the time of the existing row with the same
                    // value; its stored engine id stays. Unknown text gets a new row. Nothing is
                    // written in noRecordMode.
                    val sql = LitePal.where("value=?", v).findFirst(SearchHistorySql::class.java)?.also { sql ->
                        sql.time = System.currentTimeMillis()
                        sql.save()
                    }?: kotlin.run {
                        SearchHistorySql().also { sql ->
                            sql.value = v
                            sql.time = System.currentTimeMillis()
                            sql.searchEngineId = engineId.toLong()
                            sql.save()
                        }
                    }
                }
            }

            btnCopyTips.visibility = View.GONE
            it.setupView()
        }
    }


    companion object {
        const val initialState = 0
    }

}
