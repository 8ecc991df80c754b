/*
 * Hosts the app's main screen: it applies the night-mode setting, shows a first-run agreement
 * dialog, and places a theme fragment of type Fp, chosen from AppConfigUtils.theme, into
 * R.id.frame under one fixed tag. Incoming intents (links, shared text, search queries and opened
 * files) go through handleIntent and loadFile to Mg calls, extension installers, backup restore or
 * zip extraction. pageFragment is the shared state: changeFp replaces it, refreshFp rebuilds it
 * from a snapshot, and most handlers check its current page or tab count. The launch intent is
 * read inside the pendingCallback that changeFp installs, not directly in onCreate.
 */
package cn.obsavan.ativitity

import android.annotation.SuppressLint
import android.app.SearchManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.ActionMode
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3v.EditClickListener
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.DialogClickListener
import cn.obsavan.apps.item.WpDataItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.apps.utils.BackupsUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.HomePage
import cn.obsavan.page.local.LocalPage
import cn.obsavan.theme.app.Fp
import cn.obsavan.theme.content.Tfp
import cn.obsavan.theme.mfp.Mfp
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlHelper
import cn.obsavan.utils.download.DownloadManager
import cn.obsavan.utils.pw.Pw
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NotificationUtils
import com.blankj.utilcode.util.UriUtils
import com.umeng.analytics.MobclickAgent
import app.tasks.HostContext
import androidx.appcompat.app.AppCompatDelegate
import com.gyf.immersionbar.ImmersionBar
import org.litepal.LitePal
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileReader
import java.util.Locale
import java.util.Scanner
import java.util.regex.Pattern
import cn.obsavan.toolutils.ColorUtils
import kotlin.math.abs
import android.view.ViewGroup

/**
 * 主活动
 */
class MainActivity : HostContext() {

    companion object {
        const val NO_FLAG = 0
    }

    /**
     * One-shot handler for every request code other than 11; onActivityResult clears it after one
     * call, so callers must set it again before each launch.
     */
    var activityResultCallback: ((Int, Int, Intent?) -> Unit)? = null
    /**
     * One-shot hook run when an action mode starts; onActionModeFinished clears it, so it never
     * carries over to a later selection.
     */
    var actionModeCallback: ((ActionMode)->Unit)? = null
    var pageFragment: Fp? = null
    /**
     * The same tag is used when adding the theme fragment and when looking for a leftover one in
     * onCreate, so the two must stay equal.
     */
    val fragmentTag = "TAG_FP"
    lateinit var gestureDetector: GestureDetector

    /**
     * Syncs AppData.nightMode with the stored preference and returns true only when the flag had
     * to flip. Example: AppConfigUtils.nightMode is 1 (dark) while the resolved flag is false, so
     * the flag becomes true and the method returns true. onCreate then stops its setup early.
     */
    fun applyNightMode(): Boolean {
        // First works out the current state from the delegate's default mode; the default case
        // asks whether the R.color.back colour is light.
        AppData.nightMode = when (AppCompatDelegate.getDefaultNightMode()) {
            1 -> {
                // 明亮 Light
                false
            }
            2 -> {
                // 暗黑 Dark
                true
            }
            else -> {
                // 默认
                !ColorUtils.isLight(App.getColor(R.color.back))
            }
        }

        // Then applies the user's preference: 0 follows the system, 1 forces dark and 2 forces
        // light, as the delegate constants -1, 2 and 1 show.
        return when (AppConfigUtils.nightMode) {
            0 -> {
                // 跟随系统
                AppCompatDelegate.setDefaultNightMode(-1)
                // Following the system never reports a change, even if the resolved flag above
                // differs from the system's current state.
                false
            }
            1 -> {
                // 暗黑模式
                AppCompatDelegate.setDefaultNightMode(2)
                if (!AppData.nightMode) {
                    AppData.nightMode = true
                    return true
                }
                false
            }
            2 -> {
                // 明亮模式
                AppCompatDelegate.setDefaultNightMode(1)
                if (AppData.nightMode) {
                    AppData.nightMode = false
                    return true
                }
                false
            }
            else -> { false }
        }
    }

    /**
     * Setup order matters: the old fragment is dropped, the layout is set, night mode may end
     * setup early, gestures and the first-run dialog are prepared, and the theme fragment is
     * created later on the UI thread.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager can restore the old theme fragment under
        // fragmentTag. It is removed because changeFp adds a fresh one with the same tag.
        val oldFp = supportFragmentManager.findFragmentByTag(fragmentTag)
        if(oldFp is Fp){
            supportFragmentManager.beginTransaction().apply {
                remove(oldFp)
                commit()
            }
        }

        setContentView(R.layout.activity_main)
        val frameLayout: FrameLayout = findViewById(R.id.frame)


        // A true result means the night-mode flag just changed, so the rest of setup is skipped,
        // including the gesture detector and the activity registration below.
        if (applyNightMode()) {
            return
        }

        App.getInstance2().activity = this

        gestureDetector = GestureDetector(this, object: GestureDetector.SimpleOnGestureListener() {
            // The current page is checked on the down event, so a fling that starts on the
            // "m:home" page is ignored even if the page changes during the gesture.
            var onHomePage = false

            override fun onDown(e: MotionEvent): Boolean {
                onHomePage = pageFragment?.getCurrentPage()?.PAGE_URL == "m:home"

                return super.onDown(e)
            }

            // When the hdyinchangdaohanglan setting is on, a vertical fling of more than 50 px
            // tells the content fragment which way it went. Example: start at rawY 800 and end at
            // 700 gives topH = 100, an upward fling, so onWpChanged(0) is called. Both overrides
            // return false, so touches are not consumed.
            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (AppConfigUtils.hdyinchangdaohanglan) {
                    if(onHomePage) return false
                    //不等于首页
                    val topH = e1.rawY - e2.rawY
                    if (abs(topH) > 50) {
                        //  大于50
                        if (topH > 0) {
                            // 向上
                            pageFragment?.getContentFragment()?.onWpChanged(0)
                        } else {
                            //向下
                            pageFragment?.getContentFragment()?.onWpSelected(0)
                        }
                    }
                }
                return false
            }

            override fun onScroll(
                e1: MotionEvent,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {

                return false
            }
        })


        // "firstOpen" defaults to true, so the agreement dialog shows until something stores
        // false. Otherwise analytics start at once. onStart and onPause check the same key.
        if (SetupPrefs.getBoolean2("firstOpen", true)) {
            //开启
            val dialog = AlertDialog.Builder(this, R.style.Translucent_NoTitle)

            val view  = View.inflate(this, R.layout.dialog_welcome, null)
            //设置我们自己定义的布局文件作为弹出框的Content
            dialog.setView(view).setCancelable(false)
            // The dialog cannot be cancelled, so the user has to press one of the two buttons
            // wired below.
            val alertDialog = dialog.create()
            alertDialog.show()


            val window = alertDialog.window
            window?.setBackgroundDrawableResource(R.color.touming)

            val htmlContent = "  在您使用${App.getStringRes(R.string.app_name)}前，请你务必了解本软件的 <a href=\"fuwu\">《服务协议》</a> 以及 <a href=\"yinsi\">《隐私条款》</a> 。<br/><br/>  点击同意并继续开始使用软件（同时表示您已阅读并同意以上条款）。"
            //为TextView设置ClickableSpan
            val tips: TextView = view.findViewById(R.id.ttTips)
            // 使用HTML格式化文本
            val spanned: Spanned = Html.fromHtml(htmlContent)

            // 创建SpannableStringBuilder并设置文本
            val spannableBuilder = SpannableStringBuilder(spanned)


            // Each URLSpan made by Html.fromHtml is swapped for a LinkClickSpan over the same
            // range and with the same flags. The "fuwu" and "yinsi" hrefs therefore go to that
            // span, not to a normal URL opener.
            val urls = spannableBuilder.getSpans(0, spanned.length, URLSpan::class.java)
            for (span in urls) {
                val start = spannableBuilder.getSpanStart(span)
                val end = spannableBuilder.getSpanEnd(span)
                val flags = spannableBuilder.getSpanFlags(span)
                spannableBuilder.removeSpan(span)
                spannableBuilder.setSpan(LinkClickSpan(span, this), start, end, flags)
            }
            tips.text = spannableBuilder

            // Without LinkMovementMethod the replaced spans would not receive taps.
            view.findViewById<TextView>(R.id.ttTips).movementMethod = LinkMovementMethod.getInstance()

            //拒绝服务条约
            view.findViewById<View>(R.id.btnNo).setOnClickListener(EditClickListener(alertDialog, this, 4))


            view.findViewById<View>(R.id.btnYes).setOnClickListener(DialogClickListener(alertDialog, this, 2))
        }else{
            AppData.initUmeng(this)
        }

        // themeConfig is cleared here and set again by changeFp once a theme fragment exists.
        App.getInstance2().themeConfig = null

        // A page snapshot saved by onSaveInstanceState under "page" is read here so the tabs can
        // be restored after recreation.
        val page = savedInstanceState?.getSerializable("page")
        // The work is queued through App.runOnSingleThread and then run on the UI thread, so
        // AppData.init and the fragment setup happen after onCreate has returned.
        App.runOnSingleThread {
            runOnUiThread {
                AppData.init(this)

                // A saved snapshot rebuilds the themed fragment with that page. Otherwise the
                // default theme is applied, but only if nothing set pageFragment in the meantime.
                if (page != null && page is WpDataItem) {
                    changeFp(createThemeFp(), page)
                    savedInstanceState?.remove("page")
                } else if (pageFragment == null) {
                    applyDefaultTheme()
                }
            }
        }
    }
    var lastBackPressTime: Long = 0

    /**
     * Back is handled in priority order: leave player full screen, close PageMg's full-screen
     * view, let the fragment go back, and only then ask for a second press to exit.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (FloatPlayerUtils.player?.isFullScreen == true) {
                FloatPlayerUtils.player?.stopFullScreen()
                return true
            } else {
                if (PageMg.fullScreenView != null) {
                    PageMg.closeFullScreen()
                    return true
                }

                if (pageFragment?.handleBackPress() == true) {
                    return true
                }

                //检查退出时间
                if (lastBackPressTime + 700 < System.currentTimeMillis()) {
                    App.echo(App.getStringRes(R.string.再次点击退出软件))
                } else {
                    // When a theme fragment exists, exiting is left to its finish; otherwise the
                    // activity finishes itself.
                    if (pageFragment != null) {
                        pageFragment?.finish()
                    } else {
                        finish()
                    }
                }

                // The time is stored after either branch, so each press starts a new 700 ms
                // window.
                lastBackPressTime = System.currentTimeMillis()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Makes fp the active theme fragment and adds it to R.id.frame. What fills it is set as
     * pendingCallback before the transaction is committed: a given snapshot page, or the launch
     * intent plus an optional last-session restore, and finally a home page if no tabs exist.
     */
    fun changeFp(fp: Fp, page: WpDataItem?) {
        pageFragment = fp

        App.getInstance2().themeConfig = fp

        fp.pendingCallback = {
            if (page != null) {
                fp.restoreData(page)
            } else {
                // With no snapshot, the launch intent is handled here, so links or files that
                // opened the app load into the new fragment.
                handleIntent(intent)

                if (fp.getTabCount() == 0) {
                    if (SetupPrefs.getBoolean2(
                            "ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian",
                            false
                        )
                    ) {
                        // recordDisabled is set around the restore and cleared afterwards. Its
                        // effect lives in the content fragment.
                        fp.getContentFragment()?.recordDisabled = true

                        var curLoadPage: WpDataItem? = null
                        try {
                            // The last session is stored as JSON under "curLoadData". A parse
                            // error is only printed, and an empty data list counts as no session.
                            val value = SetupPrefs.getString2("curLoadData", "")
                            curLoadPage = GsonUtils.getGson().fromJson(value, WpDataItem::class.java)

                            if (curLoadPage?.data?.size == 0) {
                                curLoadPage = null
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // Restores only when the first entry of data is not empty.
                        if (curLoadPage != null && curLoadPage.data.size > 0 && curLoadPage.data[0].isNotEmpty()) {
                            fp.restoreData(curLoadPage)
                        }
                        fp.getContentFragment()?.recordDisabled = false
                    }
                }
            }

            if (fp.getTabCount() == 0) {
                val homeUrl = AppConfigUtils.homeUrl
                val homePage = if (homeUrl.startsWith("m:home")) {
                    HomePage.newInstance("")
                } else if (homeUrl.startsWith("m:video")) {
                    Mg.createPage(homeUrl, "", false) ?:
                    HomePage.newInstance("")
                } else if (homeUrl.startsWith("m:")) {
                    LocalPage().also {
                        val bundle = Bundle()
                        bundle.putString("url", homeUrl)
                        it.arguments = bundle
                    }
                } else {
                    Mg.createPage(homeUrl, "", false) ?:
                    WebPage.create(homeUrl, "", 0, "")
                }

                fp.showPage(homePage)
            }
        }

        supportFragmentManager.beginTransaction().apply {
            add(R.id.frame, fp, fragmentTag)
            show(fp)
            commit()
        }
    }

    /**
     * Rebuilds the theme fragment while keeping the open pages: it snapshots the data, clears the
     * container's views, removes the old fragment and passes the snapshot to changeFp. With no
     * fragment it applies the default theme. Plugins are reloaded in both cases.
     */
    fun refreshFp() {
        val cfp = pageFragment
        if (cfp != null) {
            val page = cfp.snapshotData()

            val wp = pageFragment?.getCurrentWp()
            (cfp.getContentFragment()?.wpContainer as? ViewGroup)?.removeAllViews()
            supportFragmentManager.beginTransaction().apply {
                // The old fragment must leave the manager before changeFp adds the new one under
                // the same tag.
                remove(pageFragment!!)
                commit()
            }

            changeFp(createThemeFp(), page)
        } else {
            applyDefaultTheme()
        }
        PluginUtils.reloadAll()
    }

    /**
     * Theme values -404 and -100 are reset to -1 with a notice and end in Mfp.create(). Values -1
     * and 0 also use Mfp.create(). Any other value is used as the id argument of a Tfp.
     */
    fun createThemeFp(): Fp {
        var fp: Fp
        val theme = AppConfigUtils.theme
        if (theme == -404 || theme == -100) {
            AppConfigUtils.setTheme(-1)
            DiaUtils.showText("设定的主题不可用，已为你更改为内置主题 “新式单栏”。")
        } else if (theme != -1 && theme != 0) {
            val themeId = theme.toLong()
            // An exception while building the Tfp falls back to Mfp.create() with a notice instead
            // of failing.
            return try {
                fp = Tfp()
                fp.arguments = Bundle()
                fp.requireArguments().putLong("id", themeId)
                fp
            } catch (e: Exception) {
                e.printStackTrace()
                DiaUtils.showText("无效的自定义主题")
                Mfp.create()
            }
        }
        return Mfp.create()
    }

    /**
     * Bar icons are made dark when the back colour is light, and the status bar takes that colour.
     * A theme fragment is then built with no page, so the home or restore path in changeFp runs.
     */
    fun applyDefaultTheme() {
        App.getInstance2().themeConfig = null

        val color = ColorUtils.isLight(App.getColor(R.color.back))
        val windowUtils = ImmersionBar.with(this)
        windowUtils.statusBarDarkFont(color, 0.2f)
        windowUtils.navigationBarDarkIcon(color, 0.2f)
        windowUtils.fitsSystemWindows(false)
        windowUtils.barParams.statusBarColor = App.getColor(R.color.back)
        windowUtils.init()
        changeFp(createThemeFp(), null)
    }

    /**
     * @return 处理截流
     */
    fun handleIntent(intent: Intent?): Boolean {
        if (intent == null) {
            return false
        }

        val uri = intent.data
        if (uri != null) {
            val scheme = uri.scheme
            val host = uri.host
            val path = uri.path
            if (scheme != null) {
                when (scheme) {
                    "file", "content" -> {
                        // 文件
                        val fileSuffix = UrlHelper.getFileSuffix(path) ?: return false
                        try {
                            loadFile(fileSuffix, intent.data!!)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                            DiaUtils.showText(App.getStringRes(R.string.找不到文件))
                        }
                        return false
                    }
                    "m", "http", "https" -> {
                        // When the only open tab is the home page, the URL is loaded into it;
                        // otherwise Mg.openUrl is called with true.
                        if (pageFragment?.getTabCount() == 1) {
                            val page = pageFragment?.getCurrentPage()
                            if (page?.PAGE_URL == AppConfigUtils.homeUrl) {
                                Mg.loadAsync(intent.data.toString())
                                return true
                            }
                        }

                        Mg.openUrl(intent.data.toString(), "", true)
                        return true
                    }
                    else -> return false
                }
            }
        } else {
            if (intent.action == Intent.ACTION_SEND) {
                val type = intent.type
                if (type == null || !type.startsWith("text/")) {
                    try {
                        val uri2 = intent.extras?.get(Intent.EXTRA_STREAM) as Uri
                        loadFile(UrlHelper.getFileSuffix(uri2.path) ?: "", uri2)
                        return false
                    } catch (e: Exception) {
                        App.echo("暂不支持 ${intent.type}")
                    }
                    return false
                }

                val str0 = intent.extras?.getString(Intent.EXTRA_TEXT)
                // Shared text that is a URL is loaded; otherwise it is used as a search term,
                // falling back to SearchManager.QUERY. The third argument is false only when the
                // single open tab is the home page.
                if (UrlHelper.secondary.isUrl(str0)) {
                    Mg.loadAsync(str0!!)
                    return false
                } else {
                    val str = str0 ?: intent.getStringExtra(SearchManager.QUERY)
                    str ?: return false

                    var reusePage = false
                    if (pageFragment?.getTabCount() == 1) {
                        val page = pageFragment?.getCurrentPage()
                        if (page?.PAGE_URL == AppConfigUtils.homeUrl) {
                            reusePage = true
                        }
                    }
                    Mg.openByCategory(0L, str, !reusePage)
                    return false
                }
            } else if (intent.action == "android.intent.action.WEB_SEARCH") {
                // A web-search intent must carry SearchManager.QUERY; the !! throws if it is
                // missing.
                val str = intent.getStringExtra(SearchManager.QUERY)!!

                var reusePage = false
                if (pageFragment?.getTabCount() == 1) {
                    val page = pageFragment?.getCurrentPage()
                    if (page?.PAGE_URL == AppConfigUtils.homeUrl) {
                        reusePage = true
                    }
                }
                Mg.openByCategory(0L, str, !reusePage)
                return false
            }
            val type = intent.type
            if (type == null || !type.startsWith("text/")) {
                return false
            }
            val string2 = intent.extras?.getString(Intent.EXTRA_TEXT) ?: (intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)?.toString()
                ?: intent.getStringExtra(SearchManager.QUERY) ?: return false)
            return if (UrlHelper.secondary.isUrl(string2)) {
                Mg.loadAsync(string2)
                false
            } else {
                var reusePage = false
                if (pageFragment?.getTabCount() == 1) {
                    val page = pageFragment?.getCurrentPage()
                    if (page?.PAGE_URL == AppConfigUtils.homeUrl) {
                        reusePage = true
                    }
                }
                Mg.openByCategory(0L, string2, !reusePage)
                false
            }
        }
        return false
    }

    /**
     * Dispatches on the lowercased extension first and only falls back to the content MIME type
     * when no case matched. The descriptor opened here is closed in the finally block, including
     * after an early return.
     */
    @Throws(FileNotFoundException::class)
    fun loadFile(source: String, uri: Uri) {
        val parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r")!!
        val source2 = source.lowercase(Locale.getDefault())
        try {
        when(source2) {
            "mqz", "mtxt" -> {
                val fileDescriptor = parcelFileDescriptor.fileDescriptor
                val fileReader = FileReader(fileDescriptor)
                val bufferedReader = BufferedReader(fileReader)
                val scanner = Scanner(bufferedReader)
                // The "\A" delimiter makes next() return the whole stream as one string, which is
                // handed to ExtendUtils.install. An empty file reports the install-failed message.
                if (!scanner.useDelimiter("\\A").hasNext()) {
                    App.echo(App.getStringRes(R.string.安装失败))
                    return
                }
                val s = scanner.next()
                ExtendUtils.install(s, null)
                return
            }
            "mbak", "mzip" -> {
                val inputStream = FileInputStream(parcelFileDescriptor.fileDescriptor)
                // 生成一个尚不存在的临时文件路径
                var path: String
                // Random MD5-based names are drawn until one does not exist, so an earlier temp
                // copy is never overwritten. The copy is made before the descriptor is closed.
                do {
                    path = AppData.tmpDir + DimenUtils.getMD5(source + System.nanoTime() + DimenUtils.randomInt(5, 56555)) + "." + source
                } while (File(path).exists())
                val savedPath = if (FileIOUtils.writeFileFromIS(path, inputStream)) path else null
                if (savedPath != null) {
                    try {
                        // Restore runs only when the confirm dialog reports choice 0. A thrown
                        // error deletes the temp copy.
                        DiaUtils.showConfirmText(App.getStringRes(R.string.备份恢复提示)) { i: Int ->
                            if (i == 0) {
                                BackupsUtils.ininBackups(savedPath)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        App.echo(App.getStringRes(R.string.安装失败))
                        com.blankj.utilcode.util.FileUtils.delete(savedPath)
                    }
                }
                return
            }
            "mkz", "mkzs" -> {
                val tmpPath = AppData.tmpDir + DimenUtils.getMD5(source + System.nanoTime()) + "." + source
                val file = if (FileIOUtils.writeFileFromIS(tmpPath, FileInputStream(parcelFileDescriptor.fileDescriptor))) File(tmpPath) else null
                if (file != null) {
                    try {
                        // An "mkz" file is installed from the temp zip and deleted in the success
                        // callback. "mkzs" is passed to installMkzBundle, which deletes it in its
                        // own callback. Any exception deletes the copy at once.
                        if (source2 == "mkz") {
                            try {
                                ExtendUtils.installFromZipFile(file, true) { sql ->
                                    ExtendUtils.showInstallSuccess(sql)
                                    file.delete()
                                }
                            } catch (e: Exception) {
                                DiaUtils.showText(App.getStringRes(R.string.安装失败) + " " + e)
                            }
                        } else if (source2 == "mkzs") {
                            ExtendUtils.installMkzBundle(file) {
                                file.delete()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        App.echo(App.getStringRes(R.string.安装失败))
                        file.delete()
                    }
                }
                return
            }
        }
        } finally {
            parcelFileDescriptor.close()
        }
        // Reached only for extensions the switch did not handle. Video and audio load as
        // "m:video/" plus the URI; text, XML and XHTML load the URI directly.
        val type = contentResolver.getType(uri)
        if (type != null) {
            if (type.startsWith("video/") || type.startsWith("audio/")) {
                Mg.loadAsync("m:video/$uri")
                return
            }
            if (type.startsWith("text/") || type.equals("application/xml", ignoreCase = true) || type.equals("application/xhtml+xml", ignoreCase = true)) {
                Mg.loadAsync(uri.toString())
                return
            }
            // A zip archive prompts for a target directory and a password. Example:
            // "/sdcard/a/b.zip" gives the name "b", so the default target is AppData.downloadDir +
            // "b".
            if (type.equals("application/zip", ignoreCase = true)) {
                var fileName: String? = null

                val scheme = uri.scheme
                if (scheme == "content") {
                    // 处理content类型的Uri，需要从ContentProvider获取文件名
                    val cursor = contentResolver.query(uri, null, null, null, null) ?: return
                    cursor.use {
                        if (it.moveToFirst()) {
                            val nameIndex = it.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                            fileName = it.getString(nameIndex)
                        }
                    }
                }
                if (fileName == null) {
                    // 处理其他情况（如file类型的Uri），直接从路径获取文件名
                    fileName = uri.path
                    val cut = fileName!!.lastIndexOf('/')
                    if (cut != -1) {
                        fileName = fileName!!.substring(cut + 1)
                    }
                }
                if (fileName != null) {
                    var name = StringUtils.substringBeforeLast(fileName!!, ".")
                    if (name == null) name = fileName
                    // td0 is the target directory and td1 the password, trimmed before use.
                    // Extraction runs only after the file read/write permission request, and a
                    // directory that cannot be created is reported as a failure.
                    DiaUtils.showInputListener(
                        "解压文件", "解压到(目录)", "压缩密码",
                        "${AppData.downloadDir}$name", "", "解压", "取消"
                    ) { td0: String, td1: String ->
                        Pw.requestFileReadWrite {
                            try {
                                if (!FileUtils.createDir(td0)) {
                                    throw Exception("目录不可用 $td0")
                                }

                                val from = UriUtils.uri2File(uri)
                                FileUtils.unzip(from, File(td0), td1.trim())

                                DiaUtils.showText("解压到 $td0 成功\n\n" +
                                        "本软件暂不支持文件管理阅览，请打开手机系统文件管理器阅览。")

                            } catch (e: Exception) {
                                e.printStackTrace()
                                DiaUtils.showText("解压失败 $e")
                            }
                        }
                    }
                }
                return
            }
        }
        // Every type not handled above ends here with a generic message.
        App.echo("无法使用该文件")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A notification intent tagged 101 opens the download page. If that page is already
        // showing, onResume is called directly, which refreshes the fragment.
        if (intent != null && intent.getIntExtra("notification", 0) == 101) {
            //通知
            if (pageFragment?.getCurrentPage()?.PAGE_URL == "m:download") {
                onResume()
            } else {
                Mg.loadAsync("m:download")
            }
            return
        }
        handleIntent(intent)
    }

    /**
     * Before closing, this stops the float player and ends the current download. That task's
     * record and every record in state 1 or 6 are saved as state 5, and the download notification
     * is cancelled.
     */
    override fun finish() {
        if (FloatPlayerUtils.isShowing()) {
            FloatPlayerUtils.exit()
        }

        DownloadManager.currentTask?.m3u8Task?.fail()
        DownloadManager.currentTask?.downloadTask?.cancel()
        DownloadManager.currentTask?.run {
            LitePal.find(DownloadSql::class.java, taskId).apply {
                state = 5
            }.save()
        }
        LitePal.where("STATE=1 OR STATE = 6").find(DownloadSql::class.java).forEach {
            it.state = 5
            it.save()
        }
        DownloadManager.currentTask = null
        NotificationUtils.cancel(DownloadManager.NOTIFICATION_ID)
        super.finish()
    }

    override fun onPause() {
        super.onPause()

        // Analytics pause and resume are reported only when "firstOpen" is false, matching the
        // onCreate check.
        if (!SetupPrefs.getBoolean2("firstOpen", true)) {
            MobclickAgent.onPause(this)
        }
    }

    /**
     * Focus changes are forwarded only when the current page is a WebPage.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val page = pageFragment?.getCurrentPage()
        if (page is WebPage) {
            page.onWindowFocusChanged(hasFocus)
        }
    }

    override fun onStart() {
        super.onStart()
        // The activity registers itself with App in both onStart and onResume.
        App.setActivity(this)
        if (!SetupPrefs.getBoolean2("firstOpen", true)) {
            MobclickAgent.onResume(this)
        }
    }

    override fun onResume() {
        super.onResume()
        App.setActivity(this)

        // Every resume with a fragment present, and with busyState and lockState both 0, runs
        // AppData.init and a full refreshFp.
        if (pageFragment != null && AppData.busyState == 0 && AppData.lockState == 0) {
            AppData.init(this)
            refreshFp()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The snapshot stored here is what onCreate reads back under "page".
        outState.putSerializable("page", pageFragment?.snapshotData())
        super.onSaveInstanceState(outState)
    }

    override fun recreate() {
        try {
            // Any exception from super.recreate() is discarded, so the call returns without
            // recreating.
            super.recreate()
        } catch (_: Exception) {

        }
    }

    override fun onActionModeStarted(mode: ActionMode) {
        // The hook runs before super, then the mode is told its window has focus.
        actionModeCallback?.invoke(mode)
        super.onActionModeStarted(mode)
        mode.onWindowFocusChanged(true)
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        super.onActionModeFinished(mode)
        actionModeCallback = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 11) {
            data ?: return
            val result = data.getStringExtra("result")
            if (result.isNullOrEmpty() || result.replace(Regex("\\s"), "").isEmpty()) {
                return
            }

            val url = data.getStringExtra("result") ?: ""
            if (UrlHelper.secondary.isUrl(url)) {
                Mg.loadAsync(url)
                return
            }

            val ipRegex = "^(\\w+://)?([0-9]{1,3}\\.){3}[0-9]{1,3}(:[0-9]{1,4})?(/.*)*$"

            // 判断字符串是否包含 / : ^ * 符号
            val symbols = arrayOf("/", ":", "^", "\\*")
            var containsSymbol = false
            for (symbol in symbols) {
                if (url.contains(symbol)) {
                    containsSymbol = true
                    break
                }
            }

            // 判断字符串是否匹配IP地址正则表达式
            val isIpAddress = if (!containsSymbol && url.matches(ipRegex.toRegex())) {
                // 取出匹配到的IP地址
                var ipAddress: String? = null
                try {
                    val ipSegments = Pattern.compile("([0-9]{1,3}\\.){3}[0-9]{1,3}")
                        .matcher(url)
                    while (ipSegments.find()) {
                        if (ipSegments.groupCount() > 0) {
                            ipAddress = ipSegments.group()
                            break
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // 判断每一段是否为数字，范围是否在0-255之间，且不以0开头
                val segments = ipAddress!!.split(".")
                var validIp = true
                for (segment in segments) {
                    // A segment fails if it has a leading zero or StringUtils.toInt gives more
                    // than 255.
                    if ((segment.length > 1 && segment.substring(0, 1) == "0") || StringUtils.toInt(segment) > 255) {
                        validIp = false
                        break
                    }
                }
                validIp
            } else {
                false
            }

            if (isIpAddress) {
                Mg.loadAsync(url)
            } else {
                Mg.openByCategory(0L, data.getStringExtra("result") ?: "null", false)
            }
        } else {
            // Other request codes go to the one-shot callback, which is cleared after it runs.
            activityResultCallback?.let {
                it(requestCode, resultCode, data)
                activityResultCallback = null
            }
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Every touch goes through the gesture detector first. Its result is ignored, so normal
        // dispatch always follows.
        gestureDetector.onTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }
}
