/*
 * Exposes a library of text, encoding, cipher, math, file, configuration and UI-launch functions
 * to the E3 script runtime; every public method takes the calling TaskData first, followed by the
 * script's arguments. run passes the incoming E3Call, this object and the task data to
 * NativeFunction.Invoker.invoke2 and returns whatever that yields. File and cache functions keep
 * each task's data in directories keyed by dataClass.taskId: extension dir + "data/file/", "res/",
 * "data/config.json", "data/config.eon", and cacheDir + "qm_<taskId>/". Most of them first pass
 * the requested name through 限定路径, which rejects names that resolve outside those roots. The class
 * itself holds no state, so calls may come in any order.
 */
package cn.obsavan.apps.extend.e3.app.appclass

import cn.obsavan.apps.extend.e3.app.E3Call
import android.content.Intent
import android.net.Uri
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Interpreter
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.apps.utils.RuleEngine
import cn.obsavan.jusou.R
import cn.obsavan.page.VideoPage
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.UrlHelper
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import java.io.File
import java.io.FileInputStream
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.SecureRandom
import java.util.Locale
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import org.json.JSONObject
import rc4.Rc4Codec

class E3Fun: NativeFunction {

    /**
     * The result of invoke2 is returned as is, with no conversion or null handling here.
     */
    override fun run(runData: TaskData, fn: E3Call): Any = NativeFunction.Invoker.invoke2(this, runData, fn)
    /**
     * Joins base and name by plain concatenation, so base is expected to end with a separator, as
     * every literal root in this class does. Both paths are made canonical, which resolves ".."
     * and symlinks, and the uncanonicalised base + name is returned only when the target is the
     * base itself or lies below it. Example: base "/x/data/file/", name "../config.json" gives
     * "/x/data/config.json", which is outside the base, so the result is null. An empty name
     * returns the base. Any exception from canonicalPath also gives null.
     */
    private fun 限定路径(base: String, name: String): String? {
        return try {
            val basePath = File(base).canonicalPath
            val targetPath = File(base + name).canonicalPath
            // Appending File.separator stops a sibling such as "/x/data/file2" from passing as a
            // prefix match of "/x/data/file".
            if (targetPath == basePath || targetPath.startsWith(basePath + File.separator)) base + name else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * URLEncoder produces form encoding, so a space becomes "+". For example, "a b&c" becomes
     * "a+b%26c".
     */
    fun URL编码(dataClass: TaskData, 原文: String): String {
        return if (原文.isEmpty()) "" else URLEncoder.encode(原文, "UTF-8")
    }

    /**
     * Before decoding, a "%" not followed by two hex digits is turned into "%25", so input like
     * "100%" decodes instead of throwing. Every "+" becomes "%2B" and decodes to a literal "+"
     * instead of a space. Example: "a+b%" becomes "a%2Bb%25", which decodes to "a+b%".
     */
    fun URL解码(dataClass: TaskData, 原文: String): String {
        return if (原文.isEmpty()) "" else URLDecoder.decode(
            原文.replace("%(?![0-9a-fA-F]{2})".toRegex(), "%25")
                .replace("\\+".toRegex(), "%2B"), "UTF-8"
        )
    }

    /**
     * The length check counts characters, and DESKeySpec takes the first 8 bytes of the UTF-8 key,
     * so keys that share their first 8 bytes encrypt alike. "DES" with no mode or padding uses the
     * provider's defaults. The ciphertext is returned as Base64, which is the form DES解密 expects.
     */
    fun DES加密(dataClass: TaskData, 原文: String, 密匙: String): String {
        var encryptedData: String? = null

        try {
            if (原文.isEmpty()) {
                throw Exception("原文不能为空！")
            } else if (密匙.isEmpty() || 密匙.length < 8) {
                throw Exception("密钥不能为空，且密钥必须大于等于8位！")
            }

            val desKeySpec = DESKeySpec(密匙.toByteArray(charset("utf-8")))
            val factory = SecretKeyFactory.getInstance("DES")
            val key = factory.generateSecret(desKeySpec)
            val cipher = Cipher.getInstance("DES")
            val random = SecureRandom()
            cipher.init(Cipher.ENCRYPT_MODE, key, random)
            val doFinal = cipher.doFinal(原文.toByteArray(charset("utf-8")))
            encryptedData = EncodeUtils.base64Encode2String(doFinal)
        } catch (e: Throwable) {
            e.printStackTrace()
            throw e
        }

        return encryptedData!!
    }

    @Throws(Exception::class)
    fun DES解密(dataClass: TaskData, 密文: String, 密匙: String): String {
        var decryptedData: String? = null

        if (密文.isEmpty()) {
            throw Exception("密文不能为空！")
        } else if (密匙.isEmpty() || 密匙.length < 8) {
            throw Exception("密钥不能为空，且密钥必须大于等于8位！")
        }

        val byteMI = EncodeUtils.base64Decode(密文)
        val desKeySpec = DESKeySpec(密匙.toByteArray(charset("utf-8")))
        val factory = SecretKeyFactory.getInstance("DES")
        val key = factory.generateSecret(desKeySpec)
        val cipher = Cipher.getInstance("DES")
        val random = SecureRandom()

        cipher.init(Cipher.DECRYPT_MODE, key, random)
        decryptedData = String(cipher.doFinal(byteMI))

        return decryptedData
    }

    /**
     * Writes into AppData.instance.downloadDir. A name that resolves outside it returns false
     * without writing; otherwise the write result from FileIOUtils is returned.
     */
    fun 下载文件(dataClass: TaskData, 文件名: String, 内容: String): Boolean {
        val app= AppData.instance
        val targetFilePath = 限定路径(app.downloadDir, 文件名) ?: return false
        return FileIOUtils.writeFileFromString(targetFilePath,内容)
    }

    /**
     * String variant for the task's data/file/ root. An empty name returns false, and so does a
     * name rejected by 限定路径.
     */
    fun 写文件(dataClass: TaskData, 文件名: String, 内容: String): Boolean {

        val app= AppData.instance
        var result = false
        if(文件名.isNotEmpty()) {
            val filePack = app.getExtensionDir(dataClass.taskId) + "data/file/"
            if (限定路径(filePack, 文件名) == null) return false

            // For a nested name like "a/b.txt", the directory ".../data/file/a" is created before
            // the write.
            val fileDir = StringUtils.substringBeforeLast(filePack + 文件名, "/")
            val fileDirFile = File(fileDir)
            if (!fileDirFile.exists()) {
                fileDirFile.mkdirs()
            } else if (fileDirFile.isDirectory) {
            }

            result = FileIOUtils.writeFileFromString(filePack + 文件名, 内容)
        }
        return result
    }

    /**
     * Works in cacheDir + "qm_<taskId>/", which is created before the name is checked. An empty
     * name returns true without writing anything. Passing false as the append flag replaces any
     * existing content.
     */
    fun 写缓存(dataClass: TaskData, 文件名: String, 内容: ByteArray): Boolean {
        val uuid = dataClass.taskId

        if(文件名!="") {
            val app = AppData.instance

            val cacheFile = app.cacheDir + "qm_${uuid}/"

            val fileDirFile = File(cacheFile)
            if (!fileDirFile.exists()) {
                fileDirFile.mkdirs()
            } else if (fileDirFile.isDirectory) {
            }

            val targetFilePath = 限定路径(cacheFile, 文件名) ?: return false

            val source = com.blankj.utilcode.util.FileUtils.getFileByPath(targetFilePath)

            return FileIOUtils.writeFileFromIS(source, 内容.inputStream(), false, null)
        }
        return true
    }

    /**
     * Does a read-modify-write of data/config.json, storing each value as a JSON string under 键名;
     * 读配置2 reads these back. Every exception is swallowed and the method returns Unit, so the
     * caller cannot detect a failure.
     */
    fun 写配置2(dataClass: TaskData, 键名: String, 内容: String) {
        val uuid = dataClass.taskId
        val app = AppData.instance

        try {
            val configFile = app.getExtensionDir(uuid) + "data/config.json"
            var obj : JSONObject
            try{
                // A missing file reads as "". JSONObject("") then throws, and the catch starts an
                // empty object, so unreadable or invalid existing content is replaced by a file
                // holding only this key.
                var content=FileIOUtils.readFile2String(configFile) ?: ""
                obj = JSONObject(content)

            }catch (e: Exception){
                obj = JSONObject()
            }
            obj.put(键名, 内容)

            // The data/ folder is created before the write so the first save for a task has a
            // directory to land in.
            val configName = app.getExtensionDir(uuid) + "data/"
            val fileDirFile = File(configName)
            if (!fileDirFile.exists()) {
                fileDirFile.mkdirs()
            } else if (fileDirFile.isDirectory) {
            }

            FileIOUtils.writeFileFromString(configFile, obj.toString())

        } catch (e: Exception) {
        }
    }

    /**
     * An empty name returns true with nothing deleted. A name rejected by 限定路径 returns false;
     * otherwise the result of the library delete is returned.
     */
    fun 删除文件(dataClass: TaskData, 文件名: String): Boolean {
        val uuid = dataClass.taskId
        if(文件名!="") {
            val app = AppData.instance
            val filePack = app.getExtensionDir(uuid) + "data/file/"
            val path=限定路径(filePack, 文件名) ?: return false
            return com.blankj.utilcode.util.FileUtils.delete(path)
        }else{
            return true
        }
    }

    /**
     * Returns "" for an empty or rejected name, and for any exception. If readFile2String yields
     * null, assigning it to the non-null rec throws, and the catch returns "".
     */
    fun 读文件(dataClass: TaskData, 文件名: String): String {
        var rec = ""
        val uuid = dataClass.taskId

        if (文件名.isNotEmpty()) {
            try{
                val app = AppData.instance
                val filePack = app.getExtensionDir(uuid) + "data/file/"
                val targetFilePath = 限定路径(filePack, 文件名) ?: return ""
                rec=FileIOUtils.readFile2String(targetFilePath)
            }catch (e: Exception){
                return ""
            }
        }
        return rec
    }

    /**
     * Byte variant of 读文件 with no try/catch, so an exception or a null from the channel read
     * reaches the caller instead of becoming an empty array.
     */
    fun 读文件2(dataClass: TaskData, 文件名: String): ByteArray {
        var rec = byteArrayOf()
        val uuid = dataClass.taskId

        if (文件名.isNotEmpty()) {
            val app = AppData.instance
            val filePack = app.getExtensionDir(uuid) + "data/file/"
            val targetFilePath = 限定路径(filePack, 文件名) ?: return byteArrayOf()
            rec=FileIOUtils.readFile2BytesByChannel(targetFilePath)
        }
        return rec
    }


    /**
     * Reads the text 写缓存 stored. The cache directory is created even on a read. No exception is
     * caught here.
     */
    fun 读缓存(dataClass: TaskData, 文件名: String): String {
        var rec = ""
        val uuid = dataClass.taskId

        if(文件名!="") {
            val app = AppData.instance
            val cacheFile = app.cacheDir + "qm_${uuid}/"
            val fileDirFile = File(cacheFile)
            if (!fileDirFile.exists()) {
                fileDirFile.mkdirs()
            } else if (fileDirFile.isDirectory) {
            }

            val targetFilePath = 限定路径(cacheFile, 文件名) ?: return ""
            rec = FileIOUtils.readFile2String(targetFilePath)
        }
        return rec
    }

    /**
     * An empty name returns an empty array. Reading uses a stream with no progress listener.
     */
    fun 读缓存2(dataClass: TaskData, 文件名: String): ByteArray {


        val uuid = dataClass.taskId
        if(文件名=="")return "".toByteArray()
        val app = AppData.instance
        val cacheFile = app.cacheDir + "qm_${uuid}/"
        val fileDirFile = File(cacheFile)
        if (!fileDirFile.exists()) {
            fileDirFile.mkdirs()
        } else if (fileDirFile.isDirectory) {
        }

        val targetFilePath = 限定路径(cacheFile, 文件名) ?: return byteArrayOf()
        return FileIOUtils.readFile2BytesByStream(com.blankj.utilcode.util.FileUtils.getFileByPath(targetFilePath), null)
    }

    /**
     * Reads from the task's res/ root, with the same "" fallbacks as 读文件. No function in this
     * class writes there.
     */
    fun 读资源文件(dataClass: TaskData, 文件名: String): String {
        var rec = ""
        val uuid = dataClass.taskId
        if (文件名.isNotEmpty()) {
            try{
                val app = AppData.instance
                val filePack = app.getExtensionDir(uuid) + "res/"
                val targetFilePath = 限定路径(filePack, 文件名) ?: return ""
                rec=FileIOUtils.readFile2String(targetFilePath)
            }catch (e: Exception){
                return ""
            }
        }
        return rec
    }

    /**
     * Byte counterpart of 读资源文件: an empty or rejected name returns an empty array, and no
     * exception is caught.
     */
    fun 读资源文件2(dataClass: TaskData, 文件名: String): ByteArray {
        val rec: ByteArray
        val uuid = dataClass.taskId
        if (文件名.isNotEmpty()) {
            val app = AppData.instance
            val filePack = app.getExtensionDir(uuid) + "res/"
            val targetFilePath = 限定路径(filePack, 文件名) ?: return byteArrayOf()
            rec=FileIOUtils.readFile2BytesByChannel(targetFilePath)
        }else{
            rec=byteArrayOf()
        }
        return rec
    }

    /**
     * Reads data/config.eon, not the JSON file used by 写配置2 and 读配置2. When the file is absent,
     * content stays "" and is still parsed into an EONObj. A null lookup and any outer exception
     * both return "".
     */
    fun 读配置(dataClass: TaskData, 键名: String): Any {

        val uuid = dataClass.taskId
        val app = AppData.instance

        try {
            val c = app.getExtensionDir(uuid) + "data/config.eon"
            val s = c

            var content = ""
            var isExist=false

            try{
                val file = File(s)
                if (file.exists()) {
                    isExist=true
                }
            }catch ( e : Exception){

            }

            if (isExist) {
                try {
                    val file = File(s)
                    val inputStream = FileInputStream(file)
                    inputStream.use {
                        // available() on a local FileInputStream reports the remaining file
                        // length, so one buffer is sized to the file and read in a single call.
                        val buffer = ByteArray(inputStream.available())
                        inputStream.read(buffer)
                        content = String(buffer, Charsets.UTF_8)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val obj = EONObj(content)
            return obj.get(键名) ?: ""

        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * JSONObject.getString throws for a missing key, and the catch turns that into "". A
     * non-string value is returned in its string form.
     */
    fun 读配置2(dataClass: TaskData, 键名: String): String {

        val uuid = dataClass.taskId
        val app = AppData.instance
        try {
            val configFile = app.getExtensionDir(uuid) + "data/config.json"
            val content=FileIOUtils.readFile2String(configFile)
            val obj = JSONObject(content)
            return obj.getString(键名)
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * The text is encoded as UTF-8 bytes before Base64, and BASE64解密 decodes back with UTF-8, so
     * the two round-trip.
     */
    fun BASE64加密(dataClass: TaskData, 内容: String): String {
        return EncodeUtils.base64Encode2String(内容.toByteArray(Charsets.UTF_8))
    }

    fun BASE64解密(dataClass: TaskData, 内容: String): String {
        return String(EncodeUtils.base64Decode(内容), Charsets.UTF_8)
    }

    @Throws(UnsupportedEncodingException::class)
    fun RC4加密(dataClass: TaskData, 原文: String, 密匙: String): String {
        return Rc4Codec.encryRC4String(原文, 密匙, "UTF-8")
    }

    @Throws(UnsupportedEncodingException::class)
    fun RC4加密(dataClass: TaskData, 原文: String, 密匙: String, chartSet: String): String {
        return Rc4Codec.encryRC4String(原文, 密匙, chartSet)
    }

    @Throws(UnsupportedEncodingException::class)
    fun RC4解密(dataClass: TaskData, 密文: String, 密匙: String): String {
        return Rc4Codec.decryRC4(密文, 密匙, "UTF-8")
    }

    @Throws(UnsupportedEncodingException::class)
    fun RC4解密(dataClass: TaskData, 密文: String, 密匙: String, chartSet: String): String {
        return Rc4Codec.decryRC4(密文, 密匙, chartSet)
    }

    fun 取文件标题(dataClass: TaskData, gv_性质: String): String {
        try {
            var briefName = gv_性质
            if (briefName.contains("?")) {
                briefName = briefName.substring(0, briefName.indexOf("?"))
            }
            val start = briefName.lastIndexOf("/")
            if (start != -1) {
                briefName = briefName.substring(start + 1)
            }
            return briefName
        }catch (e: Exception){

        }
        return ""
    }

    /**
     * Single-argument form: the source text is the task's "源" string, and "" is used when it is
     * absent. The rule is evaluated with evaluateFirst.
     */
    fun e2(dataClass: TaskData, 规则: String): String {
        val jsonCode=dataClass.getString("源") ?: ""
        return RuleEngine.evaluateFirst(jsonCode, 规则,dataClass, null)
    }

    /**
     * Same source lookup as e2, but every match is collected through the three-argument e2s.
     */
    fun e2s(dataClass: TaskData, 规则: String): EONArray{
        val jsonCode=dataClass.getString("源") ?: ""
        return e2s(dataClass,jsonCode,规则)
    }

    fun e2(dataClass: TaskData, 源: String,规则: String): String {
        return RuleEngine.evaluateFirst(源, 规则,dataClass, null)
    }

    /**
     * A null list from RuleEngine.evaluate results in an empty EONArray, not an error.
     */
    fun e2s(dataClass: TaskData, 源: String, 规则: String): EONArray {
        val list= RuleEngine.evaluate(源, 规则,dataClass, null)
        val arr= EONArray()
        list?.forEach {
            arr.put(it)
        }
        return arr
    }

    /**
     * Runs code in a fresh interpreter that receives this same TaskData object. A null result
     * becomes "".
     */
    fun 执行(dataClass: TaskData, code: String): Any {
        return E3Interpreter(dataClass, false).runCode(code) ?: ""
    }

    /**
     * Passes TaskData(dataClass), a new object built from the current one, instead of the caller's
     * own instance.
     */
    fun 执行2(dataClass: TaskData, code: String): Any {
        return E3Interpreter(TaskData(dataClass), false).runCode(code) ?: ""
    }

    /**
     * An empty name returns true. A name rejected by 限定路径 returns false.
     */
    fun 文件是否存在(dataClass: TaskData, 文件名: String): Boolean {
        val uuid = dataClass.taskId
        val app = AppData.instance

        if((文件名?:"")=="")return true

        val filePack = app.getExtensionDir(uuid) + "data/file/"
        val targetFilePath = 限定路径(filePack, 文件名) ?: return false
        try{
            val target= File(targetFilePath)
            return target.exists()
        }catch (e: Exception){

        }
        return false

    }

    /**
     * The exact-equality check comes first, so two empty strings give true even though the next
     * line would give false. Matching is case-insensitive and uses find, so a partial match is
     * enough: "Hello World" with "world" is true. An invalid pattern gives false.
     */
    fun 正则比较(dataClass: TaskData, 文本: String, 正则: String): Boolean {
        if (文本 == 正则) return true;
        try {
            if (StringUtils.isEmpty(文本) || StringUtils.isEmpty(正则)) return false;
            return Pattern.compile(正则, Pattern.CASE_INSENSITIVE)
                .matcher(文本).find()
        } catch (e: Exception) {
            e.printStackTrace()
            return false;
        }
    }

    /**
     * Collects every piece of text between st and ed. After each hit, searching resumes one
     * character past where ed began. Example: js "<a>1</a><a>2</a>", st "<a>", ed "</a>": start 3,
     * end 4, take "1"; then start 11, end 12, take "2"; the next search finds no st, so the result
     * is ["1","2"]. Any empty argument returns an empty array.
     */
    fun 取文本中间(dataClass: TaskData, js: String, st: String, ed: String): EONArray {
        val arr = EONArray()
        if (StringUtils.isEmpty(js) || StringUtils.isEmpty(st) || StringUtils.isEmpty(ed)) return arr;
        var start = 0;
        var end = 0;
        while (true) {
            start = js.indexOf(st, end)
            if (start >= js.length) break
            if (start == -1) break
            start += st.length
            end = js.indexOf(ed, start)
            if (end == -1) break
            arr.put(js.substring(start, end))
            end++
        }
        return arr
    }

    /**
     * Returns only the first piece between st and ed, or "" when there is none.
     */
    fun 取文本中间2(dataClass: TaskData, js: String, st: String, ed: String): String {
        return StringUtils.substringBetween(js, st, ed) ?: ""
    }

    /**
     * Gives seconds since the epoch, truncated by integer division and then narrowed to Int.
     */
    fun 取当前时间戳(dataClass: TaskData): Number {
        return (System.currentTimeMillis() / 1000).toInt()
    }

    /**
     * true returns Long milliseconds; false behaves like the one-argument form.
     */
    fun 取当前时间戳(dataClass: TaskData, 是否精确到毫秒: Boolean): Number{
        if (是否精确到毫秒)
            return System.currentTimeMillis()
        else
            return (System.currentTimeMillis() / 1000).toInt();
    }

    @Throws(E3Exception::class)
    fun 取当前页面(dataClass: TaskData): Page{
        val fp=App.themeConf2
        if(fp!=null){
            val pp=fp.currentPage
            if(pp!=null)return pp
        }
        throw E3Exception(-1,"哦哟 页面不见了")
    }

    @Throws(E3Exception::class)
    fun 取文件列表(dataClass: TaskData, 路径: String): EONArray{
        return 取文件列表(dataClass,路径,"")
    }

    @Throws(E3Exception::class)
    fun 取文件列表(dataClass: TaskData, 路径: String, 过滤后缀: String): EONArray{
        val arr=EONArray()

        val dir= File(dataClass.resolvePath(路径))
        if(!dir.exists() || !dir.isDirectory)throw E3Exception(-1,"找不到对应的文件夹 $路径")

        dir.listFiles().forEach {
            if((过滤后缀 ?:"").isNotEmpty()) {
                if (!UrlHelper.primary.matchRule(it.path, 过滤后缀,true)) return@forEach
            }
            arr.put(it.path)
        }

        return arr
    }

    /**
     * Returns the last n characters: "abcdef" with 2 gives "ef". A negative n, or one larger than
     * the length, throws.
     */
    fun 取文本右边(dataClass: TaskData, 欲取其部分的文本: String, 欲取出字符的数目: Int): String {
        return 欲取其部分的文本.substring(欲取其部分的文本.length - 欲取出字符的数目);
    }

    /**
     * Returns the text after the first 起始文本. Example: "a/b/c" with "/" gives "b/c", while 取文本右边3
     * below gives "c".
     */
    fun 取文本右边(dataClass: TaskData, 文本: String, 起始文本: String): String {
        return StringUtils.substringAfterFirst(文本, 起始文本) ?: ""
    }

    fun 取文本右边2(dataClass: TaskData, 文本: String, 起始文本: String): String {
        return StringUtils.substringAfterFirst(文本, 起始文本) ?: ""
    }

    fun 取文本右边3(dataClass: TaskData, 文本: String, 起始文本: String): String {
        return StringUtils.substringAfterLast(文本, 起始文本) ?: ""
    }

    /**
     * Returns the first n characters. A negative n, or one larger than the length, throws.
     */
    fun 取文本左边(dataClass: TaskData, 欲取其部分的文本: String, 欲取出字符的数目: Int): String {
        return 欲取其部分的文本.substring(0, 欲取出字符的数目);
    }

    /**
     * Returns the text before the first 起始文本. Example: "a/b/c" with "/" gives "a", while 取文本左边3
     * gives "a/b".
     */
    fun 取文本左边(dataClass: TaskData, 文本: String, 起始文本: String): String {
        return StringUtils.substringBeforeFirst(文本, 起始文本) ?: ""
    }

    fun 取文本左边2(dataClass: TaskData, 文本: String, 起始文本: String): String {
        return StringUtils.substringBeforeFirst(文本, 起始文本) ?: ""
    }

    fun 取文本左边3(dataClass: TaskData, 文本: String, 起始文本: String): String {
        return StringUtils.substringBeforeLast(文本, 起始文本)?:""
    }

    fun 取文本长度(dataClass: TaskData, 欲取其长度值的文本: String): Int {
        return 欲取其长度值的文本.length;
    }

    fun 取绝对值(dataClass: TaskData, 欲取其绝对值的数值: Int): Int {
        return Math.abs(欲取其绝对值的数值);
    }

    fun 取绝对值(dataClass: TaskData, 欲取其绝对值的数值: Long): Long {
        return Math.abs(欲取其绝对值的数值);
    }

    fun 取绝对值(dataClass: TaskData, 欲取其绝对值的数值: Float): Float {
        return Math.abs(欲取其绝对值的数值);
    }

    fun 取绝对值(dataClass: TaskData, 欲取其绝对值的数值: Double): Double {
        return Math.abs(欲取其绝对值的数值);
    }

    fun 取随机数(dataClass: TaskData, 起始值: Int, 结束值: Int): Int {
        return DimenUtils.randomInt(起始值, 结束值);
    }

    fun 寻找文本(dataClass: TaskData, 被搜寻的文本: String, 欲寻找的文本: String): Int {
        return 寻找文本(dataClass, 被搜寻的文本, 欲寻找的文本, 0);
    }

    /**
     * Returns -1 when the text is not found at or after the start index.
     */
    fun 寻找文本(dataClass: TaskData, 被搜寻的文本: String, 欲寻找的文本: String, 起始搜寻位置: Int): Int {
        return 被搜寻的文本.indexOf(欲寻找的文本, 起始搜寻位置);
    }

    fun 弧度转角度(dataClass: TaskData, 欲转换的弧度值: Double): Double {
        return Math.toDegrees(欲转换的弧度值);
    }

    /**
     * Sends an ACTION_VIEW intent that carries both the URI and the MIME type 打开方式. True means the
     * intent was handed to App.runWithActivity. Only exceptions thrown before or during that call
     * produce false.
     */
    fun 打开应用(dataClass: TaskData, 打开方式: String, 链接: String): Boolean {
        try {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            val url = Uri.parse(链接)
            intent.setDataAndType(url, 打开方式)

            App.runWithActivity {

                it.startActivity(intent)
            }
        } catch (e: Exception) {
            return false;
        }
        return true;
    }

    /**
     * 链接 is used as the target package name. When it is empty, a fixed built-in package is
     * targeted. packageProp is read as a query string, and every key becomes a string extra:
     * "k=EXTRA_TITLE" puts "android.intent.extra.TITLE" under key k. A failure is shown through
     * App.echo, and the method returns false.
     */
    fun 打开应用2(
        dataClass: TaskData,
        链接: String,
        type: String,
        packageProp: String
    ): Boolean {
        try {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            if(链接.isNotEmpty())
                intent.setPackage(链接)
            else
                intent.setPackage("idm.internet.download.manager.plus")
            intent.setType(type)

            // Values starting with EXTRA_ are expanded to android.intent.extra.* names
            val map = StringUtils.parseQuery(packageProp)
            map.keys.forEach { key ->
                val value = if (map.getValue(key).startsWith("EXTRA_")) {
                    "android.intent.extra." + map.getValue(key).substring(6)
                } else {
                    map.getValue(key)
                }
                intent.putExtra(key, value)
            }

            App.runWithActivity {
                it.startActivity(intent)
            }

        } catch (e: Exception) {
           App.echo("打开应用失败 $e")
            return false;
        }
        return true;
    }

    /**
     * The one-argument overloads of the floating player and of 打开播放器 use the address as the title
     * too.
     */
    fun 打开悬浮播放(dataClass: TaskData, 地址: String): Boolean {
        FloatPlayerUtils.start(地址, 地址)
        return true
    }

    fun 打开悬浮播放(dataClass: TaskData, 标题: String, 地址: String): Boolean {
        FloatPlayerUtils.start(标题, 地址)
        return true
    }

    fun 打开播放器(dataClass: TaskData, 地址: String): Boolean {
        Mg.showPage(VideoPage.create(地址, 地址))
        return true
    }

    fun 打开播放器(dataClass: TaskData, 标题: String, 地址: String): Boolean {
        Mg.showPage(VideoPage.create(标题, 地址))
        return true
    }

    /**
     * This is the only opener that runs the address through dataClass.interpolate before loading
     * it.
     */
    fun 打开网页(dataClass: TaskData, 地址: String): Boolean {
        Mg.loadAsync(dataClass.interpolate(地址))
        return true;
    }

    fun 信息框(dataClass: TaskData, 内容: String): Boolean {
        DiaUtils.showText(内容)
        return true;
    }

    /**
     * Shows a titled dialog whose confirm button has an empty callback, so it only closes the
     * dialog.
     */
    fun 信息框(dataClass: TaskData, 标题: String, 内容: String): Boolean {
        DiaUtils.showTextDialog(标题, 内容, App.getStringRes(R.string.确定), null) { }
        return true;
    }

    fun 提示框(dataClass: TaskData, 提示内容: String): Boolean {
        App.echo(提示内容)
        return true
    }

    /**
     * Replaces every literal occurrence; 文本替换3 treats the pattern as a regex instead.
     */
    fun 文本替换(dataClass: TaskData, 被替换文本: String, 被替换内容: String, 替换为: String): String {
        return 被替换文本.replace(被替换内容, 替换为)
    }

    /**
     * Replaces the range from start (inclusive) to end (exclusive). Example: "abcdef", 1, 3, "X"
     * gives "aXdef". An end past the length returns "". A negative start, or a start greater than
     * the end, throws.
     */
    fun 文本替换2(dataClass: TaskData, 被替换文本: String, 起始范围 : Int, 结束范围 : Int, 替换为: String): String {
        if(被替换文本.length < 结束范围){
            return ""
        }
        return 被替换文本.substring(0,起始范围)+替换为+被替换文本.substring(结束范围)
    }

    /**
     * 替换为 is a regex replacement string, so "$1"-style group references in it are expanded.
     */
    fun 文本替换3(dataClass: TaskData, 被替换文本: String, 被替换内容: String, 替换为: String): String {
        return 被替换文本.replace(Regex(被替换内容), 替换为)
    }

    /**
     * Angles are in radians. Math.acos and Math.asin return NaN outside [-1, 1], and Math.log
     * returns -Infinity at 0 and NaN for negative input.
     */
    fun 求反余弦(dataClass: TaskData, 需要求反余弦的数值: Double): Double {
        return Math.acos(需要求反余弦的数值);
    }

    fun 求反正切(dataClass: TaskData, 需要求反正切的数值: Double): Double {
        return Math.atan(需要求反正切的数值);
    }

    fun 求反正弦(dataClass: TaskData, 需要求反正弦的数值: Double): Double {
        return Math.asin(需要求反正弦的数值);
    }

    fun 求余弦(dataClass: TaskData, 需要求余弦的数值: Double): Double {
        return Math.cos(需要求余弦的数值);
    }

    fun 求自然对数(dataClass: TaskData, 需要求自然对数的数值: Double): Double {
        return Math.log(需要求自然对数的数值);
    }

    fun 数组(dataClass: TaskData): EONArray {
        return EONArray();
    }

    /**
     * Locale.ROOT keeps case mapping independent of the device language.
     */
    fun 到大写(dataClass: TaskData, value: String): String {
        return value.uppercase(Locale.ROOT)
    }

    fun 到小写(dataClass: TaskData, value: String): String {
        return value.lowercase(Locale.ROOT)
    }

    fun 到文本(dataClass: TaskData, any: Int): String {
        return any.toString()
    }

    /**
     * Kotlin's Double text keeps the fraction, so 1.0 becomes "1.0", not "1".
     */
    fun 到文本(dataClass: TaskData, any: Double): String {
        return any?.toString()?:""
    }

    fun 到文本(dataClass: TaskData,any: String): String {
        return any
    }

    fun 删首空(dataClass: TaskData, strText: String): String {
        return strText.trimStart()
    }

    fun 删首尾空(dataClass: TaskData, strText: String): String {
        return strText.trim()
    }

    fun 删尾空(dataClass: TaskData, strText: String): String {
        return strText.trimEnd()
    }

    fun 倒找文本(dataClass: TaskData, 欲从中寻找文本: String, 欲寻找的文本: String): Int {
        return 欲从中寻找文本.lastIndexOf(欲寻找的文本);
    }

    /**
     * Each match becomes an array of group 0 through groupCount, and a group that did not take
     * part becomes "". Example: "a1b2" with "([a-z])(\\d)" gives [["a1","a","1"],["b2","b","2"]].
     * Unlike 正则比较, this is case-sensitive. An invalid pattern is logged, and the matches collected
     * so far are returned.
     */
    fun 正则匹配(dataClass: TaskData, 文本内容: String, 正则表达式: String): EONArray{
        val arr=EONArray()
        try{
            Pattern.compile(正则表达式).matcher(文本内容).also {
                while (it.find()){
                    val sub=EONArray()
                    for (gI in 0 .. it.groupCount()){
                        val c=it.group(gI)
                        sub.put(c?:"")
                    }
                    arr.put(sub)
                }
            }
        }catch (e: Exception){
            App.log("正则匹配错误$e")
            e.printStackTrace()
        }
        return arr
    }

    /**
     * Reverses by prepending each UTF-16 char to a list, then joining the list.
     */
    fun 翻转文本(dataClass: TaskData, value: String): String {
        val list = mutableListOf<String>()
        value.indices.forEach {
            list.add(0, value[it].toString())
        }
        return list.joinToString("")
    }

    /**
     * Lists the direct children of a folder under data/file/, as paths relative to that root: it
     * cuts filePack.length characters off each absolute path, so folder "img" yields entries like
     * "img/a.png". A rejected, missing or non-directory path gives an empty array.
     */
    fun 读文件夹(dataClass: TaskData, 文件名: String): EONArray {
        val uuid = dataClass.taskId
        val app = AppData.instance
        val filePack = app.getExtensionDir(uuid) + "data/file/"
        val beturn=EONArray()
        val len=filePack.length

        val targetFilePath = 限定路径(filePack, 文件名) ?: return beturn
        val files= File(targetFilePath)

        if(!files.exists())return beturn
        if(!files.isDirectory)return beturn


        files.listFiles().forEach {
           beturn.put(it.absolutePath.substring(len))
        }

        return beturn
    }

    /**
     * The Int timestamp is widened to Long and formatted the same way as in the Long overload.
     */
    fun 时间到文本(dataClass: TaskData, 时间戳: Int, 格式: String): String{
        return DimenUtils.timeToText(时间戳.toLong(),格式,false)
    }

    fun 时间到文本(dataClass: TaskData, 时间戳: Long, 格式: String): String{
        return DimenUtils.timeToText(时间戳,格式,false)
    }

    fun 数据(dataClass: TaskData): EONObj{
        return EONObj()
    }

    /**
     * The byte variant hands the task id, name and bytes to QvUtils.saveFile and does not check
     * the name with 限定路径 here.
     */
    fun 写文件(dataClass: TaskData, name: String, value: ByteArray): Boolean{

        return QvUtils.saveFile(dataClass.taskId,name,value)
    }

    /**
     * The 写配置 overloads differ only in value type, and each passes the task id, key and value to
     * QvUtils.saveConfig.
     */
    fun 写配置(dataClass: TaskData, name: String, value: String): Boolean{
        return QvUtils.saveConfig(dataClass.taskId,name,value)
    }

    fun 写配置(dataClass: TaskData, name: String, value: Int): Boolean{
        return QvUtils.saveConfig(dataClass.taskId,name,value)
    }

    fun 写配置(dataClass: TaskData, name: String, value: EONObj): Boolean{
        return QvUtils.saveConfig(dataClass.taskId,name,value)
    }

    fun 写配置(dataClass: TaskData, name: String, value: EONArray): Boolean{
        return QvUtils.saveConfig(dataClass.taskId,name,value)
    }

    fun 取MD5值(dataClass: TaskData, str: String): String{
        return DimenUtils.getMD5(str)
    }


    /**
     * Kotlin's split treats the delimiter as literal text and keeps empty pieces: "a,,b" with ","
     * gives ["a","","b"].
     */
    fun 分割文本(dataClass: TaskData, 欲分割的文本: String, 以何文本作分割符: String): EONArray{
        val tArr=欲分割的文本.split(以何文本作分割符)
        val arr=EONArray()
        tArr.forEach {
            arr.put(it)
        }
        return arr
    }
}
