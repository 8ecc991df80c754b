/*
 * A FrameLayout page that reads a module definition file from pageData.filePath, builds a child
 * view from it with QvUtils.createView and hosts that child in frameContent. Around the child it
 * provides a title bar, a search input, an error-log button and bookmarking. onLoad moves off the
 * main thread and installs an error handler that fills logList. It then parses the file into
 * MkSourceData, adds the child on the UI thread and loads it on App's fixed thread with the record
 * saved in its bookmark. Bookmarks are matched by the URL from getUrl: getBookmarkRecord sets
 * bookmarkSqlId, and onPause writes the child's record back to that row.
 */
package cn.obsavan.apps.extend.mk

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Interpreter
import cn.obsavan.apps.extend.e3.app.ERunManager
import cn.obsavan.apps.extend.e3.app.ColorPalette
import cn.obsavan.apps.extend.e3.app.ExceptionLog
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.QmPage
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils.getScreenX as getX
import cn.obsavan.toolutils.ViewUtils.getScreenY as getY
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ColorUtils
import com.blankj.utilcode.util.FileIOUtils
import com.google.android.material.appbar.AppBarLayout
import java.io.File
import java.net.URLEncoder
import org.litepal.LitePal

/**
 * The constructor needs a TaskData, so the standard view constructors used for XML inflation are
 * absent; the annotation silences that lint check.
 */
@SuppressLint("ViewConstructor")
class MKView(context: Context, val pageData: TaskData) : FrameLayout(context), EV {


    private val mAppbar: AppBarLayout
    private val btnBookmark: ImageView

    private val frameContent: FrameLayout

    private val ttTitle: TextView

    private val tdSearch: EditText
    private val btnSearch: ImageView

    private val btnMlog: ImageView

    private val frameSearchInput: View
    private val ttSearchBtn: TextView

    /**
     * 书签对应数据库id
     */
    var bookmarkSqlId = 0L

    /**
     * Filled by the handler installed in onLoad, only while enableLog is true, and passed to
     * ERunManager.showLog when the log button is tapped.
     */
    private val logList = ArrayList<ExceptionLog>()
    /**
     * 最新的错误
     */
    var newError = false
        set(new) {
            // True tints the log button with ColorPalette.dangerColor to flag an unseen error;
            // false restores R.color.name.
            field = new
            val color = if (new) ColorPalette.dangerColor else ColorUtils.resolveColor(R.color.name)
            val mlogView: View = btnMlog
            if (mlogView is ImageView) {
                mlogView.imageTintList = ColorStateList.valueOf(color)
            }else if (mlogView is TextView) {
                mlogView.setTextColor(color)
            }
        }
    override var ev: EVState = EVState()

    /**
     * Gates both callbacks of the error handler set in onLoad.
     */
    private var enableLog = true

    init {
        // Inflation has to come first, because every findViewById below looks up a view from
        // qv_main.
        inflate(context, R.layout.qv_main,this)
        this.mAppbar = findViewById(R.id.appbarLayout)
        btnBookmark = findViewById(R.id.btnBookmark)
        frameContent = findViewById(R.id.frameContent)

        ttTitle = findViewById(R.id.ttTitle)

        tdSearch = findViewById(R.id.tdSearch)
        btnSearch = findViewById(R.id.btnSearch)
        btnMlog = findViewById(R.id.btnMlog)


        frameSearchInput = findViewById(R.id.frameSearchInput)
        ttSearchBtn = findViewById(R.id.ttSearchBtn)

        btnBookmark.setOnClickListener { }
        btnMlog.setOnClickListener {
            // Once the log has been opened the error is treated as seen, so the alert tint is
            // cleared.
            ERunManager.showLog(getX(it),getY(it),logList)
            newError = false
        }


        btnSearch.setOnClickListener {
            hideSearchTd(false)
        }
        ttSearchBtn.setOnClickListener {
            onSearch(tdSearch.text.toString())
        }
        // Returning false leaves the key event unconsumed, so the EditText still handles it
        // normally.
        tdSearch.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                onSearch(tdSearch.text.toString())
            }
            false
        }

        tdSearch.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The label decides what onSearch does. Blank text, or text equal to the current KEY,
            // shows 取消; anything else shows 搜索. With KEY "abc", typing "abc " trims to "abc" and
            // still shows 取消.
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString().trim()
                val isSearch = str.length < 1 || str == pageData.getString("KEY") || str.isEmpty()
                val btnString = if (isSearch) {
                    App.getStringRes(R.string.取消)
                } else {
                    App.getStringRes(R.string.搜索)
                }
                ttSearchBtn.text = btnString
            }
        })
        ttSearchBtn.text = App.getStringRes(R.string.取消)
        // setText fires the watcher above, which recomputes the label that was just preset.
        tdSearch.setText(pageData.getString("KEY"))
    }

    private fun getUrl(kuozhanSqlSign: String): String {
        // Builds "qm:<sign>/<filePath with the extension-dir prefix cut off>?". filePath must be
        // at least as long as that dir path, or substring throws.
        var url = "qm:$kuozhanSqlSign/${pageData.filePath.substring(AppData.getExtensionDir(pageData.taskId).length)}?"

        val key = pageData.getString("KEY")
        if (key != null && key.isNotEmpty()) {
            // Values are URL-encoded, so "x y" becomes "x+y". If encoding fails, the raw value is
            // used.
            url += "key=${try {
                URLEncoder.encode(key,"utf-8")
            } catch (e: Exception) {
                key
            }}&"
        }
        val pre = pageData.pageData?.toString()
        if (pre!= null && pre.isNotEmpty()) {
            url += "pre=${try {
                URLEncoder.encode(pre,"utf-8")
            } catch (e: Exception) {
                pre
            }}&"
        }

        // Only a trailing '&' is stripped; with neither key nor pre, the URL still ends in "?".
        if (url.endsWith("&")) url = url.substring(0,url.length - 1)

        return url
    }

    override fun onLoad(progressCallback: ((Int) -> Unit)?) {

        // The work below reads files and the database, so a main-thread call re-enters itself on
        // App's fixed thread and returns.
        if (DimenUtils.isMainThread()) {
            App.runOnFixedThread {
                onLoad(progressCallback)
            }
            return
        }
        val timeStartV = System.currentTimeMillis()

        progressCallback?.invoke(80)
        // This message goes to the previous listener, before it is replaced just below.
        pageData.listener?.print(0,"[0] 页面解析开始")

        // Only onError raises newError; report just records the log entry.
        pageData.listener = object : E3Interpreter.ErrorHandler() {
            override fun onError(e: E3Exception) {
                if (enableLog) {
                    logList.add(e.log)
                    newError = true
                }
            }

            override fun report(log: ExceptionLog) {
                if (enableLog) {
                    logList.add(log)
                }
            }

        }


        val path = pageData.filePath
        // With no file, progress jumps to 100 and the page stays without a title or content.
        if (path.isEmpty() || !File(path).exists()) {
            progressCallback?.invoke(100)
            return
        }
        // A failed read is parsed as an empty string. Later value changes from the source
        // overwrite the title.
        val source = MkSourceData(EONObj(FileIOUtils.readFile2String(pageData.filePath) ?: ""), pageData, object : MkSourceData.Listener {
            override fun onValueChanged(value: String) {
                ttTitle.text = value
            }

            override fun onIndexChanged(index: Int) {
            }

        })
        // Title fallback order: 标题, then title, then the task item's name.
        var title: String = source.data.getString("标题") ?: (source.data.getString("title") ?: source.data.taskDataItem.name)
        progressCallback?.invoke(55)

        App.runOnUi {
            ttTitle.text = title
            // The search button is shown only when the task item defines a searchPage.
            btnSearch.visibility = if (pageData.taskDataItem.searchPage.isNotEmpty()) VISIBLE else GONE
            tdSearch.setText(pageData.getString("KEY") ?: "")

            try {

                // createView may throw E3Exception, which the catch below reports and shows in a
                // dialog.
                val mkView = QvUtils.createView(context, source)
                source.obj.getStr("类型")
                frameContent.addView(mkView as View,-1,-1)
                mkView.onInit()
                // The record is fed in before the child's onLoad. Failures there go to the
                // source's listener, with non-E3 exceptions wrapped using code -1.
                App.runOnFixedThread {
                    try {
                        mkView.ininRecord(getBookmarkRecord())
                        mkView.onLoad(progressCallback)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        source.data.getListener().onError(if(e  is E3Exception) e else E3Exception(-1,"err: $e"))
                    }
                }

                // Reported as soon as the child's load is scheduled, not when it finishes.
                progressCallback?.invoke(100)
                pageData.listener?.print(0,"[1] 渲染视图完毕 用时:${(System.currentTimeMillis() - timeStartV)}ms")
            } catch (e: E3Exception) {
                pageData.listener?.print(-1,"[1] 解析模块失败 $e")
                DiaUtils.showText("解析视图失败 $e")
                progressCallback?.invoke(100)
            }

        }
    }

    fun onSearch(key: String) {
        // A new search page opens only when the label reads 搜索; otherwise the input is just
        // closed.
        if (ttSearchBtn.text.toString() == App.getStringRes(R.string.搜索)) {
            val url = QmPage.create(pageData.taskDataItem.sqlId, pageData.scopeId, pageData.taskDataItem.searchPage, null, key.trim())
            Mg.showPage(url)
        }
        hideSearchTd(true)
    }

    fun hideSearchTd(hide: Boolean = true) {
        // On hide the text is cleared, which through the watcher resets the label to 取消.
        DimenUtils.toggleKeyboard(tdSearch.context, tdSearch, hide)
        if (hide) {
            tdSearch.setText("")
            frameSearchInput.visibility = GONE
            btnSearch.visibility = VISIBLE
            btnMlog.visibility = VISIBLE
        } else {
            btnSearch.visibility = GONE
            btnMlog.visibility = GONE
            frameSearchInput.visibility = VISIBLE
            ttSearchBtn.visibility = VISIBLE
        }
    }


    fun setItemInfo(id: Long, parserFilePath : String) {

    }

    fun addBookmark() {
        val key = ttTitle.text.toString()
        // The bookmark URL depends on the current KEY and page data, so other searches produce
        // other bookmarks.
        val url = getUrl(pageData.taskUid)
        // Checks whether a home item of type 5 already has this name and URL; that decides the
        // dialog's preset home state.
        var isHomeUrl = LitePal.where("type=5 and name=? and url=?", key, url).count(HomeItemSql::class.java) != 0
        DiaUtils.showCatalogInput(
            App.getStringRes(R.string.添加书签),
            App.getStringRes(R.string.名称),
            App.getStringRes(R.string.图标),
            null,
            key ,
            "",
            null,
            0,
            App.getStringRes(R.string.根目录),
            App.getStringRes(R.string.添加),
            App.getStringRes(R.string.取消),
            if (isHomeUrl) 1 else -1,
            catalogButtonClickListener = { it ,_,_,listener -> DataUtils.selectBookmarkFolder(getX(it), getY(it), listener) },
            listener = {name, icon, _,id,_, isHome ->
                if (name.isEmpty() || name.replace("\\s".toRegex(),"") == "") {
                    // Blank names, whitespace included, are rejected and nothing is saved.
                    App.echo(App.getStringRes(R.string.名称不可为空))
                }else{
                    // Called with the saved bookmark or null, and shows 完成 or 失败 accordingly.
                    val cb = fun(bookmark: Bookmark?) {
                        App.echoResource(
                            if (bookmark != null) {
                                // A non-zero id lets onPause start saving the child's record to
                                // this row.
                                bookmarkSqlId = bookmark.id
                                // A home item is added only when home was newly chosen; it is
                                // removed by URL when home was turned off.
                                if (isHome && !isHomeUrl) {
                                    val item = HomeItemSql(name ,url, icon)
                                    item.type = bookmark.type
                                    bookmark.url = url
                                    item.value = bookmark.value
                                    item.save()
                                }else if (isHomeUrl && !isHome) {
                                    LitePal.deleteAll(HomeItemSql::class.java, "url=?", url)
                                }
                                R.string.完成
                            }else {
                                R.string.失败
                            }
                        )
                    }
                    // value starts empty; onPause fills it with the child's record.
                    val bookmark = Bookmark().apply {
                        this.name = name
                        this.type = 5
                        this.url = url
                        this.catalog = id
                        this.img = icon
                        this.time = System.currentTimeMillis()
                        this.value = ""
                    }
                    if (bookmark.save()) {
                        cb(bookmark)
                    }else cb(null)
                }
            }

        )
    }

    fun getChild(): MKV? {
        // A child counts only when it is the sole view in frameContent and implements MKV.
        if (frameContent.childCount == 1 && frameContent.getChildAt(0) is MKV) {
            return frameContent.getChildAt(0) as MKV
        }
        return null
    }

    fun getBookmarkRecord(): EONObj? {
        // Takes the first bookmark with this page's URL and records its id, or 0 when there is
        // none.
        val data = LitePal.where("url=?", getUrl(pageData.taskUid))
                .select("value","id")
                .findFirst(Bookmark::class.java)
        bookmarkSqlId = data?.id ?: 0L
        val value = data?.value
        // An empty value or one that fails to parse as EONObj yields null, so the child starts
        // without a record.
        return if (data != null && !value.isNullOrEmpty()) {
            try {
                EONObj(value)
            }catch (e: Exception) {
                null
            }
        }else null
    }

    override val typeName get(): String {
        return "模块面板"
    }

    override fun onBack(): Boolean {
        val child = getChild()
        // Returns false when there is no child, leaving back handling to the caller.
        return child != null && child.onBack()
    }

    override fun onKill() {
        super.onKill()
        getChild()?.onKill()
    }

    override fun onPause() {
        super.onPause()
        getChild()?.onPause()
        // Saves only when a bookmark is known. It stores the child's record and also rewrites the
        // row's url with the current getUrl value.
        if (bookmarkSqlId != 0L) {
            val record = getChild()?.record
            if (record != null) {
                val values = ContentValues()
                values.put("value", record.toString())
                values.put("url", getUrl(pageData.taskUid))
                LitePal.update(Bookmark::class.java, values, bookmarkSqlId)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        getChild()?.onResume()
    }

    override fun v(): View {
        return this
    }


}
