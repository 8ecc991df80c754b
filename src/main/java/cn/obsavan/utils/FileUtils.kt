package cn.obsavan.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.UriUtils
import net.lingala.zip4j.ZipFile
import java.io.File

/**
 * File helpers of the app's own: assets as text, plain text files, unzipping (with an optional
 * password) and opening files or links in other apps. Plain file and folder operations are
 * blankj's FileUtils.
 */
object FileUtils {

    /** The asset's text, or null when it cannot be read. */
    @JvmStatic
    fun readAsset(context: Context, path: String): String? = try {
        context.assets.open(path).use { it.readBytes().toString(Charsets.UTF_8) }
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun assetExists(context: Context, path: String): Boolean = try {
        context.assets.open(path).close()
        true
    } catch (e: Exception) {
        false
    }

    /** Copies an asset to a file of the cache folder and returns that file. */
    @JvmStatic
    fun getFile(context: Context, assetPath: String): File {
        val f = File(context.cacheDir, "asset_" + System.nanoTime() + "_" + File(assetPath).name)
        context.assets.open(assetPath).use { input -> f.outputStream().use { input.copyTo(it) } }
        return f
    }

    @JvmStatic
    fun readText(path: String): String? = FileIOUtils.readFile2String(path)

    @JvmStatic
    fun writeText(path: String, text: String): Boolean = FileIOUtils.writeFileFromString(path, text)

    @JvmStatic
    fun createDir(path: String): Boolean = com.blankj.utilcode.util.FileUtils.createOrExistsDir(path)

    /** Files ending in ".ext" directly inside dir. */
    @JvmStatic
    fun listFilesByExt(dir: String, ext: String): List<File> =
        File(dir).listFiles()?.filter { it.isFile && it.name.endsWith(".$ext") } ?: emptyList()

    /** Unpacks zip into dir, with password when it is not empty, and returns the files unpacked. */
    @JvmStatic
    fun unzip(zip: File, dir: File, password: String?): List<File> {
        val file = if (password.isNullOrEmpty()) ZipFile(zip) else ZipFile(zip, password.toCharArray())
        file.use {
            it.extractAll(dir.absolutePath)
            return it.fileHeaders.map { h -> File(dir, h.fileName) }
        }
    }

    /** Opens a file path or content/file uri in an app that can view its type. */
    @JvmStatic
    fun openFile(context: Context, path: String) {
        val uri = if (path.startsWith("content:")) Uri.parse(path)
            else UriUtils.file2Uri(File(if (path.startsWith("file:")) Uri.parse(path).path ?: path else path))
        val ext = MimeTypeMap.getFileExtensionFromUrl(path)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(Intent.createChooser(intent, null))
    }

    /** Hands a link to whichever app handles its scheme. */
    @JvmStatic
    fun openApp(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
