/*
 * Shared helpers for extension code: label lists read from string resources, conversion between
 * editor item lists and EONObj in both directions, lookup of files relative to a file under
 * AppData.extensionDir, a network fetch returned as JSON, identifier checks and hashed tokens.
 * listToEonObj and fillListFromEon work as a pair: the first writes each item's text under its key
 * as a typed value picked from type and valueType, and the second reads values back by sign and
 * sets valueType from the class it finds. Both path resolvers treat the first folder below
 * extensionDir as the extension's root.
 */
package cn.obsavan.apps.extend.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonFun
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.apps.item.NetItem
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils as Fun
import cn.nr19.u.view.list.list_ed.EdListItem
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.FileIOUtils
import java.io.File
import java.util.regex.Pattern
import org.json.JSONObject

object ExtUtils {

    /**
     * 返回扩展页面内的tab列表
     */
    @JvmField
    val tabNames: List<String> = listOf(
        App.getStringRes(R.string.自定义),
        App.getStringRes(R.string.布局),
        App.getStringRes(R.string.数据),
        App.getStringRes(R.string.其它),
        App.getStringRes(R.string.主题),
    )

    /**
     * These lists, like tabNames, are built once when ExtUtils is first used, from the string
     * resources at that moment; the 标签块 label appears in both listWidgets and panelWidgets.
     */
    @JvmField
    val listWidgets: List<String> = listOf(
        App.getStringRes(R.string.列表),
        App.getStringRes(R.string.流标签),
        App.getStringRes(R.string.幻灯片),
        App.getStringRes(R.string.标签块),
    )

    @JvmField
    val mediaWidgets: List<String> = listOf(
        App.getStringRes(R.string.播放器),
        App.getStringRes(R.string.浏览框),
    )

    @JvmField
    val panelWidgets: List<String> = listOf(
        App.getStringRes(R.string.线性面板),
        App.getStringRes(R.string.TAB面板),
        App.getStringRes(R.string.标签块),
        App.getStringRes(R.string.搜索面板),
        App.getStringRes(R.string.滚动面板),
    )

    @JvmField
    val navWidgets: List<String> = listOf(
        App.getStringRes(R.string.导航),
        App.getStringRes(R.string.菜单),
        App.getStringRes(R.string.手势导航),
    )

    /**
     * 设置列表tohash
     */
    fun listToEonObj(edls:List<EdListItem>, isFilterNullValue:Boolean=true): EONObj {
        // Returns an empty object for an empty list; with isFilterNullValue, items with empty text
        // are left out.
        val obj = EONObj()

        if(edls.isNotEmpty()) {
            edls.forEach { o->
                if(isFilterNullValue && o.value.isEmpty()) return@forEach

                // The key choice is made from the first item only: if edls[0] has a sign, every
                // item is keyed by its sign, otherwise every item is keyed by its name.
                val sign = if(edls[0].sign.isNotEmpty()) o.sign else o.name
                when (o.type) {
                    // switch item, stored as a boolean
                    2 -> {
                        // When filtering, a switch set to "false" is left out, so only true
                        // switches are stored.
                        if(isFilterNullValue && o.value == "false") return@forEach
                        obj[sign] = o.value == "true"
                    }
                    // Items of type 15 are never written.
                    15 -> return@forEach
                    // numeric items
                    1, 18 -> {
                        if(isFilterNullValue && o.value.isEmpty()) return@forEach
                        // Example: "3.5" with valueType 0 gives Double 3.5, "3" with valueType 4
                        // gives Double 3.0, and "3.5" with valueType 3 goes through
                        // StringUtils.toInt.
                        obj[sign] = if(o.valueType != 3 && (o.valueType == 4 || o.value.contains(".")) ) StringUtils.toDouble(o.value) else StringUtils.toInt(o.value)
                    }
                    else -> {
                        when(o.valueType) {
                            // Stores one of two fixed strings, not a Boolean.
                            1 -> obj[sign] = if(o.value.toBoolean()) "是" else "否"
                            // String.toInt and toFloat throw NumberFormatException on text that
                            // doesn't parse, and the exception leaves listToEonObj.
                            3 -> obj[sign] = o.value.toInt()
                            4 -> obj[sign] = o.value.toFloat()
                            // Wrapping text in EonE3, EonJs, EONObj, EonStrObj or EonFun lets
                            // readers tell these values apart by class; fillListFromEon restores
                            // valueType 5, 6 and 7 this way.
                            5 -> obj[sign] = EonE3(o.value)
                            6 -> obj[sign] = EonJs(o.value)
                            7 -> obj[sign] = EONObj(o.value)
                            8 -> obj[sign] = EonStrObj(o.value)
                            10 -> obj[sign] = EonFun(o.value)
                            else -> obj[sign] = o.value
                        }
                    }
                }
            }
        }
        return obj
    }

    /**
     * Example: with openFilePath extensionDir+"abc/pages/home.e3" and path "img/a.png", it returns
     * extensionDir+"abc/pages/img/a.png" if that exists, otherwise extensionDir+"abc/img/a.png"
     * without checking it.
     */
    fun resolvePath(path: String, openFilePath: String): String {
        if (path.startsWith(AppData.extensionDir)) {
            return path
        }
        val protocol = StringUtils.substringBeforeFirst(path, ":")
        // Only a prefix before the first ':' shorter than ten characters is tested as a scheme.
        if (protocol != null && protocol.length < 10) {
            // a short letter-only prefix before ':' marks a scheme, the path is kept as is
            val isProtocol = if (protocol == "^[a-zA-Z]+\$") {
                true
            } else {
                try {
                    if (!StringUtils.isEmpty(protocol) && !StringUtils.isEmpty("^[a-zA-Z]+\$")) {
                        // With the ^ and $ anchors the whole prefix must be letters, so "https" or
                        // "C" keeps the path, while "a1" does not.
                        Pattern.compile("^[a-zA-Z]+\$", Pattern.CASE_INSENSITIVE).matcher(protocol).find()
                    } else {
                        false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
            if (isProtocol) {
                return path
            }
        }
        val file = File(openFilePath)
        var parentDir: String
        // A directory is used as the base itself; for a file, the text before its last '/' is
        // used.
        if (file.isDirectory) {
            parentDir = file.absolutePath ?: openFilePath
        } else {
            parentDir = StringUtils.substringBeforeLast(openFilePath, "/") ?: openFilePath
        }
        if (!parentDir.endsWith("/")) {
            parentDir += "/"
        }
        var result = parentDir + path
        if (File(result).exists()) {
            return result
        }
        if (openFilePath.length > AppData.extensionDir.length) {
            // rid is the first folder name after extensionDir, the extension's root.
            val rid = StringUtils.substringBeforeFirst(openFilePath.substring(AppData.extensionDir.length, openFilePath.length), "/")!!
            result = AppData.extensionDir + rid + "/" + path
            return result
        }
        return path
    }

    /**
     * Returns the first existing file, or null when neither search finds one.
     */
    fun resolveExtensionPath(path: String, basePath: String): String? {
        if (path.startsWith(AppData.extensionDir)) return path
        // Every dot becomes a slash, so "a.b" is looked up as "a/b"; the recursion ends because
        // the new path has no dots.
        if (path.contains(".")) {
            return resolveExtensionPath(path.replace(".", "/"), basePath)
        }
        // basePath must be at least as long as AppData.extensionDir, or substring throws.
        val rid = StringUtils.substringBeforeFirst(
            basePath.substring(AppData.extensionDir.length, basePath.length), "/"
        )!!
        val baseDir = AppData.extensionDir + rid + "/"
        // Suffixes are tried in this order, so "x.jian" wins over "x.e3" and over a bare "x".
        for (ext in listOf(".jian", ".e3", "")) {
            val filePath = baseDir + path + ext
            val exists = try { File(filePath).exists() } catch (e: Exception) { false }
            if (exists) return filePath
        }
        // Second search: the same suffixes relative to basePath's own folder.
        var parentDir = basePath
        val ofile = File(basePath)
        if (ofile.isDirectory) {
            ofile.absolutePath?.let {
                parentDir = it
            }
        } else {
            StringUtils.substringBeforeLast(basePath, "/")?.let {
                parentDir = it
            }
        }
        if (!parentDir.endsWith("/")) parentDir += "/"
        for (ext in listOf(".jian", ".e3", "")) {
            val filePath = parentDir + path + ext
            val exists = try { File(filePath).exists() } catch (e: Exception) { false }
            if (exists) return filePath
        }
        return null
    }

    fun readFileText(filePath: String): String {
        val exists = try { File(filePath).exists() } catch (e: Exception) { false }
        // Returns an empty string both for a missing file and for a null read result.
        return if (exists) FileIOUtils.readFile2String(filePath) ?: "" else ""
    }

    fun resolveNetItemJson(value: String): String {
        val netItem: NetItem? = when {
            value.startsWith("http") -> NetItem().apply { this.url = value }
            // "mdata" values return an empty string and make no request.
            value.startsWith("mdata") -> return ""
            value.startsWith("{") -> {
                try {
                    if (JSONObject(value).has("url")) {
                        GsonUtils.getGson().fromJson(value, NetItem::class.java)
                    } else {
                        Exception("未输入地址")
                        null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            value.startsWith("读源码(") -> NetItem(value)
            else -> null
        }

        // Any value that gave no NetItem or no url, including plain text, is wrapped as
        // 读源码(value).
        val result = if (netItem?.url == null) NetItem("读源码($value)") else netItem
        return GsonUtils.toJson(
            NetUtils.fetchSync(result.mode, NetUtils.toRequestData(result))
        )
    }

    fun isValidIdentifier(str: String): Boolean {
        val pattern = "^[\\u4e00-\\u9fa5A-Za-z_]+[\\u4e00-\\u9fa5A-Za-z0-9_]*\$"
        if (str == pattern) return true
        try {
            if (!StringUtils.isEmpty(str) && !StringUtils.isEmpty(pattern)) {
                return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(str).find()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun randomToken(): String {
        // nanoTime and the two random parts change between calls, so repeated calls give different
        // inputs to Fun.getMD5.
        return Fun.getMD5("abcd" + System.nanoTime() + Fun.randomColor() + Fun.randomInt(56, 99955634))
    }

    fun extensionHash(sql: KuoZhanSql): String {
        // Fields are joined without a separator, so name "ab" with author "c" hashes the same as
        // name "a" with author "bc" when type is equal.
        return Fun.getMD5(sql.name + sql.author + sql.type)
    }

    /**
     * Values are looked up by sign only; a missing key (null) leaves the item unchanged.
     */
    fun fillListFromEon(ls: List<EdListItem>, eon: EONObj) {
        for (item in ls) {
            val value = eon[item.sign]
            item.value = when (item.valueType) {
                // valueType 3 and 4 force the stored value to number text whatever its class.
                3 -> StringUtils.toInt(value).toString()
                4 -> StringUtils.toDouble(value).toString()
                else -> when (value) {
                    is EONObj -> {
                        // EONObj sets the value itself and continue skips the outer assignment.
                        item.value = value.toString()
                        item.valueType = 7
                        continue
                    }
                    is EonE3 -> {
                        item.valueType = 5
                        value.value
                    }
                    is EonJs -> {
                        item.valueType = 6
                        value.value
                    }
                    is Int, is Float, is Boolean -> {
                        // Int maps to 3, Float to 4, Boolean to 1; a Double falls to the branch
                        // below and gets valueType 0.
                        item.valueType = when (value) {
                            is Int -> 3
                            is Float -> 4
                            else -> 1
                        }
                        value.toString()
                    }
                    null -> continue
                    else -> {
                        item.valueType = 0
                        value.toString()
                    }
                }
            }
        }
    }
}
