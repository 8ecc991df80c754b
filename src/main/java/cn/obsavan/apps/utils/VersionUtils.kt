/*
 * Runs the startup version migration and related housekeeping. inin compares the version code
 * stored under banben with the installed one. On a match it reinstalls the function catalogue, may
 * schedule an update check and prepares the temp directory. On a mismatch it stores the new code,
 * then runs either first-install seeding or upgrade steps chosen by the old code and the package
 * prefix, before ending in the same tail. update runs off the main thread, fills AppData's engine
 * fields from a remote JSON reply through getSearchUrl and getNonEmptyString, and may call
 * tipsNewVersion; the other helpers rebuild SQL rows or rewrite extension files.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.conf.WebScriptConfig
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.item.NetItem
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.E3FunSql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.DiaUtils
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.FileUtils

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import java.io.File

import org.json.JSONObject
import org.litepal.LitePal

import com.blankj.utilcode.util.JsonUtils
/**
 * Holds no fields of its own; all state lives in SetupPrefs, LitePal tables and AppData.
 */
object VersionUtils {

    /**
     * The new code is stored before any upgrade step runs. If a later step throws, the next launch
     * takes the equal-version path and those steps do not run again.
     */
    @JvmStatic
    fun inin(){

        // A default of 0 means no version was ever stored, which the branches below treat as a
        // fresh install.
        val oldVersion = SetupPrefs.getInt2("banben",0)
        val newVersion = AppUtils.getAppVersionCode()
        // Same version means no migration. The function catalogue is still rebuilt on every
        // launch, and the early return skips everything below.
        if (oldVersion == newVersion) {
            installDefaultFuns()
            // firstOpen defaults to true, so automatic update checks stay off until something
            // stores false there.
            if (!SetupPrefs.getBoolean2("firstOpen", true)) {
                //更新检测
                update(false)
            }
            detectTmpDir()
            return
        }

        // 存储最新版限
        SetupPrefs.putInt("banben", newVersion)
        // Fresh install: seeds the home URL, home tiles, a user agent, the default extensions and
        // the theme.
        if (oldVersion == 0) {
            AppConfigUtils.setHomeUrl("m:home")
            // Clearing the table first keeps the six saved tiles from stacking on top of any
            // existing rows.
            LitePal.deleteAll(HomeItemSql::class.java)
            HomeItemSql("扩展","m:extend-list","t:扩#00A4FF").save()
            HomeItemSql("书签",":bookmark","t:书#7e0aa6").save()
            HomeItemSql("历史",":history","t:历#fb9881c7").save()
            HomeItemSql("新闻","https://m.chinanews.com/","t:中#ff0908").save()
            HomeItemSql("帮助","http://help.example","t:help#FE3366").save()
            HomeItemSql("坏猫","http://cat.example","t:喵#C5561E").save()

            installDefaultFuns()

            UaSql("PC(win)","Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36").save()

            // The installs in this branch run with loadDefault set to false on ExtendUtils.
            val exUtils = ExtendUtils
            exUtils.loadDefault = false

            // The decoded text is installed as a kind-0 extension; a failed install is swallowed
            // so the rest of the seeding continues.
            val ne3 = String(EncodeUtils.base64Decode("W3thOiJtYWluLmVvbiIsdjp757G75Z6LOiLmkJzntKLlvJXmk44iLOWQjeensDoi57u85ZCIIizmoIfor4Y6IjkzYjhjNWViZGNlOGNkOTRmYzQ3ZjJiOWI4NGM1NjIwIizlm77moIc6InQ657u8IzFBQkQ4NCIs54mI5pysOjIs5pCc57Si5byV5pOOOlt757G75Z6LOiLnvZHpobUiLOWQjeensDoi6buY6K6kIizlnLDlnYA6InVybDpzbyJ9LHvnsbvlnos6Iue9kemhtSIs5ZCN56ewOiLlv4XlupQiLOWcsOWdgDoiaHR0cHM6Ly9jbi5iaW5nLmNvbS9zZWFyY2g/cT0jS0VZIyJ9LHvnsbvlnos6Iue9kemhtSIs5ZCN56ewOiLnmb7luqYiLOWcsOWdgDoiaHR0cHM6Ly9tLmJhaWR1LmNvbS9zP3dvcmQ9I0tFWSMifSx757G75Z6LOiLnvZHpobUiLOWQjeensDoi5aS05p2hIizlnLDlnYA6Imh0dHBzOi8vbS50b3V0aWFvLmNvbS9zZWFyY2gvP2tleXdvcmQ9I0tFWSMifSx757G75Z6LOiLnvZHpobUiLOWQjeensDoi5Lit5pCcIizlnLDlnYA6Imh0dHA6Ly9tLmNoaW5hc28uY29tL25ld3NzZWFyY2gvbmV3cy9yZXN1bHRzP3E9I0tFWSMifSx757G75Z6LOiLnvZHpobUiLOWQjeensDoi5aS45YWLIizlnLDlnYA6Imh0dHBzOi8vcXVhcmsuc20uY24vcz9xPSNLRVkjIn0se+exu+Weizoi572R6aG1IizlkI3np7A6IjM2MCIs5Zyw5Z2AOiJodHRwczovL20uc28uY29tL3M/cT0jS0VZIyJ9LHvnsbvlnos6Iue9kemhtSIs5ZCN56ewOiLmkJzni5ciLOWcsOWdgDoiaHR0cHM6Ly93YXAuc29nb3UuY29tL3dlYi9zbD9iaWQ9c29nb3UtbW9iYi04NmQmYW1wO2tleXdvcmQ9I0tFWSMifSx757G75Z6LOiLnvZHpobUiLOWQjeensDoi6LC35q2MIizlnLDlnYA6Imh0dHBzOi8vd3d3Lmdvb2dsZS5jb20vc2VhcmNoP3E9I0tFWSMifV0s5YaF5qC4OjZ9fSxyZXM6W10sdmlldzpbXV0="))
            try {
                exUtils.installByKind(0,ne3,false) { }
            }catch (e:Exception){}
            installDefMkz("ext/xt.mkz")
            // Each non-empty line of the text/dengs asset is base64-decoded and installed as its
            // own kind-0 extension, and a bad line is skipped without stopping the rest. A null
            // asset skips the loop.
            FileUtils.readAsset(App.getContext(),"text/dengs")?.split("\n")?.forEach {
                if(it.isNotEmpty()){
                    try {
                        val ne5 = String(EncodeUtils.base64Decode(it))
                        ExtendUtils.installByKind(0,ne5,false) { }
                    } catch (e: Exception){}
                }
            }
            // The three bundled archives are installed in this fixed order after xt.mkz.
            listOf("t1.mkz","t2.mkz","t3.mkz").forEach {
                installDefMkz("ext/$it")
            }

            // The first extension row of type 2 becomes the theme, so this needs at least one such
            // extension to have been installed above.
            val sql = LitePal.where("type=2").findFirst(KuoZhanSql::class.java)
            AppConfigUtils.setTheme(sql.id.toInt())


        } else if(AppUtils.getAppPackageName().startsWith("com.tugoubutu.liulanqi")){
            if(oldVersion < 53){
                installDefaultFuns()
            }
            // Backfills each extension's sign. An existing 标识 value in main.eon is kept; a missing
            // one is computed with ExtUtils.extensionHash and written into both the file and the
            // row. A failure on one extension is logged and the loop goes on.
            if(oldVersion < 17){
                // 更新所有扩展主配置文件的hash

                PageMg.showLoadingDialog("更新配置ing..")
                LitePal.findAll(KuoZhanSql::class.java).forEach { sql ->
                    try {
                        val path = AppData.getExtensionDir(sql.id)
                        val main = FileIOUtils.readFile2String(path+"main.eon")
                        val e3 = EONObj(main)
                        val oldHash = e3.getStr("标识")
                        if(oldHash.isNullOrEmpty()) {
                            val hash = ExtUtils.extensionHash(sql)
                            sql.sign = hash
                            e3.put("标识", hash)
                            FileIOUtils.writeFileFromString(path+"main.eon",e3.toString())
                        } else {
                            sql.sign = oldHash
                        }
                        sql.save()
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }

                PageMg.closeLoadingDialog()
            }
            // The import is posted with App.runOnUi, and the loading dialog is closed inside the
            // same block, so it closes only after importMkFiles returns.
            if(oldVersion < 23){
                PageMg.showLoadingDialog()
                App.runOnUi {
                    importMkFiles(AppData.extensionDir)
                    PageMg.closeLoadingDialog()
                }
            }
            if(oldVersion < 27){
                installDefaultFuns()
            }

            // The plugin row is found by type 4, author admin and that sign, and is created only
            // if missing, so rerunning the step never adds a duplicate.
            if(oldVersion < 38){
                //创建脚本管理插件
                var sql = LitePal.where("type=4 and author=? and sign=?","admin","WEBJAVASCRIPTSCRIPT").findFirst(KuoZhanSql::class.java)
                if(sql == null) {
                    sql = KuoZhanSql().apply {
                        name = App.getStringRes(R.string.网页脚本)
                        sign = "WEBJAVASCRIPTSCRIPT"
                        author = "admin"
                        azTime = System.currentTimeMillis()
                        type = 4
                        img = "img:jiaoben"
                    }
                }
                sql.enable = true
                sql.save()

                // 设置网页脚本初始化标记，并开启脚本加载
                WebScriptConfig().enabled = true
                WebScriptConfig().prefs().putBoolean("install",true)

                // 安装网页脚本插件
                PageMg.showLoadingDialog()
                ExtendUtils.installWebScriptApp(true)

                // 升级旧版脚本数据到新数据
                PageMg.showLoadingDialog("正在更新脚本控制端...")
                // Converts type-3 extensions that have no 脚本 object but do have a 网页脚本 object into
                // WebScriptSql rows.
                LitePal.where("type=3").find(KuoZhanSql::class.java).forEach { sql ->
                    try {
                        val spath = AppData.getExtensionDir(sql.id)
                        val ne3 = FileIOUtils.readFile2String(spath+"main.eon")

                        val conf = EONObj(ne3)

                        val wsql = WebScriptSql()
                        wsql.name = conf.getStr("名称") ?: ""
                        wsql.author = conf.getStr("作者") ?: ""
                        wsql.description = conf.getStr("描述") ?: ""
                        // 版本 is read as a float, so 2 becomes "2.0"; a missing value gives "1".
                        wsql.version = conf.getFloat("版本")?.toString() ?: "1"

                        val json = conf.getEONObj("脚本")
                        if(json == null){
                            val pro = conf.getEONObj("网页脚本")
                            if(pro != null){
                                wsql.runat = pro.getStr("注入时机") ?: ""
                                wsql.match = pro.getStr("作用地址") ?: ""
                                val injs = pro.getStr("注入脚本")
                                var jsCont = ""
                                injs?.split("\n")?.forEach {
                                    val str = it.trim()
                                    if(str.isNotEmpty()) {
                                        if(str.startsWith("http://") || str.startsWith("https://")){
                                            wsql.require += "$str\n"
                                        }else {
                                            App.echo("abc")
                                            val path = ExtUtils.resolvePath(str, spath)
                                            if (jsCont.isNotEmpty()) {
                                                jsCont += "\n\n"
                                            }
                                            jsCont += FileIOUtils.readFile2String(path) ?: ""
                                        }
                                    }
                                }

                                // The old extension's directory and row are removed only when the
                                // script file write and the row save both succeed. A failed
                                // conversion leaves the original extension in place.
                                val isok = FileIOUtils.writeFileFromString(wsql.getFilePath(),jsCont)
                                val saved = isok && wsql.save()

                                // 移除旧的脚本扩展
                                val id = sql.id
                                val old = LitePal.find(KuoZhanSql::class.java, id)
                                if (saved && old != null) {
                                    com.blankj.utilcode.util.FileUtils.delete(AppData.getExtensionDir(id))
                                    old.delete()
                                    if (old.type == 4) {
                                        if (old.sign == "ADBLOCKZZIIOOADBLOCK") {
                                            AppConfigUtils.setAdBlock(false)
                                            AppConfigUtils.setAdBlock(false)
                                        } else {
                                            old.enable = false
                                            PluginUtils.reloadPlugin(old)
                                        }
                                    }
                                }
                            }

                        }

                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }

                PageMg.closeLoadingDialog()
            }
            // Replaces null text columns with empty strings on every stored web script and saves
            // each row.
            if(oldVersion < 60){
                LitePal.findAll(WebScriptSql::class.java).forEach {
                    it.antifeature = it.antifeature ?: ""
                    it.connect = it.connect ?: ""
                    it.yyapi = it.yyapi ?: ""
                    it.save()
                }
            }

            if(oldVersion<61){
                initWebScripts()
            }
        } else if(AppUtils.getAppPackageName().startsWith("cn.obsavan.jusou", ignoreCase = true)){
            if(oldVersion<2){

                LitePal.findAll(WebScriptSql::class.java).forEach {
                    it.antifeature = it.antifeature ?: ""
                    it.connect = it.connect ?: ""
                    it.yyapi = it.yyapi ?: ""
                    it.save()
                }

                initWebScripts()
            }
        }
        // Both migration paths end in the same tail as the equal-version path.
        installDefaultFuns()

        if(!SetupPrefs.getBoolean2("firstOpen",true)){
            //更新检测
            update(false)
        }
        detectTmpDir()
    }

    /**
     * Ensures rootDir/tmp/ exists before checking for w_yy.txt inside it.
     */
    private fun detectTmpDir(){
        // 创建临时目录
        val dir = AppData.rootDir + "tmp/"
        com.blankj.utilcode.util.FileUtils.createOrExistsDir(dir)

        val forwardpath = dir+"w_yy.txt"
        val file = File(forwardpath)
        if(!file.exists()) {
            // js/hz is a hidden asset that this build does not ship, and its decoding is left
            // out (README), so w_yy.txt is not written.
            FileUtils.readAsset(App.getContext(), "js/hz") ?: return
        }
    }

    /**
     * Returns null when the object is null, the key is absent or JSON null, the value is blank
     * after trimming, or reading throws. For example, "  " gives null, while " a " is returned
     * untrimmed.
     */
    @JvmStatic
    fun getNonEmptyString(jobj: JSONObject?,key:String):String?{
        return try {
            if (jobj != null && !jobj.isNull(key)) {
                JsonUtils.getString(jobj, key).takeIf { it.trim().isNotEmpty() }
            }else null
        } catch (e:Exception){
            null
        }
    }

    /**
     * Prefers a value from the reply under "a" plus the key, such as abd for bd. Otherwise it
     * decodes a built-in template for the key, with unknown keys sharing the sg template, and
     * passes String.format one argument. That argument is the reply's value under the bare key,
     * else a built-in value for sg, else PARTNER_ID.
     */
    @JvmStatic
    fun getSearchUrl(jobj: JSONObject?,key:String):String{
        val default = "aHR0cHM6Ly93YXAuc29nb3UuY29tL3dlYi9zbD9iaWQ9c29nb3UtbW9iYi0lcyZrZXl3b3JkPSNLRVkj"
        val code = getNonEmptyString(jobj,"a$key")
            ?: let{
                val url = when(key){
                    "bd" -> "aHR0cDovL20uYmFpZHUuY29tL3M/ZnJvbT0lcyZ3b3JkPSNLRVkj"
                    "sg" -> default
                    "360" -> "aHR0cHM6Ly9tLnNvLmNvbS9zP3E9I0tFWSM="
                    "tt" -> "aHR0cHM6Ly9zby50b3V0aWFvLmNvbS9zZWFyY2g/a2V5d29yZD0jS0VZIyZwZD1zeW50aGVzaXMmdHJhZmZpY19zb3VyY2U9JXMmb3JpZ2luYWxfc291cmNlPTEmc291cmNlPWNsaWVudA=="
                    else -> default
                }
                String.format(String(EncodeUtils.base64Decode(url)),getNonEmptyString(jobj,key) ?: if(key=="sg") String(EncodeUtils.base64Decode("NWJlNDA0MzdiNjk1YjgzZQ==")) else "PARTNER_ID")
            }
        return code
    }

    /**
     * Called on the main thread, it reposts itself to App's fixed thread and returns, so the sleep
     * and the fetch never run on the UI thread. tips true marks a user-requested check: no delay,
     * no throttle, and a message when the app is current.
     */
    @JvmStatic
    fun update(tips:Boolean){
        if(DimenUtils.isMainThread()){
            App.runOnFixedThread {
                update(tips)
            }
            return
        }
        // 延时3秒
        if(!tips){
            Thread.sleep(3000)
        }
        //如果不是手动更新，则每隔120分钟更新一次
        if(!tips) {
            val nowTime = System.currentTimeMillis()
            val oldTimeStr = SetupPrefs.getString2("updateTime", "0")
            if (nowTime - oldTimeStr.toLong() < 60000 * 120) {
                return
            }
        }
        try {
            val url =
                String(EncodeUtils.base64Decode("aHR0cDovL2FwaS5tdWppYW5rZWppLmNuL2Jyb3dzZXIvdmVyc2lvbi5waHA/dmVyc2lvbj0lcw=="))
            val api = String.format(url, AppUtils.getAppVersionCode().toString())
            val html = NetUtils.fetchHtml(api)
            // This return leaves the method before the timestamp is stored, so a failed fetch does
            // not start a new throttle window.
            if (html.isNullOrEmpty()) {
                return //如果获取失败，则什么都不做
            }

            val obj = JSONObject(html)
            // The engine fields are set before any version comparison, so they refresh even when
            // no dialog follows. df falls back to the value just chosen for sg.
            AppData.engineBd = getSearchUrl(obj,"bd")
            AppData.engineSg = getSearchUrl(obj,"sg")
            AppData.engineTt = getSearchUrl(obj,"tt")
            AppData.engineDf = getNonEmptyString(obj,"df") ?: AppData.engineSg

            val nowCode = AppUtils.getAppVersionCode()
            val jsonCodeMin = JsonUtils.getInt(obj, "version_min")
            // When version_min exceeds the installed code, the dialog is shown even on automatic
            // checks, and a saved skip is honoured only on those automatic checks. Otherwise only
            // a manual check compares against version. Parse errors are swallowed, and the
            // timestamp is still recorded.
            if (jsonCodeMin > nowCode) {
                tipsNewVersion(
                    obj,
                    !tips
                )
            } else {
                val jsonVersionCode = JsonUtils.getInt(obj, "version")
                if (tips) {
                    if (jsonVersionCode > AppUtils.getAppVersionCode()) {
                        tipsNewVersion(
                            obj,
                            false
                        )
                    } else {
                        App.echo("已经是最新版本啦")
                    }
                }
            }
        }catch (e:Exception){}
        // 记录本次更新时间点
        SetupPrefs.putString("updateTime", System.currentTimeMillis().toString())
    }

    /**
     * Rebuilds E3FunSql from text/funs.eon. Each top-level key becomes a row with parent 0 and
     * flag 0. That row is saved first so its generated id can serve as the parent of the entries
     * in its array. A null asset parses as an empty string. An exception is shown through App.echo
     * and can leave the table partly filled.
     */
    @JvmStatic
    fun installDefaultFuns() {
        LitePal.deleteAll(E3FunSql::class.java)
        try {
            val transText =
                FileUtils.readAsset(App.getContext(), "text/funs.eon")
            val e3Map = EONObj(transText ?: "")
            e3Map.datas.forEach {
                val m = E3FunSql(0, it.key, 0)
                m.save()
                if (it.value is EONArray) {
                    (it.value as EONArray).datas.forEach { so ->
                        if (so is EONObj) {
                            saveFunEntry(m.id, so)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            App.echo("cuowu$e")
            e.printStackTrace()
        }
    }

    /**
     * 名称 may be one string or an array of names. For example, an array [a, b] saves two rows that
     * share the same 简介, 参数 and 返回; any other type saves nothing.
     */
    @JvmStatic
    fun saveFunEntry(parent: Long, entry: EONObj){
        when (val name = entry["名称"]) {
            is String -> {
                saveFunction(parent,name,entry)
            }
            is EONArray -> {
                name.datas.forEach {
                    saveFunction(parent,it.toString(),entry)
                }
            }
            else -> return
        }
    }

    /**
     * Saves a row with flag 1. 参数 is stored as Gson JSON of OItem pairs: elements with fewer than
     * two items are dropped, and extra items are ignored. 返回 is stored only when it has exactly
     * two items.
     */
    @JvmStatic
    fun saveFunction(parent:Long,name:String,entry: EONObj){
        val m = E3FunSql(parent,name,1)
        val info = entry.getStr("简介")
        m.info = info ?: ""
        entry.getArrayObj("参数")?.let {
            val pars = ArrayList<OItem>()
            it.datas.forEach { par ->
                if (par is EONArray) {
                    if (par.datas.size > 1) {
                        pars.add(
                            OItem(
                                par.datas[0].toString(),
                                par.datas[1].toString()
                            )
                        )
                    }
                }
            }
            m.pars = GsonUtils.toJson(pars)
        }
        entry.getArrayObj("返回")?.let {
            if (it.size() == 2) {
                m.rt = GsonUtils.toJson(
                    OItem(it.datas[0].toString(), it.datas[1].toString())
                )
            }
        }
        m.save()
    }

    /**
     * With isSkip, the dialog is suppressed when the offered version is at or below the one saved
     * by the third button. For example, skipping version 70 hides automatic prompts for 70 but not
     * for 71. The first button opens infoUrl, or the app_url resource when infoUrl is absent.
     */
    @JvmStatic
    fun tipsNewVersion(json: JSONObject,isSkip:Boolean) {
        val code = JsonUtils.getInt(json,"version")
        // 已跳过该版本的提示
        if(isSkip && code <= SetupPrefs.getInt2("跳过更新",0)) return
        val text = JsonUtils.getString(json, "text").replace("</br>","\n")
        DiaUtils.showTextThreeButtons("有更新",text, "去更新", "取消", "跳过提示") {
            when (it) {
                0 -> {
                    //获取下载地址
                    val url =
                        JsonUtils.getString(
                            json,
                            "infoUrl",
                            App.getStringRes(R.string.app_url)
                        )
                    Mg.loadAsync(url)
                }
                2 -> {
                    SetupPrefs.putInt("跳过更新",json.getInt("version"))
                }
                else -> {

                }
            }
        }
    }

    /**
     * Gets a File for the path, installs it as a zip, and deletes it in the completion callback.
     * Exceptions are swallowed so one bad archive does not stop the caller's sequence.
     */
    @JvmStatic
    fun installDefMkz(path:String){
        try {
            val f = FileUtils.getFile(App.getContext(), path)
            ExtendUtils.installFromZipFile(f, false) {
                f.delete()
            }
        } catch (e: Exception){}
    }

    /**
     * Collects .mk files at the top level of dir, plus those found by listFilesByExt in each
     * direct subdirectory. For each file with a top-level 源, it moves that value to the front of
     * 数据 and rewrites the file. A file that fails to parse is reported and skipped.
     */
    @JvmStatic
    fun importMkFiles(dir: String){
        val mks = ArrayList<File>()
        try {
            val files = File(dir).listFiles() ?: return
            for (file in files) {
                if (file.isDirectory) {
                    mks.addAll(FileUtils.listFilesByExt(file.path, "mk"))
                    continue
                }
                if (file.isFile) {
                    if (file.path.endsWith(".mk")) {
                        mks.add(file)
                    }
                }
            }
        } catch (_: Exception) {}

        mks.forEach {
            try {
                val e3Teml = FileIOUtils.readFile2String(it)
                val teml = EONObj(e3Teml)
                val gets = teml["源"]
                if (gets != null) {
                    var fs :List<String>? = null
                    // For 列表 templates with a 筛选 property, the text before the first + on each
                    // line is kept as a filter key.
                    if (teml["类型"] == "列表" && teml.getEONObj("属性")?.getStr("筛选") != null) {
                        val fss = teml.getEONObj("属性")?.getStr("筛选")
                        fss?.split("\n")?.forEach {
                            val f = StringUtils.substringBeforeFirst(it, "+") ?: ""
                            if (f.trim().isNotEmpty()) {
                                if (fs == null) {
                                    fs = ArrayList()
                                }
                                (fs as ArrayList<String>).add(f)
                            }
                        }
                    }
                    // 要分割类型原来读源码的插入筛选新增替换
                    if (fs != null && fs!!.isNotEmpty() && gets is EonE3) {
                        val geti = gets.value.trim()
                        gets.value = geti
                        // Since 读源码( is four characters, substring(4, length - 1) extracts the
                        // inner text. For example, with filter key page, each occurrence of page
                        // in url or post becomes #page#.
                        if (geti.startsWith("读源码(") && geti.endsWith(")")) {
                            val ne3 = geti.substring(4, geti.length - 1)
                            val item = NetItem(ne3)
                            fs!!.forEach {
                                item.url = item.url?.replace(it, "#$it#")
                                item.post = item.post?.replace(it, "#$it#")
                            }
                            gets.value = item.toString(true)
                        }
                    }

                    // 插入源。
                    val dats = teml.getArrayObj("数据") ?: EONArray()
                    // Putting the pair at index 0 keeps 源 first in 数据, and the top-level 源 is then
                    // set to null before the file is written.
                    dats.datas.add(0, EonK2V("源", gets))
                    teml.put("数据", dats)
                    teml.put("源", null)
                    val e3Data = teml.toString()
                    FileIOUtils.writeFileFromString(it, e3Data)
                }
            }catch (e:Exception){
                App.echo("解析失败$e")
            }
        }
    }

    /**
     * Copies older flags into WebScriptConfig. web_script becomes enabled and isInstallWebScript
     * becomes install, each defaulting to true when unset.
     */
    @JvmStatic
    fun initWebScripts(){
        val conf = WebScriptConfig()
        conf.enabled = conf.prefs().getBoolean3("web_script",true)

        val isInstall = conf.prefs().getBoolean3("isInstallWebScript",true)
        conf.prefs().putBoolean("install",isInstall)

        // 关闭自动更新检测
        conf.prefs().putBoolean("检测更新", false)
    }
}
