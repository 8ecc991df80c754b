/*
 * Moves a backups.zip archive to and from a WebDAV server, using a server URL, credentials and
 * remote folder loaded from preferences into mutable fields. reBackups downloads the archive with
 * OkHttp on a worker thread, writes it to a temp file and passes its path to
 * BackupsUtils.ininBackups. upBackups builds an archive, creates the remote folder if it is
 * missing and uploads it. Both report through the listener, which gets null on success and an
 * error message otherwise.
 */
package cn.obsavan.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.BackupsUtils
import com.blankj.utilcode.util.FileIOUtils
import com.thegrizzlylabs.sardineandroid.impl.SardineException
import java.io.File
import java.net.HttpURLConnection.HTTP_NOT_FOUND
import java.util.Collections
import net.brimeza.BasicAuthenticator
import davclient.SardineClient
import davhandler.EmptyResponseHandler
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object WebDAVUtils {

    /**
     * The URL, folder and file name are joined by plain concatenation, so the URL and folder are
     * expected to end with a slash, as both defaults do; the fields are read on every call, so a
     * new value applies to the next backup or restore.
     */
    @JvmField
    var webdavUrl = SetupPrefs.getString2("webdav_url", "https://dav.jianguoyun.com/dav/")
    @JvmField
    var webdavUserName = SetupPrefs.getString2("webdav_user_name", "")
    @JvmField
    var webdavUserPass = SetupPrefs.getString2("webdav_user_pass", "")
    @JvmField
    var webdavBackPath = SetupPrefs.getString2("WebdavBackPath", "土狗浏览器/")

    fun reBackups(listener: (String?) -> Unit) {

        // The request below blocks, so a call from the main thread re-runs the whole method on
        // App's fixed thread and returns at once.
        if (DimenUtils.isMainThread()) {
            App.runOnFixedThread { reBackups(listener) }
            return
        }
        // The response is held outside the try block so that the finally block closes it on every
        // return path.
        var cl: Response? = null
        try {
            val client = OkHttpClient().newBuilder().authenticator(
                BasicAuthenticator(webdavUserName, webdavUserPass)
            ).build()

            var url: String = webdavUrl + webdavBackPath
            url = "${url}backups.zip"
            val headers: Map<String, String> = Collections.emptyMap()
            val requestHeaders = headers.toHeaders()
            val request= Request.Builder().url("$url").method("GET", null).headers(requestHeaders).build()

            cl = client.newCall(request).execute()
            if (!cl.isSuccessful) {
                // A non-success status becomes a SardineException that the outer catch turns into
                // the listener's error text.
                throw SardineException("Error contacting " + cl.request.url, cl.code, cl.message)
            }
            val stream = cl.body!!.byteStream()
            var error = ""

            if (stream != null) {
                try {
                    // The temp name is the MD5 of "d" plus the current time in milliseconds, so
                    // repeated downloads get different files.
                    var path = AppData.tmpDir + DimenUtils.getMD5(
                        "d" + System.currentTimeMillis()
                    ) + ".mbak"

                    val file = File(path)
                    val parentFile = File(file.parent)
                    if (!parentFile.exists()) {
                        parentFile.mkdirs()
                    } else {
                        parentFile.isDirectory
                    }
                    if (!file.exists() && !file.createNewFile()) {
                        listener.invoke("失败")
                        return
                    }

                    FileIOUtils.writeFileFromIS(file, stream)
                    try {
                        // On success the listener gets null; if this call throws, its text is kept
                        // and reported at the end instead.
                        BackupsUtils.ininBackups(path)
                        listener.invoke(null)
                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                        error = e.toString()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    listener.invoke("下载文件失败")
                    return
                }

            } else {
                var request2= Request.Builder().url(webdavUrl).header("Depth", 0 .toString()).method("PROPFIND", null).build()
                var exist = false
                val call = client.newCall(request2).execute()
                if (call.isSuccessful || call.code != HTTP_NOT_FOUND) {
                    if (!call.isSuccessful) {
                        throw SardineException("Error contacting " + call.request.url, call.code, call.message)
                    }
                    exist= true
                }
                error = if (!exist) "链接 Webdav 失败" else "云端无数据"
            }

            listener.invoke(error)

        } catch (e2: Exception) {
            e2.printStackTrace()
            listener.invoke(e2.toString())
        } finally {
            cl?.close()
        }
    }

    fun upBackups(listener: (String?) -> Unit) {
        // Unlike reBackups, this always moves to the fixed thread, even when it is called from a
        // worker thread.
        App.runOnFixedThread {
            try {
                val path = BackupsUtils.buildBackupArchive()
                if(path==null){
                    listener.invoke("生成备份文件失败xx")
                    return@runOnFixedThread
                }
                //确保远程存在目录
                val url = webdavUrl + webdavBackPath
                val sardine = SardineClient()
                sardine.setCredentials(webdavUserName, webdavUserPass)
                // MKCOL creates only the last folder level, so the second exists check reports a
                // failure when the folder is still missing.
                if (!sardine.exists(url)) {
                    val request: Request = Request.Builder().url(url).method("MKCOL", null).build()
                    sardine.execute(request, EmptyResponseHandler())
                }
                if (!sardine.exists(url))
                {
                    listener.invoke("无法连接云端，请检测数据填入数据是否可用。")
                    return@runOnFixedThread
                }
                //region 上传文件
                sardine.put("$url"+"backups.zip", File(path), "")
                //endregion
                listener.invoke(null)

            } catch (e2: Exception) {
                e2.printStackTrace()
                listener.invoke(e2.toString())
            }
        }

    }

}
