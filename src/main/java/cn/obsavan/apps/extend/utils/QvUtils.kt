/*
 * Gathers helpers for extension modules. They load a module file into a view, route an open
 * request to a page, viewer or app action, save per-extension config values and files, and turn
 * spacing, size and template strings into values. Loading works in two steps: loadModule resolves
 * the path against the calling TaskData and builds a child TaskData, and createView then picks the
 * view class from the parsed object's type key. The save helpers both write under the extension's
 * "data/" directory, and saveFile keeps every written path inside its "file/" subfolder.
 */
package cn.obsavan.apps.extend.utils

import android.content.Context
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Interpreter
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.E3V
import cn.obsavan.apps.extend.e3v.ev.EVPageDataItem
import cn.obsavan.apps.extend.e3v.ev.EV
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MkSourceData
import cn.obsavan.apps.extend.mk._bofangqi.QvBoFangQi
import cn.obsavan.apps.extend.mk.customview.QvEv
import cn.obsavan.apps.extend.mk._liu_lan_kuang.QvLiuLanKuang
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QvTabLayout
import cn.obsavan.apps.extend.mk._manban.XianXingMianBan.QvXianXingMianBan
import cn.obsavan.apps.extend.mk._manban.biaoqianji.QvBiaoQianKuai
import cn.obsavan.apps.extend.mk._manban.gundong.QvGunMianban
import cn.obsavan.apps.extend.mk._manban.sousuo.QvSouSuoMianBan
import cn.obsavan.apps.extend.mk._shuju.HuanDeng.MkvHuanDeng
import cn.obsavan.apps.extend.mk._shuju.LieBiao.QvPuTongLieBiao
import cn.obsavan.apps.extend.mk._shuju.LiuBiaoQian.QvLiuBiaoQian
import cn.obsavan.apps.extend.mk._zhuti.menu.QvMenu
import cn.obsavan.apps.extend.mk._zhuti.nav.QvNav
import cn.obsavan.apps.extend.mk._zhuti.touchNav.QvTouchNav
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.QmPage
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlHelper
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.Objects
import cn.obsavan.toolutils.ViewUtils

object QvUtils {

    /**
     * Returns null for an empty path or for any failure instead of throwing. An E3Exception is
     * also reported to the caller's task listener, while other exceptions are dropped without
     * notice.
     */
    fun loadModuleSafely(
        context: Context,
        path: String,
        pre: TaskData,
        obj: EONObj? = null,
        listener: MkSourceData.Listener? = null,
    ): EV? {
        if(path.isEmpty()) return null
        return try {
            loadModule(context,path,pre,obj,listener)
        }catch (e:Exception){
            if(e is E3Exception) {
                pre.getNonNullListener().onError(e)
            }
            null
        }
    }

    fun loadModule(
        context: Context,
        path: String,
        pre: TaskData,
        obj: EONObj? = null,
        listener: MkSourceData.Listener? = null,
    ): EV {
        // The path is resolved against the parent task, so relative module paths follow the file
        // that requests them.
        val filePath = pre.resolvePath(path)

        // Each module gets its own child TaskData that holds its resolved file path, so setting
        // its variables leaves the parent's untouched.
        val dataItem = TaskData(pre).apply {
            this.filePath = filePath
        }
        obj?.datas?.forEach {
            dataItem.setVarValue(it.key, it.value)
        }

        // For ".mk" files, any read, parse or view-creation error is rethrown as an E3Exception
        // that includes the resolved path.
        if(filePath.endsWith(".mk")){
            try {
                val obj = EONObj(ExtUtils.readFileText(filePath))
                return createView(context, MkSourceData(obj,dataItem,listener))
            }catch (e:Exception){
                throw E3Exception(-1,"加载视图出错 $e : $filePath")
            }
        }

        // An ".e3v" file is run through the interpreter, and only an EV result is returned. A null
        // or other E3V result falls through to the error below.
        if(filePath.endsWith(".e3v")){
            val v: E3V? = E3Interpreter(dataItem,false).loadView(ExtUtils.readFileText(filePath))
            if(v is EV){
                return  v
            }
        }
        throw E3Exception(-1,"解析模块失败 $path")
    }

    /**
     * Picks the view class from the object's "类型" string. "列表" and "通用列表" both build the same list
     * view, while a missing key or an unlisted value throws an E3Exception.
     */
    fun createView(context:Context, data: MkSourceData): MKV = when(data.obj.getStr("类型")
        ?: throw E3Exception(-1,"找不到目标模块 ${data.obj.getStr("类型")}")){
        "列表","通用列表" -> QvPuTongLieBiao(context,data)
        "导航" -> QvNav(context,data)
        "菜单" -> QvMenu(context,data)
        "幻灯片" -> MkvHuanDeng(context,data)
        "播放器" -> QvBoFangQi(context,data)
        "标签块" -> QvBiaoQianKuai(context,data)
        "流标签" -> QvLiuBiaoQian(context,data)
        "浏览框" -> QvLiuLanKuang(context,data)
        "自定义" -> QvEv(context,data)
        "TAB面板" -> QvTabLayout(context,data)
        "手势导航" -> QvTouchNav(context, data)
        "搜索面板" -> QvSouSuoMianBan(context, data)
        "滚动面板" -> QvGunMianban(context, data)
        "线性面板" -> QvXianXingMianBan(context,data)
        else -> throw E3Exception(-1,"无法识别类型 ${data.obj.getStr("类型")}")
    }

    /**
     * Open requests can come from any thread, so off the main thread the same call is reposted to
     * the UI thread and this call returns at once.
     */
    fun openPage(data: TaskData, target:String, ) {
        if(!DimenUtils.isMainThread()){
            App.runOnUi {
                this.openPage(data, target)
            }
            return
        }

        // Targets starting with "#" name built-in actions. Some build an "m:" route for
        // Mg.loadAsync, while others act directly and return before that route is loaded.
        if(target.startsWith("#")){
            // 系统 action
            val name = (data.getString("name") ?: data.getString("标题") ?: data.getString("name"))
            val rawUrl = (data.getString("url") ?: data.getString("地址") ?: data.getString("url"))

            val it = when{
                target=="#图片" -> {
                    val rawImg = data.getString("图片") ?: data.getString("img") ?: throw E3Exception(-1,"打开图片失败，未设定图片地址")
                    // Image and media addresses are resolved against the task item's text before
                    // use, so relative addresses work.
                    Mg.loadAsync(UrlHelper.resolveUrl(rawImg,data.getTaskDataItem().text))
                    return
                }
                target=="#悬浮播放器" -> {
                    // 还原被转义的 &
                    if(rawUrl != null) "m:fvideo?name=$name&url=${UrlHelper.resolveUrl(rawUrl,data.getTaskDataItem().text).replace("\\&","&")}"
                        else throw E3Exception(-1,"播放视频视频，未发现视频地址")
                }
                target=="#播放器" -> {
                    if(rawUrl != null) "m:webvideo?name=$name&url=${UrlHelper.resolveUrl(rawUrl,data.getTaskDataItem().text).replace("\\&","&")}"
                    else  throw E3Exception(-1,"打开播放器失败，未设定地址")
                }
                target=="#链接管理" ->{
                    if(rawUrl != null) {
                        App.openLinkManager(UrlHelper.resolveUrl(rawUrl,data.getTaskDataItem().text))
                    }else{
                        throw E3Exception(-1,"打开链接管理器失败，未设定地址")
                    }
                    return
                }
                target=="#浏览框" -> {
                    if(rawUrl != null) UrlHelper.resolveUrl(rawUrl,data.getTaskDataItem().text)
                    else throw E3Exception(-1,"打开网页，未设定地址")
                }
                target=="#搜索" -> {
                    // The name is preferred as the search keyword, and the URL is used only when
                    // no name is set.
                    val keyword = if(name == null) rawUrl else name
                    if(keyword == null) DiaUtils.showText("空文本") else Mg.loadKeyword(keyword)
                    return
                }
                target == "#文本框" || target=="#信息框" -> {
                    // Dumps every task variable as "key=value" with a blank line between entries,
                    // for example "a=1\n\nb=2\n\n".
                    var txt = ""
                    data.vars.forEach {
                        txt += "${it.key}=${it.value}\n\n"
                    }
                    DiaUtils.showText(txt)
                    return
                } else -> {
                    // Any other "#" target is only logged and opens nothing.
                    App.log("aadsfadsf",target)
                    return
                }
            }
            Mg.loadAsync(it)
            return
        }else if(target.startsWith("q:")){
            // q 的写法
            openPage(data, target.substring(2))
            return
        }

        // A target starting with ":" after trimming is handed to the loader unchanged.
        if(target.trim().startsWith(":")){
            Mg.loadAsync(target)
            return
        }

        val head = StringUtils.substringBeforeFirst(target, ":")

        // When there is no usable prefix, or the prefix contains a dot, the target is treated as a
        // page file. The page is then built on a posted task, and any error is shown as text
        // rather than thrown.
        if(head == null || head.contains(".")){
            App.post {
                try {
                    val pageData = QmPage.create(
                        data.getTaskDataItem().sqlId,
                        data.getTaskDataItem().id,
                        data.resolvePath(target),
                        EVPageDataItem().apply {
                            this.id = data.taskId.toInt()
                            // The new page gets the task id and a copy of the collected task
                            // variables, which lets it read the caller's values.
                            this.data.datas.putAll(data.collectVars())
                        },
                        null
                    )
                    Mg.showPage(pageData)
                }catch (e:Exception){
                    DiaUtils.showText("打开页面失败 $e")
                }
            }
        }else{
            Mg.loadAsync(target)
        }
    }

    /**
     * Stores one key in the extension's "data/config.eon" and returns false if any step throws.
     */
    fun saveConfig(id: Long, key: String, value: Any): Boolean {
        val dirPath = AppData.getExtensionDir(id) + "data/"
        val dataDir = File(dirPath)
        if(!dataDir.exists()) {
            dataDir.mkdirs()
        }else{
            if(!dataDir.isDirectory){
                // todo 是个文件??
            }
        }
        return try {
            val filePath = AppData.getExtensionDir(id) + "data/config.eon"
            // A missing file counts as empty text. If reading fails the result is null, which is
            // also parsed as empty, so the file is then rewritten holding only this key.
            val fileText = if(try {
                File(filePath).exists()
            }catch (e:Exception){
                false
            }){
                try {
                    val file = File(filePath)
                    FileInputStream(file).use { inputStream ->
                        val bytes = ByteArray(inputStream.available())
                        inputStream.read(bytes)
                        String(bytes)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    null
                }
            }else{
                ""
            }
            val eonObj = EONObj(fileText ?: "")
            eonObj.put(key,value)
            FileIOUtils.writeFileFromString(filePath,eonObj.toString())
            true
        }catch (e:Exception){
            false
        }
    }

    /**
     * Writes bytes to "data/file/<key>", where the key may contain subfolders. The result is false
     * for an empty key, a path that leaves that folder, a file that can't be created or an
     * IOException.
     */
    fun saveFile(id: Long, key: String, value: ByteArray):Boolean {
        if (key.length == 0) {
            return false
        } else {
            val dirPath = AppData.getExtensionDir(id) + "data/file/"
            if (!isInsideDir(dirPath, dirPath + key)) {
                return false
            }
            // Creates the parent folders of the key, so a key such as "a/b.bin" first creates "a".
            val filePath = StringUtils.substringBeforeLast(dirPath + key, "/")
            val dirFile = File(filePath)
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            } else {
                if (!dirFile.isDirectory()) {
                }
            }

            val file = FileUtils.getFileByPath(dirPath + key)
            if (!FileUtils.createOrExistsFile(file)) {
                Objects.toString(file)
                return false
            } else {
                var fout: FileOutputStream? = null
                var fcout: FileChannel? = null
                var b = false

                try {
                    fout = FileOutputStream(file, false)
                    fcout = fout.getChannel()
                    if (fcout == null) {
                        return false
                    }

                    fcout.position(fcout.size())
                    fcout.write(ByteBuffer.wrap(value))
                    // The write is forced to storage before success is reported, so a true result
                    // means the data has been written.
                    fcout.force(true)
                    b = true
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    if (fcout != null) {
                        try {
                            fcout.close()
                        } catch (e1: IOException) {
                            e1.printStackTrace()
                        }
                    }
                }

                return b
            }
        }
    }

    /**
     * Compares canonical paths, which removes ".." and symlinks. The target must start with the
     * base plus a separator, so the base folder itself and a sibling such as "file2" both fail.
     * For example, a key of "../config.eon" resolves outside "data/file" and is refused.
     */
    private fun isInsideDir(dirPath: String, path: String): Boolean {
        return try {
            val base = File(dirPath).canonicalPath
            val target = File(path).canonicalPath
            target.startsWith(base + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Splits on ASCII or full-width commas into entries 0 to 3. One value fills all four, and two
     * values "8,4" give 0=8, 1=4, 2=8, 3=4, each passed through parseSize. Any other count returns
     * an empty map.
     */
    fun parseSpacing(o: Any): HashMap<Int,Int> {
        val map = HashMap<Int,Int>()

        val list = o.toString().replace("，",",").split(",")
        when(list.size){
            1 -> {
                val b = parseSize(o.toString())
                repeat(4){
                    map[it] = b
                }
            }
            2 -> {
                map[0] = parseSize(list[0])
                map[1] = parseSize(list[1])
                map[2] = map[0]!!
                map[3] = map[1]!!
            }
            4 -> {
                map[0] = parseSize(list[0])
                map[1] = parseSize(list[1])
                map[2] = parseSize(list[2])
                map[3] = parseSize(list[3])
            }
        }

        return map
    }

    /**
     * Positive numbers are converted from dp to px, negative numbers are returned unchanged, and
     * zero, null, empty or non-numeric input gives 0. For example, "-3" gives -3 and "12" gives
     * dpToPx(12).
     */
    fun parseSize(s:String?):Int {
        try {
            s?:return 0
            if(s.isEmpty())return 0
            return s.toInt().let {
                if (it==0){
                    if(!s.startsWith("px")) return 0
                    it
                }else if(it<0){
                    it
                }else ViewUtils.dpToPx(it)
            }
        }catch (e:Exception){
            return 0
        }
    }

    /**
     * Null or empty input is returned as it is. Each template placeholder is filled through
     * lookupValue, and "url" and "name" also fall back to "地址" and "标题".
     */
    fun expandValue(s: String?, pre: TaskData): String? {
        s?:return s
        if(s.isEmpty()) return s
        return TemplateExpander.expandTemplate(s) {s1 ->
            when(s1){
                "url" -> lookupValue(pre, s1) ?: lookupValue(pre,"地址")
                "name" -> lookupValue(pre, s1) ?: lookupValue(pre,"标题")
                else -> lookupValue(pre, s1)
            }
        }
    }

    /**
     * Task variables are checked first, then the page data, and only a String value from the page
     * data is accepted. If nothing is found, "url" and "name" retry once under "地址" and "标题". The
     * retry ends there because those keys have no further fallback.
     */
    fun lookupValue(pre: TaskData, s: String):String? {
        return pre.getString(s) ?: pre.pageData?.get(s).let {
            if(it is String) return it
            return if(s=="url") {
                lookupValue(pre,"地址")
            } else if(s=="name"){
                lookupValue(pre,"标题")
            }else null
        }
    }
}
