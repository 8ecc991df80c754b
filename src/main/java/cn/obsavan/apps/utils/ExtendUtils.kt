/*
 * Installs, exports and configures extensions, user scripts, ad rules and search engines, storing
 * them as LitePal records plus one directory per extension. Incoming text, URLs and files are
 * routed by installFromUri and installByKind into a fresh temporary directory. parseExtensionDir
 * then reads its main.eon into a KuoZhanSql, checkExistingExtension (through a dialog when notify
 * is set) decides whether it replaces an installed one, and importExtensionFiles saves the record,
 * copies the files and syncs the home item. Export runs the other way: readDirToEon, packExtension
 * and packAndShare turn extension directories into text or zips. Many steps move off the main
 * thread and report through callbacks, not return values.
 */
package cn.obsavan.apps.utils

import android.net.Uri
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.WebScriptConfig
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.apps.extend.qm2.QItem
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.net.DownloadResultListener
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.jusou.R
import cn.obsavan.page.web.script.WebScriptItem
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.FileUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils as BlankFileUtils
import com.blankj.utilcode.util.ZipUtils
import com.google.gson.Gson
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.Util
import com.blankj.utilcode.util.JsonUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.litepal.LitePal
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern
import java.util.zip.ZipOutputStream

/**
 * Stateless helpers apart from loadDefault; every persistent effect goes through LitePal,
 * AppConfigUtils, WebScriptConfig or files under AppData directories.
 */
object ExtendUtils {

    /** Set false once the default extensions were installed by the version upgrade. */
    var loadDefault = true

    // region 扩展安装主入口

    fun install(str: String, callback: ((Boolean) -> Unit)?) {
        // Only exceptions thrown before installFromUri returns reach this catch. Failures inside
        // the queued download or on the fixed thread happen later and are not turned into
        // callback(false) here.
        try {
            // The boolean callback is wrapped so it fits installFromUri's KuoZhanSql callback.
            installFromUri(str, InstallCallback(callback))
        } catch (e: Exception) {
            e.printStackTrace()
            DiaUtils.showText(App.getStringRes(R.string.安装失败) + " " + e)
            callback?.invoke(false)
        }
    }

    /**
     * 从 URI 安装扩展（支持 http/file/口令文本）
     */
    fun installFromUri(str: String, callback: (KuoZhanSql) -> Unit) {
        // An http text that ends in neither ".mkz" nor ".mqz" falls through both branches and
        // returns without doing anything or calling back.
        if (str.startsWith("http")) {
            if (str.endsWith(".mkz")) {
                PageMg.goBack()
                // The local name is the MD5 of the full URL, so downloading the same URL twice
                // writes to the same file in tmpDir.
                val fileName = DimenUtils.getMD5(str) + ".mkz"
                val saveDirPath = AppData.tmpDir
                val uri = Uri.fromFile(File(saveDirPath))
                // The task gets a directory URI plus an explicit file name; the exception text
                // says the file name cannot be taken from the response unless the URI uses the
                // file scheme.
                if (!Util.isUriFileScheme(uri)) {
                    throw IllegalArgumentException("Uri isn't file scheme we can't let filename from response")
                }
                // The download runs asynchronously; once it finishes, InstallStrCallback receives
                // fileName and the caller's callback.
                DownloadTask(
                    str, uri,
                    10, 4096, 16384, 65536, 2000, false, 1000, null,
                    fileName, false, false, false,
                    AppConfigUtils.downloadThreadSize, false
                ).enqueue(DownloadResultListener(InstallStrCallback(fileName, callback)))
            } else if (str.endsWith(".mqz")) {
                // For ".mqz" the URL string itself goes to installByKind as kind 0 text, on the
                // fixed thread and with notify on.
                App.runOnFixedThread {
                    installByKind(0, str, true, callback)
                }
            }
            return
        }
        if (str.startsWith("file:")) {
            if (str.endsWith(".mkz")) {
                val fileObj = File(str.substring(5))
                installFromZipFile(fileObj, true, callback)
            } else {
                // Any file not ending in ".mkz" is read as QItem JSON. Read, parse and install
                // errors all turn into the same generic exception; the original is only printed.
                try {
                    val json = FileIOUtils.readFile2String(str.substring(5))
                    installFromQItem(Gson().fromJson(json, QItem::class.java), true, callback)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw Exception("安装失败，内容无效")
                }
            }
        } else {
            // Any other text is treated as a share code and decoded by kind 0.
            installByKind(0, str, true, callback)
        }
    }

    /**
     * kind 0 is share-code text, kind 1 is QItem JSON with an EON fallback, and kind 2 is an EON
     * array. Any other kind does nothing and never calls back.
     */
    fun installByKind(kind: Int, str: String, notify: Boolean, callback: (KuoZhanSql) -> Unit) {
        when (kind) {
            0 -> {
                var json: String? = null
                // Blank means nothing remains once all whitespace and spaces are removed; blank
                // input skips decoding and goes straight to the handler branch.
                if (!(str.isEmpty() || Regex(" ").replace(Regex("\\s").replace(str, ""), "").isEmpty())) {
                    val a = StringUtils.substringBetween(str, "==Φ", "Φ==")
                    if (a != null) {
                        // 按映射表逐字符还原口令内容
                        val b = FileUtils.readAsset(App.getContext(), "text/m3tz")
                        val symbolMap = HashMap<String, String?>()
                        // Splitting on either '\n' or '\r' turns CRLF endings into empty lines,
                        // and the emptiness check drops those.
                        for (line in Regex("[\n\r]").split(b!!, 0)) {
                            val k = StringUtils.substringBeforeFirst(line, " ")
                            val v = StringUtils.substringAfterFirst(line, " ")
                            if (!StringUtils.isEmpty(k) && !StringUtils.isEmpty(v)) {
                                if (k!!.length != 1) continue
                                symbolMap[k] = v
                            }
                        }
                        val v = StringBuilder()
                        var xi = 0
                        // The lookup works per UTF-16 unit, and characters with no entry are
                        // copied as they are. Example: with a mapping "a" to "xy", the text "ab"
                        // becomes "xyb".
                        while (xi < a.length) {
                            val chr = a.substring(xi, xi + 1)
                            val strv = symbolMap[chr]
                            if (strv != null) v.append(strv)
                            else v.append(chr)
                            xi++
                        }
                        json = v.toString()
                    }
                }
                if (json != null) {
                    // Decoded text is assumed to be EON and is installed as kind 2 directly.
                    installByKind(2, json, notify, callback)
                } else {
                    // The handler takes the delimiter pair that was matched (empty when none) and
                    // the payload.
                    val p: (String, String) -> Unit = InstallStrTypeHandler(notify, callback, str)
                    try {
                        // Without that marker character the whole text goes to the handler
                        // undelimited.
                        if (!str.contains("щ")) {
                            p("", str)
                            return
                        }
                        val v = StringUtils.substringBetween(str, "ф", "Φ")
                        if (!StringUtils.isEmpty(v)) {
                            p("фΦ", v!!)
                            return
                        }
                        // This is tried only when the "ф"…"Φ" pair yields nothing. If this pair is
                        // also blank, control falls to the undelimited call below.
                        val v2 = StringUtils.substringBetween(str, "υ", "ф")
                        var blank = true
                        if (!v2.isNullOrEmpty()) {
                            val s4 = Regex("\\s").replace(v2, "")
                            if (Regex(" ").replace(s4, "").length != 0) {
                                blank = false
                            }
                        }
                        if (!blank) {
                            p("υф", v2!!)
                            return
                        }
                    } catch (e: Exception) {
                        throw Exception("无法解析项目")
                    }
                    // Reached when the marker is present but neither delimited section has
                    // content.
                    p("", str)
                }
            }
            1 -> {
                try {
                    // The try also covers installFromQItem, so a failure during install, not only
                    // in parsing, retries the same text as EON.
                    val item = Gson().fromJson(str, QItem::class.java)
                    installFromQItem(item, notify, callback)
                } catch (e: Exception) {
                    installByKind(2, str, notify, callback)
                }
            }
            2 -> {
                try {
                    installExtensionJson(str, notify, callback)
                } catch (e: Exception) {
                    // Printed for diagnosis, then rethrown unchanged to the caller.
                    e.printStackTrace()
                    throw e
                }
            }
        }
    }

    /**
     * 安装 QItem
     */
    fun installFromQItem(item: QItem, notify: Boolean, callback: (KuoZhanSql) -> Unit) {
        // A blank sign becomes the MD5 of name, a space and the count of mous. For example, "Foo"
        // with 3 mous gives MD5("Foo 3"), so items with the same name and count share a sign and
        // match the same installed extension.
        val sign = item.sign
        if (sign.isNullOrEmpty() || Regex(" ").replace(Regex("\\s").replace(sign, ""), "").isEmpty()) {
            item.sign = DimenUtils.getMD5(item.name + " " + item.mous.size)
        }
        val kz = KuoZhanSql()
        // QItem installs are always recorded as type 1.
        kz.type = 1
        kz.azTime = System.currentTimeMillis()
        kz.name = item.name
        kz.sign = item.sign
        kz.version = item.version
        // The callback built here gets the item, the record and the caller's callback once the
        // existing-extension check decides.
        checkExistingExtension(kz, notify, InstallM2QmCallback(item, kz, callback))
    }

    /**
     * 安装 EON 格式的扩展数据
     */
    @Throws(Exception::class)
    fun installExtensionJson(str: String, notify: Boolean, callback: (KuoZhanSql) -> Unit) {
        // Any parse error becomes a single "invalid data" exception.
        val eon = try {
            EONArray(str)
        } catch (e: Exception) {
            throw Exception("无效的扩展数据")
        }
        // The directory name comes from the current millisecond, so two installs in the same
        // millisecond would share a directory.
        val fl = AppData.tmpDir + DimenUtils.getMD5("qm" + System.currentTimeMillis() + "/") + "/"
        val flF = File(fl)
        if (!flF.exists()) flF.mkdirs()
        else flF.isDirectory
        // Files are written first; parseExtensionDir then reads main.eon from the same directory
        // and removes it.
        extractEonFiles(eon, fl)
        parseExtensionDir(fl, notify, callback)
    }

    /**
     * 从 zip 文件安装扩展 (.mkz)
     */
    @Throws(Exception::class)
    fun installFromZipFile(zip: File, notify: Boolean, callback: (KuoZhanSql) -> Unit) {
        // Same millisecond-based temporary directory as installExtensionJson.
        val fl = AppData.tmpDir + DimenUtils.getMD5("qm" + System.currentTimeMillis() + "/") + "/"
        try {
            FileUtils.createDir(fl)
            val list = FileUtils.unzip(zip, File(fl), null)
            // An empty extraction is treated as failure even when the zip itself opened.
            if (list.isEmpty()) throw Exception(App.getStringRes(R.string.解压文件失败))
            parseExtensionDir(fl, notify, callback)
        } catch (e: Exception) {
            com.blankj.utilcode.util.FileUtils.delete(fl)
            throw e
        }
    }

    /**
     * 将 zip 安装为指定名称的扩展
     */
    @Throws(Exception::class)
    fun installZipAs(zip: File, name: String, notify: Boolean, callback: (KuoZhanSql) -> Unit) {
        // Installs a zip as a copy under a new name by rewriting main.eon before parsing.
        val fl = AppData.tmpDir + DimenUtils.getMD5("qm" + System.currentTimeMillis() + "/") + "/"
        try {
            val f = File(fl)
            if (!f.exists()) f.mkdirs()
            else f.isDirectory
            // With no keyword, every zip entry is extracted.
            val list = ZipUtils.unzipFileByKeyword(zip, File(fl), null)
            if (list.isEmpty()) throw Exception(App.getStringRes(R.string.解压文件失败))
            val f2 = File(fl + "main.eon")
            // Without main.eon nothing is rewritten, and parseExtensionDir then rejects the
            // directory.
            if (f2.exists()) {
                val eonStr = FileIOUtils.readFile2String(f2)
                val obj = EONObj(eonStr)
                obj.put("名称", name)
                // The new sign mixes the old sign, the new name and the time, so it differs from
                // the original's and the copy is installed beside it rather than replacing it.
                obj.put("标识", DimenUtils.getMD5(obj.str("标识", "") + name + System.currentTimeMillis()))
                FileIOUtils.writeFileFromString(f2, obj.toString())
            }
            parseExtensionDir(fl, notify, callback)
        } catch (e: Exception) {
            com.blankj.utilcode.util.FileUtils.delete(fl)
            throw e
        }
    }

    // endregion

    // region 扩展解析

    /**
     * 解析扩展目录（EON 格式）
     */
    @Throws(Exception::class)
    fun parseExtensionDir(dir: String, notify: Boolean, callback: (KuoZhanSql) -> Unit) {
        // Expects the directory path to end with a separator, since file names are appended
        // directly.
        val mainPath = dir + "main.eon"
        val mainFile = File(mainPath)
        if (!mainFile.exists()) {
            com.blankj.utilcode.util.FileUtils.delete(dir)
            throw Exception(App.getStringRes(R.string.并非扩展文件))
        }
        val newStr = FileIOUtils.readFile2String(dir + "main.eon")
        val extEon = EONObj(newStr)
        val kn = extEon.getInt("内核")
        // A "内核" value above 7 only shows a dialog; the method returns without installing and
        // without calling back.
        if (kn != null && kn > 7) {
            DiaUtils.showTextOk(
                "欲安装扩展[" + extEon.getStr("名称") + "]在较新的APP中打包，需将本软件升级到对应版本或以上版本才可使用。建议同步更新至最新版本。"
            ) { }
            return
        }
        val type = extEon.getStr("类型")
        // Script-type packages go to installWebScriptEon. That path never calls callback, and the
        // directory is deleted here only if it throws.
        if (type == "网页脚本" || type == "脚本") {
            try {
                installWebScriptEon(extEon, dir, notify)
            } catch (e: Exception) {
                com.blankj.utilcode.util.FileUtils.delete(dir)
                throw e
            }
            return
        }
        // Taken before a sign is generated, so it records whether main.eon itself lacked one.
        val isNew = extEon.getStr("标识").isNullOrEmpty()
        val kz = KuoZhanSql()
        kz.name = extEon.getStr("名称") ?: ""
        kz.author = extEon.getStr("作者") ?: ""
        kz.img = extEon.getStr("图标") ?: ""
        val sign = extEon.getStr("标识")
        if (sign.isNullOrEmpty()) {
            // The hash is computed after name, author and icon are set and before version, type
            // and the generated color icon, so only those earlier fields are in place when it
            // runs.
            kz.sign = ExtUtils.extensionHash(kz)
            extEon.put("标识", kz.sign)
        } else {
            kz.sign = sign
        }
        if (kz.img.isEmpty()) kz.createColorIcon()
        kz.version = extEon.getInt("版本") ?: 0
        kz.azTime = System.currentTimeMillis()
        if (kz.name.isEmpty()) kz.name = App.getStringRes(R.string.未命名)
        // Type names not listed leave the KuoZhanSql default type.
        when (extEon.getStr("类型")) {
            "主题" -> kz.type = 2
            "插件" -> kz.type = 4
            "轻站" -> kz.type = 1
            "搜索引擎" -> kz.type = 5
        }
        // Writes the generated sign back into main.eon, so the installed files carry the same sign
        // as the database record and a reinstall from them matches it.
        if (isNew) {
            FileIOUtils.writeFileFromString(dir + "main.eon", extEon.toString())
        }
        // Runs only once the existing-extension check accepts. Files are copied before the
        // temporary directory is deleted, and the caller is notified last.
        checkExistingExtension(kz, notify) { ext, addHome ->
            importExtensionFiles(ext, dir, addHome, false)
            com.blankj.utilcode.util.FileUtils.delete(dir)
            callback(ext)
        }
    }

    // endregion

    // region 扩展导出

    fun extractEonFiles(eon: EONArray, fl: String): Boolean {
        // Shape read here: an EonK2V whose value is an EONArray becomes a subdirectory, and an
        // EONObj with "a" (file name) and "v" (content) becomes a file. Always returns true.
        val fl2 = if (fl.endsWith("/")) fl else "$fl/"
        val dir = File(fl)
        if (!dir.exists()) dir.mkdirs()
        else dir.isDirectory

        for (i in eon.datas) {
            if (i is EonK2V && i.value is EONArray) {
                // Names that resolve outside the target, such as "../x", are skipped, along with
                // their whole subtree.
                if (!isInsideDir(dir, File(fl2 + i.name))) continue
                extractEonFiles(i.value as EONArray, fl2 + i.name)
                continue
            }
            if (i is EONObj) {
                val a = i.get("a")
                if (a != null) {
                    val f = i.getEONObj("v")
                    if (f != null) {
                        if (!isInsideDir(dir, File(fl2 + a))) continue
                        // The file content is the text form of the "v" object.
                        FileIOUtils.writeFileFromString(fl2 + a, f.toString())
                    }
                }
            }
        }
        return true
    }

    /**
     * Compares canonical paths, which resolves ".." and symlinks. A path counts only if it equals
     * base or starts with base plus a separator, so "/tmp/ab" is not inside "/tmp/a".
     */
    private fun isInsideDir(dir: File, target: File): Boolean {
        val base = dir.canonicalPath
        val path = target.canonicalPath
        return path == base || path.startsWith(base + File.separator)
    }

    /** Adds file (a folder with all it holds) to zos under rootPath; false when one can't be read. */
    private fun zipInto(file: File, rootPath: String, zos: ZipOutputStream): Boolean {
        // Entry names are built with "/". For example, file "a.png" in folder "res" under root ""
        // becomes "res/a.png".
        val name = rootPath + (if (rootPath.isEmpty()) "" else "/") + file.name
        if (file.isDirectory) {
            val children = file.listFiles() ?: return false
            // Empty folders get an explicit "name/" entry so they survive in the archive.
            if (children.isEmpty()) {
                zos.putNextEntry(java.util.zip.ZipEntry("$name/"))
                zos.closeEntry()
            }
            // all stops at the first child that fails, so later siblings are not added.
            return children.all { zipInto(it, name, zos) }
        }
        return try {
            zos.putNextEntry(java.util.zip.ZipEntry(name))
            file.inputStream().use { it.copyTo(zos) }
            zos.closeEntry()
            true
        } catch (e: java.io.IOException) {
            false
        }
    }

    /**
     * Zips an extension's directory into fname, or into its sign, or into a time-based MD5 when
     * the sign is empty, and returns that file.
     */
    fun packExtension(
        extend: KuoZhanSql, fname: String?, dstDir: String?, includeData: Boolean
    ): File {
        var fname2 = fname
        if (fname2 == null) {
            fname2 = if (!extend.sign.isNullOrEmpty()) {
                extend.sign
            } else {
                DimenUtils.getMD5("qm" + System.currentTimeMillis())
            }
        }

        // dstDir is concatenated directly, so it must end with a separator: "/x/out" plus "a.mkz"
        // gives "/x/outa.mkz".
        fname2 = (dstDir ?: AppData.tmpDir) + fname2

        if (dstDir != null) {
            val df = File(dstDir)
            if (!df.exists()) df.mkdirs()
            else df.isDirectory
        }

        val pa = AppData.getExtensionDir(extend.id)
        val ls = ArrayList<String>()
        val ex = File(pa)
        if (ex.isDirectory) {
            val files = ex.listFiles()
            if (files != null) {
                for (f in files) {
                    // 跳过缓存目录，仅在需要时包含数据目录
                    if (!f.isDirectory || f.name != "cache" && (includeData || f.name != "data")) {
                        ls.add(f.absolutePath)
                    }
                }
            }
        }

        val zipO = ZipOutputStream(FileOutputStream(fname2))
        try {
            for (i in ls) {
                // Stops at the first top-level entry that fails, and the partial zip is still
                // returned.
                if (!zipInto(BlankFileUtils.getFileByPath(i), "", zipO)) break
            }
        } finally {
            // finish writes the zip's central directory before the stream closes; both run even
            // when an entry throws.
            zipO.finish()
            zipO.close()
        }

        return File(fname2)
    }

    @Throws(E3Exception::class)
    fun readDirToEon(path: String): EONArray {
        val t = EONArray()
        for (n in File(path).listFiles()) {
            val o: Any
            if (n.isFile) {
                // Only ".eon" and ".mk" files can be represented as text, so any other file aborts
                // the whole conversion.
                if (!n.name.endsWith(".eon") && !n.name.endsWith(".mk")) {
                    throw E3Exception(-1, "包含其它资源文件，无法进行压缩")
                }
                o = EONObj().apply {
                    put("a", n.name)
                    put("v", EonStrObj(FileIOUtils.readFile2String(n)))
                }
            } else {
                o = EonK2V().apply {
                    name = n.name
                    value = readDirToEon(n.absolutePath)
                }
            }
            t.put(o)
        }
        return t
    }

    /**
     * Builds a share code from the extension's directory; when the directory cannot be turned into
     * EON, it shows a message instead.
     */
    fun copyShortCode(extid: Long) {
        val pa = AppData.getExtensionDir(extid)
        val eon: String? = try {
            readDirToEon(pa).toString()
        } catch (e: Exception) {
            null
        }
        if (eon == null) {
            DiaUtils.showText(App.getStringRes(R.string.含有资源文件无法合并成口令))
        } else {
            val searcher = TextSearcher(eon)
            searcher.startIndex = 0
            // At each position a match appends its a and skips ahead by the length of its v; with
            // no match, one character is copied and the position moves by one.
            while (searcher.startIndex < searcher.source.length) {
                searcher.match = null
                // Search state is reset before each position, so matches never carry over between
                // positions.
                searcher.searchFrom = 0
                searcher.length = 1
                if (searcher.search()) {
                    searcher.buffer.append(searcher.match!!.a)
                    searcher.startIndex = searcher.match!!.v.length + searcher.startIndex
                } else {
                    searcher.buffer.append(searcher.source, searcher.startIndex, searcher.startIndex + 1)
                    searcher.startIndex = searcher.startIndex + 1
                }
            }
            // Uses the same "==Φ"…"Φ==" markers that installByKind kind 0 searches for.
            val code = "==Φ" + searcher.buffer.toString() + "Φ=="
            val cp = App.getStringRes(R.string.复制)
            val qx = App.getStringRes(R.string.取消)
            DiaUtils.showTextDialog(null, code, cp, qx, PackShortCopy(code))
        }
    }

    /**
     * Same as copyShortCode but offers the raw EON text without encoding or markers.
     */
    fun copyEonCode(extid: Long) {
        val pa = AppData.getExtensionDir(extid)
        val eon: String? = try {
            readDirToEon(pa).toString()
        } catch (e: Exception) {
            null
        }
        if (eon == null) {
            DiaUtils.showText(App.getStringRes(R.string.含有资源文件无法合并成口令))
        } else {
            val cp = App.getStringRes(R.string.复制)
            val qx = App.getStringRes(R.string.取消)
            DiaUtils.showTextDialog(null, eon, cp, qx, PackEonCopy(eon))
        }
    }

    /**
     * 打包选中的扩展并分享或导出
     */
    fun packAndShare(ls: List<Long>, showShare: Boolean) {
        // Packing and zipping do file work, so a main-thread call re-runs itself on the fixed
        // thread.
        if (DimenUtils.isMainThread()) {
            App.runOnFixedThread {
                packAndShare(ls, showShare)
            }
            return
        }
        if (ls.isEmpty()) return
        val fl = AppData.tmpDir + DimenUtils.getMD5("sdfsdf" + System.nanoTime()) + "/"
        val f = File(fl)
        if (!f.exists()) f.mkdirs()
        else f.isDirectory
        val pj = JSONArray()
        var filename = ""
        try {
            for (i in ls) {
                // The run block returns from packAndShare itself, so one missing record aborts the
                // whole share.
                val b = LitePal.find(KuoZhanSql::class.java, i) ?: run {
                    DiaUtils.showText("分享失败，扩展或已被卸载")
                    return
                }
                if (filename == "") filename = b.name
                val j = JSONObject().apply {
                    put("name", b.name)
                    put("info", "")
                    put("icon", b.img)
                    put("sign", b.sign)
                    put("version", b.version)
                    // Type codes map to labels; anything other than 1, 2, 4 or 5 is labelled
                    // unknown.
                    put("type", App.getStringRes(when (b.type) {
                        1 -> R.string.轻站
                        2 -> R.string.主题
                        4 -> R.string.插件
                        5 -> R.string.搜索引擎
                        else -> R.string.未知
                    }))
                    // Matches the file name packed at the next step, so each data.json entry
                    // points to its ".mkz" inside the bundle.
                    put("url", b.name + ".mkz")
                }
                val mkz = packExtension(b, b.name + ".mkz", fl, false)
                if (!mkz.exists()) throw Exception("打包扩展 " + b.name + " 失败")
                // An entry is added only after its archive exists, so data.json lists only
                // extensions that were packed.
                pj.put(j)
            }
        } catch (e: Exception) {
            DiaUtils.showText(e.toString())
        }
        FileIOUtils.writeFileFromString(fl + "data.json", pj.toString())
        // For example, first extension "Foo" with 3 ids gives "Foo等3个扩展.mkzs"; the name uses the
        // id count even if fewer were packed.
        filename = filename + "等" + ls.size + "个扩展.mkzs"
        val flf = AppData.tmpDir + filename
        ZipUtils.zipFile(fl, flf)
        Thread.sleep(100)
        BlankFileUtils.delete(fl)
        if (File(flf).exists()) {
            if (showShare) {
                DimenUtils.shareFile(App.getAc(), File(flf), "")
            } else {
                val files = File(flf)
                DiaUtils.showInputListener(
                    App.getStringRes(R.string.导出文件),
                    App.getStringRes(R.string.文件名),
                    App.getStringRes(R.string.导出目录),
                    filename,
                    AppData.downloadDir,
                    App.getStringRes(R.string.确定),
                    App.getStringRes(R.string.取消),
                    WriteFileAction(files)
                )
            }
        }
    }

    // endregion

    // region 扩展安装辅助方法

    fun showInstallSuccess(extend: KuoZhanSql) {
        // Only type 1 offers to open the extension right away; every other type just echoes
        // success.
        if (extend.type == 1) {
            DiaUtils.showTextDialog(
                null,
                App.getStringRes(R.string.安装成功打开提示),
                App.getStringRes(R.string.确定),
                App.getStringRes(R.string.取消)
            ) { confirmed ->
                if (confirmed == 0) Mg.loadAsync("qm:" + extend.id)
            }
        } else {
            App.echo("安装成功")
        }
    }

    /**
     * Decides whether extend replaces an installed extension with the same sign, then calls p1
     * with the record and whether to keep a home item.
     */
    fun checkExistingExtension(
        extend: KuoZhanSql, notify: Boolean,
        p1: (KuoZhanSql, Boolean) -> Unit
    ) {
        if (extend.sign.length == 0) {
            // An empty sign is replaced by MD5 of name, author and type, so lookups below always
            // have a key.
            extend.sign = DimenUtils.getMD5(extend.name + extend.author + extend.type)
        }
        val oldExt = LitePal.where("sign=?", extend.sign).findFirst(KuoZhanSql::class.java)
        // isOld is true only when an installed extension with this sign also has a home item
        // pointing to "qm:" plus its id.
        val isOld = oldExt != null && LitePal.select("id")
            .where("url=?", "qm:" + oldExt.id)
            .count(HomeItemSql::class.java) != 0

        if (notify) {
            // With notify on, the dialog chooses; a null extension means the user cancelled, and
            // p1 is not called.
            App.runWithActivity(InstallCheckDialog(extend, oldExt, isOld) { ext, addHome -> if (ext != null) p1(ext, addHome) })
        } else {
            if (oldExt != null) {
                // Silent installs take over the old row's id, so later saves update that row
                // instead of adding one.
                extend.assignBaseObjId(oldExt.id.toInt())
            }
            // Silent installs keep the old home-item state: a home item is added only if the
            // replaced extension had one.
            p1(extend, isOld)
        }
    }

    fun importExtensionFiles(
        ext: KuoZhanSql, dirPath: String, addHome: Boolean, retry: Boolean
    ) {
        // A nonzero id means an existing install. Its files are cleared before copying, except the
        // "data" folder, which keeps stored data across reinstalls.
        if (ext.id != 0L) {
            val dirPathExt = AppData.getExtensionDir(ext.id)
            val dir = File(dirPathExt)
            if (dir.exists() && dir.isDirectory) {
                for (f in dir.listFiles()) {
                    // 保留扩展已存储的数据目录
                    if (!f.isDirectory || f.name != "data") {
                        BlankFileUtils.delete(f)
                    }
                }
            }
        } else {
            // For a new record, save assigns the id used to name the extension directory.
            ext.save()
            if (ext.id == 0L) {
                // retry limits this to one fallback. If the save still yields no id, the row with
                // the same sign is looked up and the import is repeated once with it.
                if (retry) throw Exception("安装扩展失败 无法导入数据库" + ext.name)
                val e = LitePal.where("sign=?", ext.sign)
                    .findFirst(KuoZhanSql::class.java) ?: throw Exception("安装扩展失败 无法导入数据库")
                importExtensionFiles(e, dirPath, addHome, true)
                return
            }
        }
        val pa = AppData.getExtensionDir(ext.id)
        val f = File(pa)
        if (!f.exists()) f.mkdirs()
        else f.isDirectory
        // Copies the temporary directory's contents into the extension directory. On failure the
        // record is deleted, so no row is left without files.
        val ok = BlankFileUtils.copy(BlankFileUtils.getFileByPath(dirPath), BlankFileUtils.getFileByPath(pa), null)
        if (!ok) {
            ext.delete()
            throw Exception("安装扩展失败 无法移动文件 还有若是替换安装，则很抱歉启动文件已丢失，但扩展里已存储的数据并未消失")
        }

        VersionUtils.importMkFiles(pa)
        // Home items are found by the "qm:" plus id URL. addHome creates or refreshes one, and
        // without it any existing one is removed.
        val h = LitePal.where("url=?", "qm:" + ext.id).findFirst(HomeItemSql::class.java)
        if (addHome) {
            if (h == null) {
                createHomeItem(ext.name, "qm:" + ext.id, ext.img)
            } else {
                h.name = ext.name
                h.img = ext.img
                h.save()
            }
        } else {
            if (h != null) h.delete()
        }
        // Type 4 plugins are reloaded so the newly copied files take effect.
        if (ext.type == 4) {
            PluginUtils.reloadPlugin(ext)
        }
    }

    /**
     * Installs every ".mkz" in a bundle such as the ones packAndShare makes, then calls after once
     * all entries have reported.
     */
    fun installMkzBundle(file: File, after: (Boolean) -> Unit) {
        if (DimenUtils.isMainThread()) {
            App.runOnFixedThread {
                installMkzBundle(file, after)
            }
            return
        }
        val fl = AppData.tmpDir + DimenUtils.getMD5("sdfsdf" + System.nanoTime() + "/") + "/"
        // Clears any leftover directory with the same name before extracting.
        com.blankj.utilcode.util.FileUtils.delete(fl)

        val files = ZipUtils.unzipFileByKeyword(file, File(fl), null)
        val finished = AtomicInteger()
        val error = AtomicInteger()
        // Runs once per extracted file. Only the call that brings the count to files.size cleans
        // up and reports, so after runs once every entry has reported. For example, data.json plus
        // two ".mkz" files needs three calls.
        val finish = {
            if (finished.incrementAndGet() == files.size) {
                Thread.sleep(100)
                com.blankj.utilcode.util.FileUtils.delete(fl)
                if (error.get() > 0) {
                    // The failure message distinguishes every entry failing from only some
                    // failing; after still receives true in both cases.
                    DiaUtils.showText(if (error.get() == files.size) App.getStringRes(R.string.安装失败) else "部分安装失败，或已不被兼容")
                } else {
                    App.echo(App.getStringRes(R.string.安装成功))
                }
                after(true)
            }
        }
        for (f in files) {
            if (f.name.endsWith(".mkz")) {
                try {
                    // The counter moves only when the install callback fires, so an install that
                    // returns without calling back leaves the count short.
                    installFromZipFile(f, true) {
                        finish()
                    }
                    continue
                } catch (e: Exception) {
                    error.incrementAndGet()
                    finish()
                    continue
                }
            }
            // Files that are not ".mkz", such as data.json, count as done immediately.
            finish()
        }
    }

    // endregion

    // region 规则安装

    fun installAdRule(url: String) {
        // Only http(s) addresses are handled; anything else is ignored silently.
        if (!url.startsWith("http")) return
        val u = if (url.contains("?")) StringUtils.substringBeforeFirst(url, "?") else url
        val name = StringUtils.substringAfterLast(u!!, "/")
        if (name.isNullOrEmpty()) {
            DiaUtils.showText(App.getStringRes(R.string.获取名称失败))
            return
        }
        // Existing rules are matched on the full URL, query included, so the same file with a
        // different query counts as new.
        val ext = LitePal.where("upurl=?", url).findFirst(AdSql::class.java)
        if (ext != null) {
            DiaUtils.showTextDialog(
                null,
                App.getStringRes(R.string.已安装该规则是否更新),
                App.getStringRes(R.string.确定),
                App.getStringRes(R.string.取消),
                InstallAdRuleCallback(ext)
            )
        } else {
            val u2 = if (url.contains("?")) StringUtils.substringBeforeFirst(url, "?") else url
            val name2 = StringUtils.substringAfterLast(u2!!, "/") ?: "未命名"
            DiaUtils.showInputListener(
                App.getStringRes(R.string.安装第三方广告过滤规则),
                App.getStringRes(R.string.名称),
                App.getStringRes(R.string.地址),
                name2,
                url,
                App.getStringRes(R.string.确定),
                App.getStringRes(R.string.取消),
                InstallAdFormListener
            )
        }
    }

    // endregion

    // region Web Script

    fun parseUserScriptHeader(
        code: String, callback: (String, WebScriptSql) -> Unit
    ) {
        // Collects multi-valued keys in lists first (include, require, grant and the rest), then
        // joins them into the script's newline-separated fields after the scan.
        val include = ArrayList<String>()
        val require = ArrayList<String>()
        val resource = HashMap<String, String>()
        val grant = ArrayList<String>()
        val connect = ArrayList<String>()
        val antifeature = ArrayList<String>()

        val script = WebScriptSql()
        val a = Pattern.compile(
            "(^|\\s)((//)|(\\*))[ ]*@([a-z-A-Z]+)[ |:]+(.+)",
            Pattern.CASE_INSENSITIVE
        ).matcher(code)
        while (a.find()) {
            if (a.groupCount() != 6) continue
            val s1 = a.group(5) ?: continue
            val s2 = a.group(6) ?: continue
            // A value counts as blank when nothing is left after removing whitespace; blank values
            // are ignored by the list keys below.
            val blank = s2.isEmpty() || Regex(" ").replace(Regex("\\s").replace(s2, ""), "").isEmpty()
            when {
                s1.equals("name", ignoreCase = true) -> script.name = s2
                s1.equals("enable", ignoreCase = true) -> script.enable = if (StringUtils.toInt(s2) == 1) 1 else 0
                s1.equals("author", ignoreCase = true) -> script.author = s2
                s1.equals("description", ignoreCase = true) -> script.description = s2
                s1.equals("version", ignoreCase = true) -> script.version = s2
                // Each run-at value is appended to the existing runat text, so repeated lines
                // accumulate.
                s1.equals("run-at", ignoreCase = true) -> script.runat = script.runat + s2
                s1.equals("version", ignoreCase = true) -> script.version = s2
                s1.equals("updateURL", ignoreCase = true) -> {
                    if (!blank) {
                        script.updataUrl = s2.trim()
                    }
                }
                // "match" is compared case-insensitively but "include" must be lowercase.
                // Duplicate values are dropped.
                s1.equals("match", ignoreCase = true) || s1 == "include" -> {
                    if (!blank) {
                        if (!include.contains(s2)) include.add(s2)
                    }
                }
                s1.equals("require", ignoreCase = true) -> {
                    if (!blank) {
                        if (!require.contains(s2)) require.add(s2)
                    }
                }
                s1 == "enable" -> script.enable = StringUtils.toInt(s2)
                s1.equals("resource", ignoreCase = true) -> {
                    val k = StringUtils.substringBeforeFirst(s2, " ")
                    if (k != null) {
                        val v = StringUtils.substringAfterLast(s2, " ")
                        if (v != null && !StringUtils.isEmpty(k) && !StringUtils.isEmpty(v)) {
                            resource[k] = v
                        }
                    }
                }
                s1.equals("grant", ignoreCase = true) -> {
                    if (!blank) grant.add(s2.trim())
                }
                s1.equals("connect", ignoreCase = true) -> {
                    if (!blank) connect.add(s2.trim())
                }
                s1.equals("antifeature", ignoreCase = true) -> {
                    if (!blank) antifeature.add(s2.trim())
                }
                else -> App.log("未知 $s1")
            }
        }

        // Each collected value becomes one newline-terminated line appended to the field;
        // toWebScriptItem later splits these back on newlines.
        for (i in include) {
            val s = i.replace("\n", "").trim()
            if (s.isNotEmpty()) script.match = script.match + s + "\n"
        }
        for (i in require) {
            val s = i.replace("\n", "").trim()
            if (s.isNotEmpty()) script.require = script.require + s + "\n"
        }
        for (i in grant) {
            val s = i.replace("\n", "").trim()
            if (s.isNotEmpty()) script.yyapi = script.yyapi + s + "\n"
        }
        for (i in connect) {
            val s = i.replace("\n", "").trim()
            if (s.isNotEmpty()) script.connect = script.connect + s + "\n"
        }
        for (i in antifeature) {
            val s = i.replace("\n", "").trim()
            if (s.isNotEmpty()) script.antifeature = script.antifeature + s + "\n"
        }

        // Resources are stored as "key=value" lines, in HashMap iteration order.
        script.resource = ""
        for ((k, v) in resource) {
            script.resource = script.resource + k + "=" + v + "\n"
        }

        // 去掉脚本头部，仅回调正文
        for (st in listOf("==/UserScript==")) {
            // The closing marker must follow "//" and at least one space; "//==/UserScript==" with
            // no space does not match, and the full code is passed on.
            val reg = Regex("// + *$st", RegexOption.IGNORE_CASE)
            val end = reg.find(code, 0)
            val ct = end?.value
            val script2: String? = if (ct != null && ct.isNotEmpty()) {
                val idx = code.indexOf(ct)
                // The callback gets only the text after the marker, without the header.
                code.substring(idx + ct.length)
            } else null
            if (script2 != null) {
                callback(script2, script)
                return
            }
        }
        callback(code, script)
    }

    /**
     * Finds or creates the type-4 record with the fixed sign and author admin, enables it, and
     * turns script support on in WebScriptConfig.
     */
    fun installWebScriptApp(notify: Boolean) {
        var sql = LitePal.where("type=4 and author=? and sign=?", "admin", "WEBJAVASCRIPTSCRIPT")
            .findFirst(KuoZhanSql::class.java)
        if (sql == null) {
            sql = KuoZhanSql()
            sql.name = App.getStringRes(R.string.网页脚本)
            sql.sign = "WEBJAVASCRIPTSCRIPT"
            sql.author = "admin"
            sql.azTime = System.currentTimeMillis()
            sql.type = 4
            sql.img = "img:jiaoben"
        }
        sql.enable = true
        sql.save()
        // Both the enabled flag and the "install" preference are set on every call, even when the
        // record already existed.
        WebScriptConfig().setEnabled(true)
        WebScriptConfig().prefs().putBoolean("install", true)
        if (notify) {
            PageMg.goBack()
        }
        App.runOnFixedThread {
            if (notify) App.echo(App.getStringRes(R.string.安装成功))
        }
    }

    /**
     * Turns a script-type main.eon into a WebScriptSql: local scripts listed under "注入脚本" are
     * concatenated into one body, and http(s) entries become require lines.
     */
    fun installWebScriptEon(spro: EONObj, dirPath: String, notify: Boolean) {
        val sql = WebScriptSql()
        sql.name = spro.getStr("名称") ?: ""
        sql.author = spro.getStr("作者") ?: ""
        sql.description = spro.getStr("描述") ?: ""
        sql.version = spro.get("版本")?.toString() ?: "1"

        // Packages with a "脚本" object are left alone here; nothing is installed and no error is
        // raised.
        if (spro.getEONObj("脚本") != null) return

        val old = spro.getEONObj("网页脚本") ?: return
        sql.runat = old.getStr("注入时机") ?: ""
        sql.match = old.getStr("作用地址") ?: ""
        var script = ""
        val jses = old.getStr("注入脚本")
        if (jses != null) {
            for (js in jses.split("\n")) {
                val s = js.trim()
                if (s.isNotEmpty()) {
                    // Non-URL entries are resolved against dirPath and their contents concatenated
                    // with a blank line between them.
                    if (!s.startsWith("http://") && !s.startsWith("https://")) {
                        val jsFile = ExtUtils.resolvePath(s, dirPath)
                        if (script.isNotEmpty()) script += "\n\n"
                        script += FileIOUtils.readFile2String(jsFile)
                        continue
                    }
                    sql.require = sql.require + s + "\n"
                }
            }
        }
        // A package with no local script content installs nothing.
        if (script.isEmpty()) return

        // Existing scripts are matched by name, not sign, so a rename installs alongside the old
        // one.
        val oldSql = LitePal.where("name=?", sql.name).findFirst(WebScriptSql::class.java)
        if (notify) {
            // The dialog gets the script body wrapped in an ObjectRef.
            App.runWithActivity(InstallWebScriptView(sql, oldSql, kotlin.jvm.internal.Ref.ObjectRef<String>().also { it.element = script }))
        } else {
            // A silent install reuses the old row's sign and id, so the save overwrites that row.
            if (oldSql != null) {
                sql.sign = oldSql.sign
                sql.id = oldSql.id
                sql.assignBaseObjId(oldSql.id.toInt())
            }
            App.echo("安装成功")
            // The body goes to the record's filePath before the record is saved.
            FileIOUtils.writeFileFromString(sql.filePath, script)
            sql.save()
        }
    }

    fun toWebScriptItem(ws: WebScriptSql): WebScriptItem {
        val item = WebScriptItem()
        item.ID = ws.id
        item.runat = ws.runat
        for (line in ws.resource.split("\n")) {
            val a = line.trim().split("=")
            if (a.size == 2) {
                item.resource[a[0]] = a[1]
            }
        }
        for (line in ws.yyapi.split("\n")) {
            val s = line.trim()
            if (s.isNotEmpty()) item.yyApis.add(s)
        }
        for (line in ws.connect.split("\n")) {
            val s = line.trim()
            if (s.isNotEmpty()) item.connect.add(s)
        }
        for (line in ws.antifeature.split("\n")) {
            val s = line.trim()
            if (s.isNotEmpty()) item.antifeature.add(s)
        }
        for (line in ws.require.split("\n")) {
            val s = line.trim()
            if (s.isNotEmpty()) item.require.add(s)
        }
        for (line in ws.match.split("\n")) {
            val s = line.trim()
            if (s.isNotEmpty()) item.match.add(s)
        }
        item.filePath = ws.filePath
        return item
    }

    fun buildHeaderLines(str: String, name: String): String {
        val c = StringBuilder()
        val lines = str.split("\n")
        for (line in lines) {
            val s = line.trim()
            if (s.isNotEmpty()) {
                c.append("// ")
                c.append("@$name  ")
                c.append(s)
                c.append("\n")
            }
        }
        return c.toString()
    }

    /**
     * 构建完整的 UserScript 脚本文本
     */
    fun buildUserScript(script: WebScriptSql): String {
        val sb = StringBuilder()
        sb.append("// ").append("==UserScript==").append("\n")
        sb.append("// ").append("@name  ").append(script.name).append("\n")
        sb.append("// ").append("@version  ").append(script.version).append("\n")
        sb.append("// ").append("@author  ").append(script.author).append("\n")
        sb.append("// ").append("@description  ").append(script.description).append("\n")
        sb.append("// ").append("@updateURL  ").append(script.updataUrl).append("\n")
        sb.append("// ").append("@enable  ").append(script.enable).append("\n")
        sb.append(buildHeaderLines(script.match, "match"))
        val rat = script.runat
        // Order decides ties: body or 内容 first, then start or 开始, then end or 完毕, and anything
        // else maps to document-idle. For example, "document-start" gives document-start.
        when {
            rat.contains("内容") || rat.contains("body") -> {
                sb.append("// ").append("@run-at  document-body")
            }
            rat.contains("开始") || rat.contains("start") -> {
                sb.append("// ").append("@run-at  document-start")
            }
            rat.contains("完毕") || rat.contains("end") -> {
                sb.append("// ").append("@run-at  document-end")
            }
            else -> {
                sb.append("// ").append("@run-at  document-idle")
            }
        }
        sb.append("\n")
        sb.append(buildHeaderLines(script.yyapi, "grant"))
        sb.append(buildHeaderLines(script.connect, "connect"))
        sb.append(buildHeaderLines(script.antifeature, "antifeature"))
        sb.append(buildHeaderLines(script.require, "require"))
        // Stored "k=v" resource lines are turned back into "k v", the form parseUserScriptHeader
        // reads.
        sb.append(buildHeaderLines(script.resource.split("\n").joinToString("\n") { it.replaceFirst("=", " ") }, "resource"))
        sb.append("// ").append("@name  ").append(script.name).append("\n")
        sb.append("// ").append("==/UserScript==").append("\n")
        val code = FileIOUtils.readFile2String(script.filePath)
        // A missing or unreadable script file leaves only the header.
        if (code != null) sb.append(code)
        return sb.toString()
    }

    // endregion

    // region Utility

    fun checkAdBlockEnabled(l: (Boolean) -> Unit) {
        // Either passes true straight away, or asks the user and passes the choice to l.
        if (AppConfigUtils.adBlockEnabled) {
            l(true)
        } else if (!AppConfigUtils.extraFlag) {
            // This branch is reached only when extraFlag is false, so requireAdBlockPlugin always
            // shows its install prompt here.
            requireAdBlockPlugin(l)
        } else {
            DiaUtils.showTextDialog(
                null,
                App.getStringRes(R.string.未启用广告过滤插件提示),
                App.getStringRes(R.string.启用),
                App.getStringRes(R.string.取消)
            ) { confirmed ->
                if (confirmed == 0) {
                    AppConfigUtils.setAdBlock(true)
                    l(true)
                } else {
                    l(false)
                }
            }
        }
    }

    fun requireAdBlockPlugin(callback: (Boolean) -> Unit) {
        // With extraFlag false it prompts to install; otherwise it enables ad blocking and reports
        // true at once.
        if (!AppConfigUtils.extraFlag) {
            DiaUtils.showTextDialog(
                null,
                App.getStringRes(R.string.未安装广告过滤插件提示),
                App.getStringRes(R.string.安装),
                App.getStringRes(R.string.取消),
                AdblockEnableCallback(callback)
            )
        } else {
            AppConfigUtils.setAdBlock(true)
            callback(true)
        }
    }

    fun disableAdBlock() {
        AppConfigUtils.setAdBlock(false)
    }

    fun createHomeItem(name: String, url: String, icon: String): HomeItemSql {
        val h = HomeItemSql(name, url, icon)
        if (name.isEmpty()) h.name = "未命名"
        if (icon.isEmpty()) {
            // The name is made non-empty first, so taking its first character cannot fail; the
            // icon is that character plus a random color.
            h.img = "t:" + h.name.substring(0, 1) + DimenUtils.randomColor()
        }
        h.save()
        return h
    }

    fun checkWebScriptUpdates() {
        val wses = LitePal.findAll(WebScriptSql::class.java)
        for (e in wses) {
            // Only enabled scripts with an update URL are checked, and at most once per 30000 ms
            // per script.
            if (e.updataUrl.isNotEmpty() && e.enable == 1
                && System.currentTimeMillis() - e.uptime > 30000L
            ) {
                // The timestamp is saved before the check is launched, so calls within the next 30
                // s skip this script even while its check is still running.
                e.uptime = System.currentTimeMillis()
                e.save()
                GlobalScope.launch {
                    checkUpdateScript(e)
                }
            }
        }
    }

    // endregion

    // region Plugin enable state

    fun applyPluginEnableState(extend: KuoZhanSql) {
        // Only type-4 plugins have an enable state applied; the two fixed signs map to app
        // settings, and any other plugin is reloaded.
        if (extend.type != 4) return
        if (extend.sign == "ADBLOCKZZIIOOADBLOCK") {
            AppConfigUtils.setAdBlock(extend.enable)
            if (extend.enable) {
                requireAdBlockPlugin { }
            } else {
                disableAdBlock()
            }
        } else if (extend.sign == "WEBJAVASCRIPTSCRIPT") {
            WebScriptConfig().setEnabled(extend.enable)
        } else {
            PluginUtils.reloadPlugin(extend)
        }
    }

    // endregion

    // region Search engines

    fun installSearchEngines(
        json: String, notify: Boolean, p1: (KuoZhanSql) -> Unit
    ) {
        // Builds a type-5 extension from one of two JSON formats and writes its main.eon once the
        // install is accepted.
        val jk = JSONObject(json)
        if (jk.isNull("name")) throw Exception("引擎无效")
        val kz = KuoZhanSql()
        kz.type = 5
        // The position is the current count of type-5 records, which puts the new engine last.
        kz.position = LitePal.where("type=5").count(KuoZhanSql::class.java)
        val j = EONObj()

        // name is known to be present here, so this branch is the format without "value"; it needs
        // "engs" and an integer "version".
        if (jk.isNull("name") || jk.isNull("value")) {
            if (jk.isNull("engs")) throw Exception("无法识别")
            kz.name = jk.getString("name")
            kz.version = jk.getInt("version")
            val jl = jk.getJSONArray("engs")
            val ls2 = EONArray()
            for (i in 0 until jl.length()) {
                val k = jl.getJSONObject(i)
                if (k.isNull("data") || k.isNull("name")) continue
                // Only entries whose type is "u" are kept; if none are kept, the install is
                // refused.
                if (JsonUtils.getString(k, "type") != "u") continue
                val item = EONObj()
                item.put("名称", k["name"])
                item.put("地址", k.getString("data"))
                item.put("类型", "网页")
                ls2.put(item)
            }
            if (ls2.datas.size == 0) {
                throw Exception("仅支持旧版的网页或网页聚合引擎安装")
            }
            j.put("搜索引擎", ls2)
        } else {
            // The "value" format needs "name" and "url" on every entry; a missing one throws and
            // aborts the install.
            kz.name = jk.getString("name")
            val ls2 = EONArray()
            val jl = jk.getJSONArray("value")
            for (i in 0 until jl.length()) {
                val k = jl.getJSONObject(i)
                val item = EONObj()
                item.put("名称", k.getString("name"))
                item.put("地址", k.getString("url"))
                item.put("类型", "网页")
                ls2.put(item)
            }
            j.put("搜索引擎", ls2)
        }
        j.put("类型", "搜索引擎")
        j.put("名称", kz.name)

        if (kz.img.isEmpty()) {
            kz.createColorIcon()
        }
        // The sign comes from extensionHash over the fields set so far, so reinstalling the same
        // definition matches the existing record.
        kz.sign = ExtUtils.extensionHash(kz)
        checkExistingExtension(kz, notify) { ext, _ ->
            ext.save()
            // main.eon is written only after the save, because the target directory depends on the
            // saved id.
            FileIOUtils.writeFileFromString(File(AppData.getExtensionDir(ext.id), "main.eon"), j.toString())
            p1(ext)
        }
    }

    // endregion
}
