/*
 * Routes the app's internal link strings and search requests to pages, dialogs, installers or the
 * system. openUrl is the main entry: it checks scheme prefixes in a fixed order and hands anything
 * it does not handle itself to createPage, which builds a Page or returns null. Search keys go
 * through openByCategory, which reads a search-engine definition from an extension's main.eon and
 * falls back to the default engine through fillKeyword. newTmpSign and resolveSign share tmpFlags
 * and the memory cache to turn long text into short "tmp_" signs that can later be turned back
 * into the text.
 */
package cn.obsavan.apps.luyou

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3v.ev.EVPageDataItem
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.apps.utils.PageRouter
import cn.obsavan.jusou.R
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.HomePage
import cn.obsavan.page.QmPage
import cn.obsavan.page.VideoPage
import cn.obsavan.page.dia.FvDiaMg
import cn.obsavan.page.local.LocalPage
import cn.obsavan.page.mso.MsoPage
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.StringUtils.isEmpty
import cn.obsavan.toolutils.substringAfterFirst
import cn.obsavan.toolutils.substringBeforeFirst
import cn.obsavan.toolutils.substringBetween
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.UrlHelper
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.CacheMemoryStaticUtils
import org.eclipse.jetty.util.UrlEncoded
import org.litepal.LitePal
import java.io.File
import java.io.FileInputStream
import java.net.URLDecoder

object Mg {
    /**
     * Marks signs whose text is still only in CacheMemoryStaticUtils and not yet on disk. Every
     * read and write of it, together with the matching cache entry, happens inside
     * synchronized(tmpFlags), so a reader never sees the flag without its cached text.
     */
    val tmpFlags = HashMap<String, Boolean>()

    /**
     * Opens a search for key with the engine of extension id, or runs key as a link when it
     * carries one of the known prefixes.
     */
    fun openByCategory(
        id: Long,
        key: String,
        isNewWindow: Boolean,
    ) {
        when {
            // The length check keeps bare prefixes such as "dia:" or "m:" from being treated as
            // links; "m:so" with four characters therefore falls through to the search branches.
            key.length > 5 && (key.startsWith("m:") || key.startsWith("dia:") || key.startsWith("mapi:") || key.startsWith("file:")) -> {
                loadAsync(key)
            }
            // Id 0 means no engine was chosen, so the type=5 extension with the lowest position is
            // used instead, and the default engine is used when there is none.
            id == 0L -> {
                val kuozhanSo =
                    LitePal
                        .where("type=5")
                        .order("position asc")
                        .findFirst(KuoZhanSql::class.java)

                if (kuozhanSo != null) {
                    Mg.openByCategory(kuozhanSo.id, key, isNewWindow)
                } else {
                    Mg.loadKeyword(key)
                }
            }
            else -> {
                try {
                    // Any failure while reading or parsing the definition is caught below and
                    // falls back to the default engine.
                    val file = FileIOUtils.readFile2String(AppData.getExtensionDir(id) + "main.eon")
                    val eon = EONObj(file)

                    val soApi = eon.getArrayObj("搜索引擎")

                    if (soApi == null) {
                        return
                    }

                    val page =
                        if (soApi.datas.size == 1 && soApi.datas[0] is EONObj) {
                            val obj = soApi.datas[0] as EONObj
                            val type = obj.getStr("类型")
                            var url = obj.getStr("地址") ?: ""
                            if (type == "轻站") {
                                Mg.showPage(QmPage.create(id, 0, url, null, key), isNewWindow)
                                return
                            } else {
                                var post = obj.getStr("POST") ?: ""

                                val c = obj.getStr("编码") ?: ""

                                // The charset from "编码" is used for encoding when present,
                                // otherwise the library default; an unknown charset name throws
                                // and ends in the default-engine fallback.
                                var rKey = if (c.isEmpty()) UrlEncoded.encodeString(key) else UrlEncoded.encodeString(key, java.nio.charset.Charset.forName(c))

                                WebPage.create(
                                    Mg.fillKeyword(url, key),
                                    "",
                                    id.toInt(),
                                    rKey,
                                    Mg.fillKeyword(post, key)
                                )
                            }
                        } else {
                            MsoPage.newInstance(id, key)
                        }

                    Mg.showPage(page, isNewWindow)
                } catch (e: Exception) {
                    e.printStackTrace()
                    loadKeyword(key)
                }
            }
        }
    }

    /**
     * Passes the page to the current browser tab; isBackThread and isNewWindow are forwarded
     * unchanged.
     */
    fun showPage(page: Page, isNewWindow: Boolean = false, isBackThread: Boolean = false) {
        App.withBrowserTab {
            it.showPage(page, isNewWindow, isBackThread)
        }
    }

    /**
     * Turns a sign from newTmpSign back into its text, or returns the input unchanged when it is
     * not one. The cache is read under the lock so the flag and the cached text are seen together.
     */
    fun resolveSign(sign: String): String {
        val cached = synchronized(tmpFlags) {
            if (tmpFlags[sign] == true) CacheMemoryStaticUtils.get<String>(sign) else null
        }
        return when {
            // Signs from newTmpSign are "tmp_" plus an MD5 hex digest, 4 + 32 = 36 characters, so
            // any other length cannot be a sign.
            sign.length != 36 -> sign
            // still held in memory, not yet written to the tmp dir
            cached != null -> cached

            // Once the background write has finished and the memory copy is gone, the text is read
            // from the tmp dir; a missing or unreadable file yields the sign itself.
            sign.startsWith("tmp_") -> {
                val fname = AppData.tmpDir + sign
                if (File(fname).isFile) {
                    val text = FileIOUtils.readFile2String(AppData.tmpDir + sign)
                    if (text != null) {
                        return text
                    }
                }

                sign
            }
            else -> sign
        }
    }

    fun fillKeyword(initialUrl: String, key: String): String {
        var url = initialUrl
        if (url.length == 0) return url

        // An internal "m:so" or "url:so" template stands for the default engine; when that is
        // empty it is set to engineSg first, so later calls see the stored value.
        if (url.startsWith("m:so") || url.startsWith("url:so")) {
            if (isEmpty(AppData.engineDf)) {
                AppData.engineDf = AppData.engineSg
            }
            url = AppData.engineDf
        }
        // Links that match one of the built-in engines are replaced by the configured template for
        // that engine, which is then filled below.
        if (url.startsWith("https://wap.sogou.com/web/")) {
            url = AppData.engineSg
        } else if (url.startsWith("https://m.baidu.com/") && url.contains("s?word=")) {
            url = AppData.engineBd
        } else if (url.startsWith("https://m.toutiao.com/") && url.contains("?keyword=")) {
            url = AppData.engineTt
        }

        val kKey =
            when {
                url.contains("#KEY#") -> "#KEY#"
                url.contains("%key%") -> "%key%"
                url.contains("%s") -> "%s"
                url.contains("%@") -> "%@"
                // "***" is checked before "**" so a triple asterisk is replaced whole and does not
                // leave a stray "*".
                url.contains("***") -> "***"
                url.contains("**") -> "**"
                else -> return url
            }

        url = url.replace(kKey, key)

        return url
    }

    /**
     * Searches key with the default engine in a WebPage with an empty referer.
     */
    fun loadKeyword(key: String) {
        showPage(WebPage.create(fillKeyword(AppData.engineDf, key), ""))
    }

    /**
     * Runs openUrl on the app's fixed background thread with an empty referer and default flags.
     */
    fun loadAsync(url: String) {
        App.runOnFixedThread {
            openUrl(url, "")
        }
    }

    /**
     * Stores v under a new unique sign and returns the sign at once. The text stays in memory
     * until a background write to the tmp dir finishes; resolveSign reads whichever copy exists at
     * the time.
     */
    fun newTmpSign(v: String): String {
        var sign = ""
        var puuid = "tmp_" + DimenUtils.getMD5("v" + v.length + System.nanoTime())

        synchronized(tmpFlags) {
        // on collision, retry with a random suffix until the sign is unused
        while (tmpFlags.containsKey(puuid)) {
            // The retry mixes a random number into the hash input so that a new digest is formed
            // even if nanoTime has not moved.
            puuid = "tmp_" + DimenUtils.getMD5("66" + v.length + System.nanoTime() + DimenUtils.randomInt(0, 555))
        }
        sign = puuid

        CacheMemoryStaticUtils.put(sign, v)
        tmpFlags[sign] = true
        }
        // persist to the tmp dir, then drop the in-memory copy
        App.runOnFixedThread {
            try {
                // If the write throws, the exception is swallowed, and the flag and memory copy
                // stay, so resolveSign keeps serving the cached text.
                FileIOUtils.writeFileFromString(AppData.tmpDir + sign, v)
                synchronized(tmpFlags) {
                    tmpFlags.remove(sign)
                    CacheMemoryStaticUtils.remove(sign)
                }
            } catch (_: Exception) {
            }
        }

        return sign
    }

    /**
     * Opens a local file path: small "mqz" files are installed as extensions, stream files play in
     * VideoPage and other files go to FileUtils.openFile.
     */
    fun openFile(data: String) {
        var file = false
        try {
            // File checks can throw, for example on an unusable path, which counts as not found.
            file = File(data).exists()
        } catch (e: Exception) {
            file = false
        }
        if (!file) {
            App.echo(App.getStringRes(R.string.找不到文件))
            return
        }

        // Only "mqz" files under 2097152 bytes (2 MiB) are read whole into memory; larger ones
        // take the generic open path below.
        if (UrlHelper.getFileSuffix(data) == "mqz" &&
            File(data).length() < 2097152
        ) {
            try {
                file = File(data).exists()
            } catch (e: Exception) {
                file = false
            }
            val fileCon =
                (if (file) {
                    try {
                        FileInputStream(File(data)).use { stream ->
                            val bytes = ByteArray(stream.available())
                            stream.read(bytes)
                            String(bytes, Charsets.UTF_8)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }) ?: ""

            ExtendUtils.install(fileCon, null)
        } else {
            App.withBrowserTab {
                if (UrlHelper.isStreamUrl(data)) {
                    it.showPage(
                        VideoPage.create(
                            UrlHelper.getPathTail(data) ?: data,
                            "file://$data",
                            true
                        )
                    )
                } else {
                    FileUtils.openFile(it.ctx, data)
                }
            }
        }
    }

    /**
     * Dispatches a link by prefix; the order of the branches matters because a string could match
     * several, and anything not handled here goes to createPage and then to the system.
     */
    fun openUrl(
        url: String,
        referer: String,
        isNewWindow: Boolean = false,
        isBackThread: Boolean = false,
        fy: Boolean = false
    ) {
        when {
            // When route.interceptScriptUrl returns true the link counts as handled and nothing
            // else happens.
            route.interceptScriptUrl(url) -> {
            }
            // A bare ":name" becomes "dia:name" when windowed function screens are on (the
            // default), otherwise "m:name"; ":menu" becomes "dia:menu" or "m:menu".
            url.startsWith(":") -> {
                if (SetupPrefs.getBoolean2("功能界面窗口化", true)) {
                    openUrl("dia${url}", referer, isNewWindow, isBackThread)
                } else {
                    openUrl("m$url", referer, isNewWindow, isBackThread, fy)
                }
            }

            url.startsWith("m:fvideo") -> {
                // With one query value it serves as both title and address; with more, the "url"
                // and "name" entries are used and fall back to the first value and to the address.
                val par = PageRouter.parseQuery(url)
                if (par.isEmpty()) {
                    App.echo("无效地址 $url")
                } else if (par.size == 1) {
                    FloatPlayerUtils.start(par[0].v, par[0].v)
                } else {
                    val x44 = par.firstOrNull { it.a == "url" }?.v ?: par[0].v
                    val nx44 = par.firstOrNull { it.a == "name" }?.v ?: x44
                    FloatPlayerUtils.start(nx44, x44)
                }
            }

            url.startsWith("m:set-ad") -> {
                // Unless extraFlag is set, the page only opens after requireAdBlockPlugin reports
                // true to its callback.
                if (!AppConfigUtils.extraFlag) {
                    ExtendUtils.requireAdBlockPlugin {
                        if (it) {
                            val page = createPage(url, referer, fy)
                            if (page != null) {
                                showPage(page, isNewWindow, isBackThread)
                            }
                        }
                    }
                } else {
                    val page = createPage(url, referer, fy)
                    if (page != null) {
                        showPage(page, isNewWindow, isBackThread)
                    }
                }
            }

            url.startsWith("m:so") -> {
                App.withBrowserTab {
                    it.onPageChanged(null)
                }
            }

            url.startsWith("dia:") -> {
                // Everything after "dia:" names the dialog; the menu and window names trigger
                // touch actions on the tab instead of a dialog, and the name also serves as the
                // fragment tag.
                val pzs = url.substring(4)

                App.withBrowserTab {
                    // A detached tab has no usable child fragment manager, so nothing is shown
                    // then.
                    if (!it.isDetached) {
                        if (pzs == "menu" || pzs == "caidan" || pzs == App.getStringRes(R.string.菜单)) {
                            it.onTouchStart(0F, 0F)
                            return@withBrowserTab
                        }
                        if (pzs == "chuangkou" || pzs == "windows" || pzs ==
                            App.getStringRes(R.string.窗口)
                        ) {
                            it.onTouchEnd(0F, 0F)
                            return@withBrowserTab
                        }
                        FvDiaMg
                            .create(pzs, null)
                            .show(it.childFragmentManager, pzs)
                    }
                }
            }
            url.startsWith("mapi:") -> {
                try {
                    loadMApi(url)
                } catch (e: Exception) {
                    App.echo(App.getStringRes(R.string.安装失败) + "\n $e")
                }
            }
            else -> {
                val page = createPage(url, referer, fy)
                if (page != null) {
                    showPage(page, isNewWindow, isBackThread)
                } else {
                    // hand unknown schemes to the system
                    App.runWithActivity {
                        try {
                            // Strings shorter than five characters are not handed to the system;
                            // an activity that cannot be found only logs the exception.
                            if (url.length >= 5) {
                                val intent = Intent()
                                intent.action = "android.intent.action.VIEW"
                                intent.data = Uri.parse(url)
                                it.startActivity(intent)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits "mapi:kind/uid" into kind and uid; for "mapi:so/abc" kind is "so" and uid is "abc".
     * Without a "/" the whole rest is the kind and uid is "", and an unknown kind does nothing.
     */
    private fun loadMApi(url: String) {
        val urlScheme = url.substringAfterFirst(":") ?: return
        val bt = urlScheme.substringBeforeFirst("/") ?: urlScheme
        var uid = urlScheme.substringAfterFirst("/") ?: ""
        try {
            when (bt) {
                "js" -> {
                    route.installScript(uid, null)
                }
                "so" -> {
                    ExtendUtils.installSearchEngines(uid, true) {
                        DiaUtils.showText(App.getStringRes(R.string.安装成功))
                    }
                }
                "ad" -> {
                    ExtendUtils.installAdRule(uid)
                }
                "qm" -> {
                    ExtendUtils.install(uid, null)
                }
                "del-qm" -> {
                }
                else -> {}
            }
        } catch (e: Exception) {
            App.echo(App.getStringRes(R.string.安装失败) + "\n" + e)
        }
    }

    /**
     * Builds the page for a link, or returns null when no page applies; openUrl then hands the
     * link to the system. Checks run in order, so the specific "m:" forms come before the generic
     * "m:" case.
     */
    fun createPage(url: String, referer: String, fy: Boolean): Page? {
        val isQr = url.startsWith("qr:")
        if (isQr) {
            // "qr:12?file=a.js" gives item id 12 and the edit file "a.js"; a missing or
            // non-numeric id becomes 0.
            val su = url.substringAfterFirst(":") ?: ""
            if (su.contains("?")) {
                val opt = su.substringBeforeFirst("?") ?: ""
                var itemId = 0L
                if (opt.isNotEmpty()) {
                    try {
                        itemId = opt.toLong()
                    } catch (e: Exception) {
                    }
                }
                var fname = su.substringAfterFirst("file=") ?: ""
                val page =
                    ExtendStudio().apply {
                        arguments = Bundle()
                        requireArguments().putLong("itemId", itemId)
                        if (fname.isNotEmpty()) {
                            requireArguments().putString("editFile", fname)
                        }
                    }
                return page
            } else {
                var itemId = 0L
                if (su.isNotEmpty()) {
                    try {
                        itemId = su.toLong()
                    } catch (e: Exception) {
                    }
                }
                val page =
                    ExtendStudio().apply {
                        arguments = Bundle()
                        requireArguments().putLong("itemId", itemId)
                    }
                return page
            }
        }
        val isQm = url.startsWith("qm:")
        if (isQm) {
            val qau = url.substringAfterFirst(":") ?: ""

            // The search for "/" starts after "qm:", so "qm:abc/index?key=x" gives the extension
            // sign "abc"; without a "/" the rest is read as an item id.
            val nQuest = url.indexOf("/", 3)
            val prei = if (nQuest > -1) {
                url.substring(3, nQuest)
            } else null

            if (prei != null) {
                val kuoZhan =
                    LitePal
                        .where("sign=?", prei)
                        .findFirst(KuoZhanSql::class.java) ?: return null

                val otherArgs = HashMap<String, String>()
                url.substringAfterFirst("?")?.let {
                    // Each "name=value" pair is URL-decoded as UTF-8; pairs with an empty name are
                    // skipped, and a later duplicate name overwrites the earlier one.
                    it.split("&").forEach {
                        val ok = it.substringBeforeFirst("=")
                        var ov = it.substringAfterFirst("=") ?: ""
                        if (ok.isNullOrEmpty()) {
                            return@forEach
                        }
                        if (ov.isNotEmpty()) {
                            try {
                                ov = URLDecoder.decode(ov, "utf-8")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        otherArgs[ok] = ov
                    }
                }
                var evPg: EVPageDataItem? = null
                otherArgs["pre"]?.let {
                    evPg = EVPageDataItem(kuoZhan.id.toInt(), it)
                }
                // The page path is the text substringBetween finds between "/" and "?", else
                // everything after the first "/", else the whole link.
                var path = url.substringBetween("/", "?")
                if (path == null) {
                    path = url.substringAfterFirst("/")
                }
                if (path == null) {
                    path = url
                }
                return QmPage.create(
                    kuoZhan.id, 0, path, evPg, otherArgs["key"] ?: ""
                )
            } else {
                // "qm:7" opens the extension's own page through QmPage.fromEon, while
                // "qm:7?file=b" opens the file "b" of item 7; a non-numeric id becomes 0.
                val x42 = if (qau.contains("?")) {
                    val opt = qau.substringBeforeFirst("?") ?: ""
                    var itemId = 0L
                    if (opt.isNotEmpty()) {
                        try {
                            itemId = opt.toLong()
                        } catch (e: Exception) {
                        }
                    }
                    val fname = qau.substringAfterFirst("file=") ?: ""
                    Pair(itemId, fname)
                } else {
                    var itemId = 0L
                    if (qau.isNotEmpty()) {
                        try {
                            itemId = qau.toLong()
                        } catch (e: Exception) {
                        }
                    }
                    Pair(itemId, "")
                }
                return if (x42.second.isEmpty()) {
                    QmPage.fromEon(x42.first, null)
                } else {
                    QmPage.create(x42.first, 0, x42.second, null, null)
                }
            }
        }

        if (url.startsWith("m:home")) {
            return HomePage.newInstance(url)
        }
        if (url.startsWith("qs:")) {
            return null
        }
        // Same query rules as "m:fvideo" in openUrl, but the result is a full VideoPage instead of
        // the floating player.
        if (url.startsWith("m:video")) {
            val par = PageRouter.parseQuery(url)
            App.joinArgs("mvdie", par.size, par)
            if (par.isEmpty()) {
                DiaUtils.showText("无效地址 $url")
                return null
            } else if (par.size == 1) {
                App.joinArgs("par.size", par[0], par[0])
                return VideoPage.create(par[0].v, par[0].v)
            } else {
                val x44 = par.firstOrNull { it.a == "url" }?.v ?: par[0].v
                val nx44 = par.firstOrNull { it.a == "name" }?.v ?: x44
                return VideoPage.create(nx44, x44)
            }
        }

        if (url.startsWith("m:webvideo")) {
            val par = PageRouter.parseQuery(url)
            if (par.isEmpty()) {
                DiaUtils.showText("无效地址 $url")
                return null
            } else if (par.size == 1) {
                // Differs from "m:video" only in the false passed as the third argument to
                // VideoPage.create.
                return VideoPage.create(par[0].v, par[0].v, false)
            } else {
                val x44 = par.firstOrNull { it.a == "url" }?.v ?: par[0].v
                val nx44 = par.firstOrNull { it.a == "name" }?.v ?: x44
                return VideoPage.create(nx44, x44, false)
            }
        }

        // Any other "m:" link opens LocalPage, which receives the whole link as its "url"
        // argument.
        if (url.startsWith("m:")) {
            val page = LocalPage()
            page.arguments = Bundle()
            page.requireArguments().putString("url", url)
            return page
        }

        // "so:3/cat" opens MsoPage for extension 3 with the key "cat"; with no "/" the key is "".
        if (url.startsWith("so:")) {
            val prei = url.substringAfterFirst(":") ?: return null
            val id = prei.substringBeforeFirst("/")?.toLong() ?: return null
            val key = prei.substringAfterFirst("/") ?: ""
            return MsoPage.newInstance(id, key)
        }

        // The "file" prefix has no colon, so any link starting with "file" matches; http and https
        // are matched ignoring case.
        if (url.startsWith("file") || url.startsWith("content://") || url.startsWith("https://", true) || url.startsWith("http://", true)) {
            return WebPage.create(url, referer, 0, fy)
        }

        return null
    }

}
