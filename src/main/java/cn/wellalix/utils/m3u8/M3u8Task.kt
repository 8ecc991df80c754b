/*
 * Downloads an HLS stream as numbered segment files, then hands them to DownloadCompleteAction for
 * merging. The constructor loads or creates the persisted record for the URL. startDownloads loads
 * the playlist first if tsList is empty, then queues one TsDownloadTask per pending segment. Each
 * downloadSegment call fetches its segment, decrypts it if keyed and stores it. It then posts 8
 * (done) or 16 (error) to the handler, whose callback tracks progress and retries.
 */
package cn.wellalix.utils.m3u8

import android.os.Handler
import android.os.Message
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.item.NetItem
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.M3U8Sql
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.substringAfterFirst
import cn.obsavan.toolutils.substringBeforeFirst
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UrlHelper
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import okhttp3.Response
import org.litepal.LitePal
import app.task.AndroidDetector
import app.task.Callback
import app.task.ContextExecutor
import app.task.DirectExecutor
import app.task.MainThreadExecutor
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class M3u8Task(
    taskId: Long,
    url: String,
    fileName: String,
    fileDir: String,
    private var headers: Headers?
) {
    /**
     * Task status: downloadSegment works only while it is 1. It is 5 when paused, whether by
     * fail() or by too many retries, and 16 after a playlist or segment error.
     */
    var state = 0
    lateinit var item: M3U8Sql
    var tsList = arrayListOf<M3u8Segment>()
    /**
     * Number of pool jobs now running, updated by the pool callback below.
     */
    private var activeCount = 0
    lateinit var threadPool: ContextExecutor
    private val handler: Handler

    private var keyUri: String? = null
    private var iv = ""
    var listener: M3u8Listener? = null
    /**
     * Set when startDownloads is called while paused jobs still run; setActiveCount restarts once
     * the count falls to 0.
     */
    private var waitingStart = false

    init {
        threadPool = ContextExecutor(
            1,
            Math.max(1, 30),
            Math.min(10, Math.max(1, 5)),
            "FIXED",
            object : Callback {
                override fun onStart(tid: String?) {
                    setActiveCount(activeCount + 1)
                }

                override fun onError(tid: String?, e: Throwable?) {
                    setActiveCount(activeCount - 1)
                }

                override fun onFinish(tid: String?) {
                    setActiveCount(activeCount - 1)
                }
            },
            if (AndroidDetector.isAndroid)
                MainThreadExecutor.instance
            else
                DirectExecutor.instance,
            null,
            null
        )
        // A Handler built with only a callback binds to the constructing thread's Looper, so
        // results from pool threads are handled there in order.
        handler = Handler(DownloadHandlerCallback(this))

        item = M3U8Sql()
        // A record already stored for this URL is reused, and its fields are overwritten with this
        // call's values.
        val d = LitePal.where("url=?", url)
                .findFirst(M3U8Sql::class.java)
        if (d != null) {
            item = d
        }
        item.fileName = fileName
        item.fileDir = fileDir
        // Keyed by the URL's MD5, so downloading the same URL again finds earlier t{n}.ts files,
        // which downloadSegment skips.
        item.tmpPath = AppData.cacheDir + "m3u8/" + DimenUtils.getMD5(url) + "/"
        File(item.tmpPath).also {
            if (it.exists().not()) {
                it.mkdirs()
            }
        }

        item.taskId = taskId
        item.url = url
        item.headers = if (headers == null) {
            ""
        } else GsonUtils.toJson(this.headers)

        item.save()
    }

    /**
     * Returns null when key is empty. The key string holds the key file's bytes one char each
     * (ISO-8859-1), so they are used as fetched.
     */
    fun decryptAes(data: ByteArray?, key: String, iv: String): ByteArray? {
        if (key.isEmpty()) return null
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        val keySpec = SecretKeySpec(key.toByteArray(Charsets.ISO_8859_1), "AES")
        // A 0x-prefixed IV is read as hex, with a zero added in front of an odd digit count:
        // "0xABC" becomes "0ABC", giving bytes 0x0A and 0xBC. Any other string is used as its
        // UTF-8 bytes.
        val ivData = if (iv.startsWith("0x")) {
            // 十六进制的 IV 转为字节
            var hex = iv.substring(2)
            if (hex.length % 2 == 1) {
                hex = "0$hex"
            }
            val bytes = ByteArray(hex.length / 2)
            var i = 0
            while (i < hex.length) {
                bytes[i / 2] = ((Character.digit(hex[i], 16) shl 4) + Character.digit(hex[i + 1], 16)).toByte()
                i += 2
            }
            bytes
        } else {
            iv.toByteArray()
        }
        // CBC needs a 16-byte IV, so any other length, including the empty IV when the playlist
        // gave none, is replaced by a new 16-byte array.
        val ivData2 = if (ivData.size != 16) {
            ByteArray(16)
        } else {
            ivData
        }
        cipher.init(Cipher.DECRYPT_MODE, keySpec, IvParameterSpec(ivData2))
        return cipher.doFinal(data)
    }

    /**
     * Fetches a playlist and fills tsList from it. A successful parse calls startDownloads unless
     * the task was paused meanwhile.
     */
    private fun loadPlaylist(url: String, headers: Headers?) {
        val req = NetItem()
        req.mode = 1
        req.url = url
        // Without caller headers, a browser-like default set is sent, with Host taken from the
        // playlist URL.
        req.heads = headers ?: hashMapOf(
            "User-Agent" to AppData.webviewDefaultUa,
            "Host" to (UrlHelper.getHost(url) ?: ""),
            "Connection" to "keep-alive",
            "Accept-Encoding" to "gzip, deflate, br",
            "Accept-Language" to "zh-CN,zh;q=0.9,en;q=0.8,en-GB;q=0.7,en-US;q=0.6"
        ).toHeaders()
        NetUtils.OkHttp(NetUtils.toRequestData(req), object : NetCallback {
            override fun onFailure(errmsg: String) {
                state = 16
                listener?.onLine(this@M3u8Task, App.getStringRes(R.string.失败) + "： " + errmsg)
            }

            override fun onResponse(code: String, size: Long, respHeaders: Headers?) {
                val baseUrl = url
                // Line-reader state: at 0 tags are scanned, at 1 the next line is a variant
                // playlist URL, and at 2 it is a segment URI.
                var hasTag = 0
                L@ for (line in code.split("\n")) {
                    val row = line.trim()
                    when (hasTag) {
                        0 -> {
                            // 判断是否为主列表
                            if (row.startsWith("#EXT-X-STREAM-INF:", ignoreCase = true)) {
                                hasTag = 1
                            } else if (row.startsWith("#EXTINF:", ignoreCase = true)) {
                                val after = row.substringAfterFirst(":")
                                val duration = after.substringBeforeFirst(",")
                                    ?: after
                                duration?.toDouble()
                                hasTag = 2
                            } else if (row.startsWith("#EXT-X-KEY:", ignoreCase = true)) {
                                // Each key tag replaces the one before for the segments after it.
                                keyUri = null
                                iv = ""
                                val s = row.substringAfterFirst(":")!!
                                s.split(",").forEach {
                                    if (it.contains("METHOD", ignoreCase = true)) {
                                        val method = it.substringAfterFirst("=") ?: ""
                                        // Returns from onResponse at once with state 16, so no
                                        // download starts.
                                        if (method.contains("AES", ignoreCase = true).not() && method.contains("NONE", ignoreCase = true).not()) {
                                            state = 16
                                            listener?.onLine(this@M3u8Task, "未知的加密方式")
                                            return
                                        }
                                    } else if (it.contains("URI", ignoreCase = true)) {
                                        var url = it.substringAfterFirst("=") ?: ""
                                        // Quotes are stripped by dropping the first and last
                                        // characters, so "key.bin" becomes key.bin, which is then
                                        // resolved against the playlist URL.
                                        if (url.startsWith("\"") || url.startsWith("'")) {
                                            url = url.substring(1, url.length - 1)
                                        }
                                        url = UrlHelper.resolveUrl(url, baseUrl)
                                        // keyUri holds the fetched key bytes, not the URI.
                                        // decryptAes uses them directly as the key.
                                        keyUri = try {
                                            val keyRequest = Request.Builder().url(url)
                                            headers?.let { keyRequest.headers(it) }
                                            NetUtils.getClient().newCall(keyRequest.build()).execute().body!!.bytes().toString(Charsets.ISO_8859_1)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            null
                                        }
                                    } else if (it.contains("IV", ignoreCase = true)) {
                                        // Tested after URI, so a URI value that happens to contain
                                        // "iv" is still taken as the key location.
                                        val s = it.substringAfterFirst("=")
                                        iv = s ?: ""
                                    }
                                }
                            } else if (row.startsWith("#EXT-X-ENDLIST")
                                || (row.startsWith(
                                    "#EXT-X-DISCONTINUITY",
                                    ignoreCase = true
                                ) && tsList.size > 0)
                            ) {
                                // Parsing stops at the end-list tag, or at a discontinuity once a
                                // segment exists, so only the first run of segments is kept.
                                hasTag = 0
                                break@L
                            }
                        }
                        1 -> {
                            // Only the first variant of a master playlist is followed; the
                            // recursive call fills tsList and starts downloads itself.
                            var url = row
                            url = UrlHelper.resolveUrl(url, baseUrl)
                            loadPlaylist(url, headers)
                            // 当解析到下一级的m3u8了则停止当前的解析
                            return
                        }
                        2 -> {
                            val item = M3u8Segment()
                            item.uri = UrlHelper.resolveUrl(row, baseUrl)
                            // Each segment keeps the key and IV in effect when its URI line is
                            // reached.
                            item.key = keyUri
                            item.iv = iv
                            tsList.add(item)
                            hasTag = 0
                        }
                    }
                }
                if (tsList.size > 0) {
                    // 已暂停则不开始下载
                    if (5 != state) {
                        startDownloads()
                    }
                } else {
                    listener?.onLine(this@M3u8Task, "读取视频流失败")
                }
            }
        })
    }

    fun startDownloads() {
        // 暂停后仍有线程在运行，等其全部结束后再开始
        if (5 == state && activeCount != 0) {
            // setActiveCount calls startDownloads again once the running jobs drain to 0.
            waitingStart = true
            return
        }
        waitingStart = false
        state = 1
        if (tsList.size == 0) {
            // With no segments yet, the playlist is loaded first, and a successful parse calls
            // back here with a filled list.
            loadPlaylist(item.url, headers)
            return
        }
        item.curPos = 0
        item.totalSize = tsList.size
        var index = 0
        for (segment in this.tsList) {
            // Segments whose startIndex is 1 (in progress) or 8 (done) are not queued again.
            // Indexes stay 1-based to match the t{n} file names.
            index++
            // 跳过已完成或正在下载的分段
            if (segment.startIndex == 8 || segment.startIndex == 1) {
                continue
            }
            threadPool.execute(TsDownloadTask(this, index, segment))
        }
    }

    fun downloadSegment(index: Int, item: M3u8Segment) {
        // Jobs still queued when the task stops return without marking their segment.
        if (state != 1) return
        item.startIndex = 1

        val uri = item.uri
        val name = this.item.tmpPath + "t$index"
        val decryptedFile = File("${name}.tmp")
        val tsFile = File("${name}.ts")

        // A .ts file left from an earlier run counts as done, with no request made.
        if (tsFile.exists()) {
            val msg = Message()
            msg.what = 8
            msg.arg1 = index
            handler.sendMessage(msg)
            return
        }
        var res: Response? = null
        try {
            val requestBuilder = Request.Builder()
            requestBuilder.url(uri)
            headers?.let {
                requestBuilder.headers(it)
            }
            res = NetUtils.getClient().newCall(requestBuilder.build()).execute()
            // If the task stopped while the request was in flight, startIndex returns to 0 so that
            // a later startDownloads queues the segment again.
            if (state != 1) {
                res.close()
                item.startIndex = 0
                return
            }
            var ok = false
            val stream = res.body!!.byteStream()
            // 有密钥的使用密钥写入
            val bytes: ByteArray? = item.key?.let { key ->
                val byteArrayOutputStream = ByteArrayOutputStream(
                    Math.max(
                        DEFAULT_BUFFER_SIZE,
                        stream.available()
                    )
                )
                // Encrypted bodies are read fully into memory because decryptAes decrypts the
                // whole segment in one doFinal call.
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var n: Int
                while (stream.read(buffer).also { n = it } >= 0) {
                    byteArrayOutputStream.write(buffer, 0, n)
                }
                return@let byteArrayOutputStream.toByteArray()
            }
            if (bytes != null) {
                decryptAes(bytes, item.key!!, item.iv)?.let {
                    ok = FileIOUtils.writeFileFromIS(decryptedFile, ByteArrayInputStream(it), false, null)
                }
            } else {
                ok = FileIOUtils.writeFileFromIS(decryptedFile, stream)
            }
            stream.close()
            res.body?.close()
            res.close()
            // Data is written to a .tmp file and renamed to .ts only after a full write, so the
            // check above and the merge never see a partial segment. A failed write, a failed
            // rename or an empty key posts 16.
            if (ok && decryptedFile.renameTo(tsFile)) {
                val msg = Message()
                msg.what = 8
                msg.arg1 = index
                handler.sendMessage(msg)
            } else {
                val msg = Message()
                msg.what = 16
                msg.arg1 = index
                handler.sendMessage(msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            res?.close()
            // Any exception marks the whole task failed before the segment error is reported.
            state = 16
            val msg = Message()
            msg.what = 16
            msg.arg1 = index
            handler.sendMessage(msg)
        }
    }

    /**
     * Called from the pool's start, error and finish callbacks. Reaching 0 with a deferred start
     * pending triggers startDownloads.
     */
    fun setActiveCount(count: Int) {
        this.activeCount = count
        if (this.waitingStart && count == 0) {
            startDownloads()
        }
    }

    /**
     * State 5 makes queued and in-flight segment jobs stop at their next check, and clearing
     * waitingStart cancels a deferred restart.
     */
    fun fail() {
        this.waitingStart = false
        item.state = 5
        state = 5
    }
}
