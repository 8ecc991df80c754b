/*
 * Packs the app's user data into a zip backup and restores it again. Creating a backup asks for a
 * name and file permission, then builds a staging folder of JSON files, copied rule files, user
 * scripts, packed extensions and preference XMLs. That folder is zipped into the temp directory
 * and the archive is copied into the public Downloads area. Restoring unzips into a fresh temp
 * folder and picks one of three readers by file suffix and inner folder name; the readers share
 * ininBakDef for extensions, user agents, websites and home items. Bookmarks are written and read
 * recursively as nested JSON arrays keyed by parent catalog id, and the entry points move onto the
 * UI thread first.
 */
package cn.obsavan.apps.utils

import android.content.ContentValues
import android.os.Build
import android.provider.MediaStore
import android.util.JsonReader
import android.util.JsonWriter
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.route
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.apps.sql.ExtendRss
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlHelper
import cn.obsavan.utils.pw.Pw
import com.blankj.utilcode.util.FileIOUtils
import cn.obsavan.utils.FileUtils
import com.blankj.utilcode.util.ZipUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import org.apache.commons.io.IOUtils
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.litepal.LitePal
import com.blankj.utilcode.util.JsonUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.OutputStream
import java.math.BigDecimal

object BackupsUtils {

    @JvmStatic
    fun createBackups(name:String){
        // Re-posts itself to the UI thread because it shows dialogs; the archive build below then
        // runs on that thread too, so the loading dialog stays up until the copy ends.
        if(!DimenUtils.isMainThread()){
            App.runOnUi { createBackups(name) }
            return
        }

        PageMg.showLoadingDialog(App.getStringRes(R.string.打包中))

        // A null archive means buildBackupArchive has already shown its own error, so only the
        // loading dialog is closed below.
        buildBackupArchive()?.also { tmp ->
            if(Build.VERSION.SDK_INT >= 30){
                // From API 30 the file goes through the MediaStore Downloads collection with a
                // relative path, because shared storage is no longer written by plain path there;
                // older releases copy straight into AppData.downloadDir.
                val context = App.getContext()
                val values = ContentValues()
                values.put(MediaStore.Downloads.DISPLAY_NAME, name)
                values.put(MediaStore.Downloads.TITLE, name)
                values.put(MediaStore.Downloads.RELATIVE_PATH, "Download/liulanqi")
                val external = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                val resolver = context.contentResolver
                // insert can return null; in that case no output stream is opened and flag becomes
                // false below.
                val insertUri = resolver.insert(external, values)

                // flag stays true only if the whole archive was copied into the new Downloads
                // entry.
                var flag = true

                var fis: FileInputStream? = null
                var fos: OutputStream? = null

                try {
                    fis = FileInputStream(File(tmp))
                    if (insertUri != null) {
                        fos = resolver.openOutputStream(insertUri)
                    }

                    if (fos != null) {
                        IOUtils.copy(fis, fos)
                    }else{
                        flag = false
                    }
                } catch (e: Exception) {
                    flag = false
                    e.printStackTrace()
                } finally {
                    try {
                        fis?.close()
                        fos?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                // On failure the message shows the temp path and a readable size: below 1024 bytes
                // it prints b, then whole kb and mb by integer division, and from 1024 mb up gb
                // with two decimals. For 3,500,000 bytes k = 3417 and mb = 3, giving "3mb"; 1536
                // mb gives 1.5 and "1.5gb".
                DiaUtils.showText(if(flag) "已保存到 Download/liulanqi/$name" else "生成备份文件失败\n$tmp\n" + File(tmp).length().run {
                    StringBuilder().apply {
                        if(this@run < 1024){
                            append(this@run)
                            append('b')
                        }else{
                            val k = this@run / 1024
                            if(k < 1024){
                                append(k)
                                append("kb")
                            }else{
                                val mb = k / 1024
                                if(mb < 1024){
                                    append(mb)
                                    append("mb")
                                }else{
                                    val gb = mb / 1024.0
                                    append(BigDecimal(gb).setScale(2,BigDecimal.ROUND_HALF_UP).toDouble())
                                    append("gb")
                                }
                            }
                        }
                    }.toString()
                } + "\n\nsize:${File(tmp).length()}")

                // The temporary archive is deleted after a short pause, whether the copy succeeded
                // or failed.
                Thread.sleep(500)
                com.blankj.utilcode.util.FileUtils.delete(tmp)
            }else{
                // Before API 30 the archive is copied by path into the download directory under
                // the chosen name.
                com.blankj.utilcode.util.FileUtils.copy(com.blankj.utilcode.util.FileUtils.getFileByPath(tmp), com.blankj.utilcode.util.FileUtils.getFileByPath("${AppData.downloadDir}$name"))
                DiaUtils.showText("已保存到 Download/liulanqi/$name")
            }
        }
        // Runs on every outcome, including a null archive.
        PageMg.closeLoadingDialog()
    }

    @JvmStatic
    fun createBackups() {
        // The default name is a fixed prefix plus the current time formatted as yyyy-MM-dd_HHmmss.
        val defaultName = "liulanqi" + DimenUtils.timeToText(System.currentTimeMillis(), "yyyy-MM-dd_HHmmss", false)

        DiaUtils.showInputText(
            App.getStringRes(R.string.创建备份),
            App.getStringRes(R.string.名称),
            defaultName
        ) { input ->

            if (input.isEmpty() || input.replace("\\s".toRegex(), "").isEmpty()) {
                // Whitespace-only input counts as empty because every \s character is stripped
                // before the check; the dialog callback then just returns.
                App.echo(App.getStringRes(R.string.名称不可为空))
                return@showInputText
            }

            // File permission is requested before the UI-thread overload runs. The .mbak suffix is
            // added only when missing, so "home" becomes "home.mbak" and "home.mbak" stays as is;
            // ininBackups relies on that suffix to pick the restore path.
            Pw.requestFileReadWrite {
                createBackups(
                    if (input.endsWith(".mbak")) input else "$input.mbak"
                )
            }
        }
    }

    /**
     * Writes every backup section into a unique staging folder ending in bak2/, zips it to a .mzip
     * file in AppData.tmpDir and returns that path. If any step outside the per-item catches
     * throws, it shows an error and returns null. ininBackups recognizes this layout by a bak2
     * entry after unzipping. Each section is a separate file, so a restore can skip any that is
     * missing.
     */
    @JvmStatic
    fun buildBackupArchive(): String? {
        // The MD5 of "1" plus the current millis gives each run its own staging folder.
        val bakDir = AppData.tmpDir + DimenUtils.getMD5("1" + System.currentTimeMillis()) + "/bak2/"
        File(bakDir).also { if (!it.exists()) it.mkdirs() else it.isDirectory }

        try {
            val mkzDir = "${bakDir}mkz/"
            File(mkzDir).also { if (!it.exists()) it.mkdirs() else it.isDirectory }
            // Each installed extension is packed into mkz/; a failure on one is printed and the
            // rest continue.
            LitePal.findAll(KuoZhanSql::class.java).forEach {
                try {
                    ExtendUtils.packExtension(it,null,mkzDir,true)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
            run {
                // Bookmarks are streamed with JsonWriter from root catalog 0 downward, so the tree
                // is never built in memory.
                val fos = FileWriter(bakDir + "bookmark.json")
                val jw = JsonWriter(fos)
                writeBookmarks(jw, 0)
                jw.flush()
                jw.close()
                fos.close()
            }

            run {
                val list : MutableList<OItem> = mutableListOf()
                // User agents keep their position order and are stored as OItem pairs, which
                // ininBakDef reads back through OItem.
                LitePal.order("position asc").find(UaSql::class.java).forEach {
                    list.add(OItem(it.name,it.value))
                }
                val json = GsonUtils.toJson(list)
                FileIOUtils.writeFileFromString("${bakDir}ua.json", json)
            }

            run {
                val arr = JSONArray()
                LitePal.order("position asc").find(HomeItemSql::class.java).forEach {
                    // Home items, websites and subscriptions pass through JsonExcludeUtils before
                    // being embedded as objects, so the files hold only the fields it leaves in.
                    val json = JsonExcludeUtils.toJsonExcluding(it)
                    arr.put(JSONObject(json))
                }
                FileIOUtils.writeFileFromString("${bakDir}home.json", arr.toString())
            }

            run {
                val arr = JSONArray()
                LitePal.findAll(WebsiteSql::class.java).forEach {
                    val json = JsonExcludeUtils.toJsonExcluding(it)
                    arr.put(JSONObject(json))
                }
                FileIOUtils.writeFileFromString("${bakDir}website.json", arr.toString())
            }

            //广告规则备份
            run {
                // The adblock folder holds the custom rule text, each listed rule file under its
                // trimmed name, and qls.json with the metadata needed to recreate the AdSql rows.
                val adDir = "${bakDir}adblock/"
                com.blankj.utilcode.util.FileUtils.createOrExistsDir(adDir)

                val customDir = AppData.adblockDir +"custom.txt"
                val customFile = File(customDir)
                if(customFile.exists()){
                    com.blankj.utilcode.util.FileUtils.copy(customFile,File("${adDir}custom.txt"))
                }

                val arr = JSONArray()
                // Rows whose rule file no longer exists are left out of both the copy and
                // qls.json, so the restored table and folder stay in step.
                LitePal.findAll(AdSql::class.java).forEach {
                    val file = File(AppData.adblockDir + it.name)
                    if(file.exists()){
                        com.blankj.utilcode.util.FileUtils.copy(file,File(adDir + it.name.trim()))

                        val json = JSONObject()
                        json.put("name",it.name.trim())
                        json.put("sign",it.sign.trim())
                        json.put("stop",it.stop)
                        json.put("upurl",it.upurl.trim())
                        arr.put(json)
                    }
                }
                FileIOUtils.writeFileFromString("${adDir}qls.json", arr.toString())
            }

            //脚本备份
            val scriptDir = "${bakDir}script/"
            // Each script is rebuilt as .user.js text from its row. When two scripts share a name,
            // the later one is named by an MD5 of the name plus nanoTime, so neither overwrites
            // the other.
            LitePal.findAll(WebScriptSql::class.java).forEach {
                var path = scriptDir + it.name + ".user.js"
                while (File(path).exists()) {
                    path = scriptDir + DimenUtils.getMD5(it.name + System.nanoTime()) + ".user.js"
                }
                FileIOUtils.writeFileFromString(path, ExtendUtils.buildUserScript(it))
            }

            run {
                //扩展分组
                val arr = JSONArray()
                // Groups store only the member extensions' identifying fields; on restore they are
                // reattached by sign to extensions installed from mkz/.
                LitePal.findAll(ExtendGroupSql::class.java).forEach {
                    val json = JSONObject()
                    json.put("name", it.name)
                    json.put("position", it.position)
                    json.putOpt("datas", extendItemsToJson(it.id))
                    arr.put(json)
                }
                FileIOUtils.writeFileFromString("${bakDir}extend-group.json", arr.toString())
            }

            run {
                //扩展订阅
                val arr = JSONArray()
                LitePal.order("position asc").find(ExtendRss::class.java).forEach {
                    val json = JsonExcludeUtils.toJsonExcluding(it)
                    arr.put(JSONObject(json))
                }
                FileIOUtils.writeFileFromString("${bakDir}extend-rss.json", arr.toString())
            }

            val configDir = "${bakDir}config/"
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(configDir)
            // Only the listed preference files are copied, and only if they exist; ininBak2 copies
            // them back verbatim into shared_prefs.
            val sharedPrefs = "${App.getContext().dataDir.absolutePath}/shared_prefs/"
            val prefsList = listOf("setup","webscript","config","con_reader","config_extend")
            prefsList.forEach {
                val path = sharedPrefs + it + ".xml"
                if(File(path).exists()){
                    com.blankj.utilcode.util.FileUtils.copy("$sharedPrefs$it.xml","$configDir$it.xml")
                }
            }

            Thread.sleep(1000)

            // The archive name comes from an MD5 of the staging path, so it changes each run just
            // as that path does.
            val zipTmp = AppData.tmpDir + DimenUtils.getMD5("${bakDir}slfdjl") + ".mzip"
            ZipUtils.zipFile(bakDir, zipTmp)
            // The staging folder is removed once zipped; only the .mzip path is returned.
            com.blankj.utilcode.util.FileUtils.delete(bakDir)

            Thread.sleep(500)
            return zipTmp
        } catch (e: Exception) {
            e.printStackTrace()
            DiaUtils.showText(App.getStringRes(R.string.创建备份失败))
            // On failure the partial staging folder is deleted, and null is returned after the
            // error dialog.
            com.blankj.utilcode.util.FileUtils.delete(bakDir)
        }
        return null
    }

    /**
     * Restores from a backup file: it unzips into a temp folder named by the current millis,
     * dispatches on the suffix, then deletes the temp folder. A .mbak with a bak folder uses the
     * older layout; one with bak2 is the layout buildBackupArchive writes. Both are applied with
     * reset true. A .mzip goes through ininMzip, which only merges, and any other suffix is just
     * unzipped and cleaned up. Exceptions close the dialog and show the error text.
     */
    @JvmStatic
    fun ininBackups(filePath: String) {

        // Moves to the UI thread first because the dialogs below must be shown there.
        if(!DimenUtils.isMainThread()){
            App.runOnUi { ininBackups(filePath) }
            return
        }

        try {

            PageMg.showLoadingDialog()

            val dir = "${AppData.tmpDir}${System.currentTimeMillis()}/"
            FileUtils.createDir(dir)

            ZipUtils.unzipFile(com.blankj.utilcode.util.FileUtils.getFileByPath(filePath), com.blankj.utilcode.util.FileUtils.getFileByPath(dir))

            val suffix = UrlHelper.getFileSuffix(filePath)
            if (suffix == "mbak") {
                if (com.blankj.utilcode.util.FileUtils.isFileExists("${dir}bak")) {
                    restoreFromBakDir(dir)
                } else if (com.blankj.utilcode.util.FileUtils.isFileExists("${dir}bak2")) {
                    ininBak2(dir, true)
                    // Preference files are overwritten on disk, and preferences already loaded
                    // keep their in-memory values, hence the restart hint.
                    DiaUtils.showText("替换数据完毕，配置项需要重启后生效！ 建议退出重新打开。")
                } else {
                    DiaUtils.showText("无法解析该备份包，或需要你安装最新的版本进行尝试。")
                }
            } else if (suffix == "mzip") {
                ininMzip(dir)
            }

            Thread.sleep(1000)

            // The unzipped tree is removed after a successful restore.
            com.blankj.utilcode.util.FileUtils.delete(dir)

            PageMg.closeLoadingDialog()

            App.echo(App.getStringRes(R.string.完成))
        } catch (e: Exception) {
            e.printStackTrace()
            PageMg.closeLoadingDialog()
            DiaUtils.showText(App.getStringRes(R.string.加载备份数据失败)+"\n"+e)
        }
    }

    /**
     * Applies a bak2 tree under the given root. With reset true each section's table is cleared
     * first, and for scripts and ad rules their folder too; with reset false rows are added beside
     * existing ones. Order matters: preferences, then ininBakDef, which installs extensions from
     * mkz/, then bookmarks, scripts, groups, subscriptions and ad rules, so groups can find the
     * extensions they reference. A failure in one section is caught and the next still runs.
     */
    @JvmStatic
    fun ininBak2(bakDir: String, reset: Boolean) {
        // Shadows the parameter so every path below is relative to the bak2 folder.
        val bakDir = "${bakDir}bak2/"

        try {
            run {
                val bg = "${App.getContext().dataDir.absolutePath}/shared_prefs/"
                val bakDir = "${bakDir}config/"

                // Every file in config/ replaces the same-named file in the app's shared_prefs
                // folder.
                val fs = File(bakDir).listFiles()
                fs?.forEach {
                    val f = "$bg${it.name}"
                    com.blankj.utilcode.util.FileUtils.copy(it,File(f))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        ininBakDef(bakDir, reset)

        // Bookmarks are cleared under reset even when the backup has no bookmark.json.
        if (reset) LitePal.deleteAll(Bookmark::class.java)

        if (File("${bakDir}bookmark.json").exists()) {
            try {
                val fis = FileReader("${bakDir}bookmark.json")
                // use closes the FileReader; reading starts at catalog 0, so top-level items land
                // in the root.
                fis.use {
                    val reader = JsonReader(fis)
                    readBookmarks(reader, 0)
                    reader.close()
                }
            } catch (e: Exception) {
                DiaUtils.showText("解析书签失败")
            }
        }

        // Reset removes script rows and recreates an empty script folder before reinstalling.
        if (reset) {
            LitePal.deleteAll(WebScriptSql::class.java)
            com.blankj.utilcode.util.FileUtils.delete(AppData.webScriptDir)
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(AppData.webScriptDir)
        }

        if(File(bakDir + "script").isDirectory){
            try {
                // Scripts are installed from their text through route.installScript; the try wraps
                // the whole forEach, so one failing file ends the loop.
                File(bakDir + "script").listFiles()?.forEach {
                    route.installScript(FileIOUtils.readFile2String(it), null)
                }
            }catch (e:Exception){
                e.printStackTrace()
                DiaUtils.showText("解析文件失败")
            }
        }

        if (reset) LitePal.deleteAll(ExtendGroupSql::class.java)

        if (File("${bakDir}extend-group.json").exists()) {
            try {
                val str = FileIOUtils.readFile2String(File("${bakDir}extend-group.json"))
                val arr2 = JSONArray(str)
                for (i in 0 until arr2.length()) {
                    val it = arr2.getJSONObject(i)
                    // Each group is saved first so that group.id exists before members point to
                    // it.
                    val group = ExtendGroupSql()
                    group.name = it.getString("name")
                    group.position = it.getInt("position")
                    group.save()

                    val arr3 = it.getJSONArray("datas")
                    for (i2 in 0 until arr3.length()) {
                        val it2 = arr3.getJSONObject(i2)
                        val name = it2.getString("name")
                        // Members are found by sign among installed extensions; an entry with no
                        // match is skipped.
                        LitePal.where("sign=?", it2.getString("sign")).findFirst(KuoZhanSql::class.java)?.also {
                            it.groupId = group.id
                            it.save()
                        }
                    }
                }
            } catch (e: Exception) {
                DiaUtils.showText("读取分组失败")
                e.printStackTrace()
            }
        }

        if (reset) LitePal.deleteAll(ExtendRss::class.java)

        if (File("${bakDir}extend-rss.json").exists()) {

            try {
                val str = FileIOUtils.readFile2String("${bakDir}extend-rss.json")
                // Subscriptions are deserialized straight into ExtendRss objects and each is saved
                // as a row.
                GsonUtils.getGson().fromJson<List<ExtendRss>>(str, GsonUtils.getListType(ExtendRss::class.java))
                    .forEach {
                        it.save()
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (reset) {
            LitePal.deleteAll(AdSql::class.java)
            com.blankj.utilcode.util.FileUtils.delete(AppData.adblockDir)
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(AppData.adblockDir)
        }

        run {
            val bakDir = "${bakDir}adblock/"
            // Every file other than qls.json is a rule file moved into the adblock folder under
            // its own name. qls.json becomes AdSql rows with uptime set to now. Rows and files are
            // tied only by name, so listing order doesn't matter.
            File(bakDir).listFiles()?.forEach {
                if (it.name == "qls.json") {
                    try {
                        val str = FileIOUtils.readFile2String(it)
                        val arr = JSONArray(str)
                        for (i in 0 until arr.length()) {
                            val obj = arr.getJSONObject(i)
                            val item = AdSql()
                            item.name = obj.getString("name")
                            item.sign = obj.getString("sign")
                            item.stop = obj.getBoolean("stop")
                            item.upurl = obj.getString("upurl")
                            item.uptime = System.currentTimeMillis()
                            item.save()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        App.echo("导入广告规则失败")
                    }
                } else {
                    com.blankj.utilcode.util.FileUtils.move(it, File("${AppData.adblockDir}${it.name}"))
                }
            }
        }

        // Runs after both the rule rows and the rule files are in place.
        AdManager.inin()
    }

    /**
     * Restores the older bak layout. Bookmarks come from an HTML export, and a failure there is
     * only printed; the other sections go through ininBakDef with reset true.
     */
    @JvmStatic
    fun restoreFromBakDir(bakDir: String) {
        var bakDir = bakDir
        bakDir = "${bakDir}bak/"
        try {
            DataUtils.importBookmarksHtml(FileIOUtils.readFile2String("${bakDir}bookmark.html"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        ininBakDef(bakDir, true)
    }

    /**
     * Imports the sections shared by both .mbak layouts: packed extensions from mkz/, user agents,
     * websites and home items. A section whose file is missing is skipped. reset clears a table
     * only when its file exists, so sections absent from the backup keep their current rows. Parse
     * errors are printed and the other sections continue.
     */
    @JvmStatic
    fun ininBakDef(bakDir: String, reset: Boolean) {
        if (File("${bakDir}mkz").isDirectory) {
            File("${bakDir}mkz").listFiles()?.forEach {
                try {
                    // Each archive is installed on its own; failures are swallowed so one broken
                    // extension doesn't stop the rest.
                    ExtendUtils.installFromZipFile(it, false, { })
                } catch (e: Exception) {

                }
            }
        }

        val uuS = File("${bakDir}ua.json").exists()
        if (uuS) {
            if (reset) LitePal.deleteAll(UaSql::class.java)

            try {
                val str = FileIOUtils.readFile2String("${bakDir}ua.json")

                // Each backed-up pair becomes a new UaSql row.
                GsonUtils.fromJson<List<OItem>>(str, GsonUtils.getListType(OItem::class.java))
                    .forEach {
                        UaSql(it.a,it.v).save()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val webS = File("${bakDir}website.json").exists()
        if (webS) {
            try {

                if (reset) LitePal.deleteAll(WebsiteSql::class.java)

                val str = FileIOUtils.readFile2String("${bakDir}website.json")
                GsonUtils.fromJson<List<WebsiteSql>>(str, GsonUtils.getListType(WebsiteSql::class.java))
                    .forEach { web ->
                        val lastWeb = LitePal.where("host=?", web.host).findFirst(WebsiteSql::class.java)
                        // Websites are matched by host: a row with the same host lends its id, so
                        // save updates that row instead of inserting. With reset the table is
                        // already empty, so this only merges repeats within the file; two entries
                        // for one host end as one row holding the later entry.
                        lastWeb?.also { web.assignBaseObjId(it.id.toInt()) }
                        web.save()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (File("${bakDir}home.json").exists()) {
            if (reset) LitePal.deleteAll(HomeItemSql::class.java)
            try {
                val str = FileIOUtils.readFile2String("${bakDir}home.json")

                // Home items are always inserted as new rows; without reset they sit beside the
                // existing ones.
                GsonUtils.fromJson<List<HomeItemSql>>(str, GsonUtils.getListType(HomeItemSql::class.java))
                    .forEach { it.save() }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Merges a .mzip backup whose files sit under m/: an HTML bookmark export, extension folders
     * under qm/qms, search engines in engs.json, home items in homes.json and user scripts.
     * Nothing is cleared first.
     */
    @JvmStatic
    fun ininMzip(tmp: String) {
        val bakDir = "${tmp}m/"

        if (File("${bakDir}bookmark.html").exists()) {
            val content = try {
                val file = File(bakDir + "bookmark.html")
                FileInputStream(file).use { fis ->
                    val buffer = ByteArray(fis.available())
                    fis.read(buffer)
                    String(buffer, Charsets.UTF_8)
                }
            }catch (e:Exception){
                e.printStackTrace()
                null
            }

            // If the bookmark file exists but can't be read, the import stops here and the later
            // sections are not applied.
            if(content == null) return

            // The HTML is parsed with Jsoup and imported from the body into root catalog 0.
            DataUtils.importBookmarks(Jsoup.parse(content).body(),0)
        }

        run {
            val m2qmDir = "${bakDir}qm/"
            val qmDir = File(m2qmDir)
            qmDir.listFiles()?.forEach { child ->
                if(child.name == "qms") {
                    // Entries whose length is 5 or less are skipped; the remaining directories are
                    // parsed as extension folders.
                    child.listFiles()?.forEach { qms_child ->
                        if (qms_child.length() <= 5) return@forEach

                        if (qms_child.isDirectory) {
                            ExtendUtils.parseExtensionDir(qms_child.absolutePath + "/", false) { }
                        }
                    }
                }
            }
        }

        val sDir = "${bakDir}engs.json"
        if (File(sDir).exists()) {
            try {
                // A read failure leaves an empty string, which JSONArray rejects, so the outer
                // catch skips the section.
                val str = try {
                    val file = File(sDir)
                    FileInputStream(file).use { fis ->
                        val buffer = ByteArray(fis.available())
                        fis.read(buffer)
                        String(buffer, Charsets.UTF_8)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    ""
                }

                // Each element is passed as text to searchEngine; an invalid engine throws and
                // ends the loop for the rest.
                JSONArray(str).run {
                    for (i in 0 until this.length())
                        searchEngine(this.get(i).toString(), false) {}
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (File("${bakDir}homes.json").exists()) {
            try {
                val str = try {
                    val file = File("${bakDir}homes.json")
                    FileInputStream(file).use { fis ->
                        val buffer = ByteArray(fis.available())
                        fis.read(buffer)
                        String(buffer, Charsets.UTF_8)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    ""
                }

                JSONArray(str).run {
                    for (i in 0 until this.length()) {
                        try {
                            val it = this.get(i)
                            val item = Gson().fromJson(it.toString(), HomeItemSql::class.java)

                            // A home item is added only when no row with the same name and url
                            // exists, so repeating an import doesn't duplicate it; each element
                            // fails on its own.
                            if (LitePal.where("name=? and url=?", item.name, item.url).count(HomeItemSql::class.java) == 0) {
                                item.save()
                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        run {
            val scriptDir = "${bakDir}script"
            if(File(scriptDir).exists()){
                try {
                    File(scriptDir).listFiles()?.forEach {
                        try {
                            // A script that fails to install is skipped entirely.
                            route.installScript(FileIOUtils.readFile2String(it),null)
                        }catch (e:Exception){
                            return@forEach
                        }
                        try {
                            // The header is parsed again. When an existing script has the same
                            // non-blank name, its sign and id are copied over and the full text is
                            // written to the path from filePath, so the stored script file carries
                            // the backup's content.
                            ExtendUtils.parseUserScriptHeader(FileIOUtils.readFile2String(it)) { str, webScriptSql ->
                                val k = if (webScriptSql.name.trim().isNotEmpty()) {
                                    LitePal.where("name=?", webScriptSql.name)
                                        .findFirst(WebScriptSql::class.java)
                                } else {
                                    null
                                }
                                if (k != null) {
                                    webScriptSql.sign = k.sign
                                    webScriptSql.assignBaseObjId(k.id.toInt())
                                    webScriptSql.id = k.id
                                    FileIOUtils.writeFileFromString(webScriptSql.filePath, str)
                                }
                            }
                        }catch (e:Exception){

                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Lists the extensions in one group as name, sign and author objects; ininBak2 later matches
     * them back by sign alone. A group with no members gives an empty array.
     */
    @JvmStatic
    fun extendItemsToJson(groupId: Long): JSONArray {
        val arr = JSONArray()
        LitePal.select("name", "id", "sign", "author")
            .where("groupId=$groupId")
            .find(KuoZhanSql::class.java)
            .forEach {
                arr.put(JSONObject().apply {
                    put("name", it.name)
                    put("sign", it.sign)
                    put("author", it.author)
                })
            }
        return arr
    }

    // --- 递归写入书签 ---
    @JvmStatic
    fun writeBookmarks(writer: JsonWriter, catalogId: Long) {
        // Writes the children of catalogId in position order. A type 15 row gets a datas array
        // filled by recursing with its own id; other rows get url and value. For example, a type
        // 15 row with id 7 nests every row whose catalog is 7.
        writer.beginArray()
        LitePal.where("catalog=$catalogId").order("position asc").find(Bookmark::class.java).forEach {
            // The plain fields are written before datas, which readBookmarks depends on.
            writer.beginObject()
            writer.name("name").value(it.name)
            writer.name("type").value(it.type)
            writer.name("img").value(it.img)
            writer.name("position").value(it.position)
            if (it.type == 15) {
                writer.name("datas")
                writeBookmarks(writer, it.id)
            } else {
                writer.name("url").value(it.url)
                writer.name("value").value(it.value)
            }
            writer.endObject()
        }
        writer.endArray()
    }

    // --- 递归读取书签 ---
    @JvmStatic
    fun readBookmarks(reader: JsonReader, catalogId: Long) {
        reader.beginArray()
        while (reader.hasNext()) {
            reader.beginObject()
            val bm = Bookmark()
            while (reader.hasNext()) {
                // Every bookmark in this array gets the parent's catalog id.
                bm.catalog = catalogId.toInt()
                when (reader.nextName()) {
                    "name" -> bm.name = reader.nextString()
                    "type" -> bm.type = reader.nextInt()
                    "img" -> bm.img = reader.nextString()
                    "position" -> bm.position = reader.nextInt()
                    "url" -> bm.url = reader.nextString()
                    "value" -> bm.value = reader.nextString()
                    "datas" -> {
                        // At datas the row is saved first so its children have an id to point to.
                        // name, type, img and position are already set because they come before
                        // datas in the written order; the save after the loop stores any fields
                        // read later.
                        bm.save()
                        readBookmarks(reader, bm.id)
                    }
                }
            }
            bm.save()
            reader.endObject()
        }
        reader.endArray()
    }

    /**
     * Turns one engine JSON into a type 5 KuoZhanSql extension and stores its definition as
     * main.eon in the extension's folder. The "value" field is itself a JSON array string. Only
     * entries whose type is empty or "u" are kept, each becoming a web entry with its name and
     * data address.
     */
    @JvmStatic
    fun searchEngine(str: String, cloud: Boolean, callback: (KuoZhanSql) -> Unit) {
        var obj = JSONObject(str)
        // A missing or null name aborts with an exception, which ininMzip catches.
        if (obj.isNull("name")) throw Exception("引擎无效")
        val kz = KuoZhanSql()
        kz.type = 5
        // New engines go after the existing ones: with three type 5 rows, the new one gets
        // position 3.
        kz.position = LitePal.where("type=5").count(KuoZhanSql::class.java)

        val k = EONObj()

        kz.name = obj.getString("name")
        val engs = EONArray()

        val s = JSONArray(JsonUtils.getString(obj, "value"))
        for (i in 0 until s.length()) {
            val it = s.getJSONObject(i)
            val p = JsonUtils.getString(it, "type")

            if (p.isEmpty() || p == "u") {
                val w = EONObj()
                w.put("名称", it.getString("name"))
                w.put("地址", it.getString("data"))
                w.put("类型", "网页")
                engs.put(w)
            }
        }
        k.put("搜索引擎", engs)


        k.put("类型", "搜索引擎")
        k.put("名称", kz.name)

        if (kz.img.isEmpty()) kz.createColorIcon()

        // The sign is computed after type, name and icon are set, so it reflects them.
        kz.sign = ExtUtils.extensionHash(kz)

        ExtendUtils.checkExistingExtension(kz,cloud, {k2, b ->
            run {
                k2.save()
                // An id still 0 after save means the row wasn't stored; the folder would then be
                // keyed to 0, so it throws.
                if (k2.id == 0L) {
                    throw Exception("保存数据库时失效")
                }

                val astDir = AppData.getExtensionDir(k2.id)

                if (k2.id != 0L) {
                    // Clears the extension folder except a data subfolder, so old files don't mix
                    // with the new main.eon while data kept there survives.
                    File(astDir).apply {
                        if (exists() && isDirectory) {
                            listFiles().forEach {
                                if (it.isDirectory && it.name == "data") {
                                } else {
                                    com.blankj.utilcode.util.FileUtils.delete(it)
                                }
                            }
                        }
                    }
                }

                FileIOUtils.writeFileFromString("${astDir}main.eon", k.toString())

                // The callback receives the saved row only after main.eon is written.
                callback.invoke(k2)
            }
        })
    }

}
