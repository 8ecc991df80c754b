/*
 * Gives implementers a file inside an extension storage folder, plus shared helpers for picking
 * resources relative to that file. FileData works out the file's full path, its parent folder and
 * the storage root once, when it is built. The path helpers compare chosen paths against those
 * values to strip a prefix. The pickers open a chooser rooted at the storage root, and
 * chooseSource routes the user's chosen source to a matching dialog; all of them hand the final
 * string to a callback.
 */
package cn.obsavan.apps.extend.kr

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils

interface KR {

    /**
     * A tpath that already contains the root is kept as it is; any other tpath has the root put in
     * front of it, so 'a/b.js' becomes root + 'a/b.js'.
     */
    class FileData internal constructor(val storageId: Long, tpath: String) {
        var path: String = ""
        var dir: String = ""
        var root: String = AppData.getExtensionDir(storageId)

        init {
            path = if(tpath.contains(root)) {
                tpath
            } else {
                root + tpath
            }
            // parent folder of the file, falling back to the storage root
            dir = StringUtils.substringBeforeLast(path, "/") ?: root
            // The trailing slash lets toRelativePath cut dir off as a whole prefix, leaving a name
            // with no leading slash.
            if(!dir.endsWith("/")) dir += '/'
        }
    }

    val fileData: FileData

    fun getCurrentPath(): String
    fun refresh()

    fun toAbsolutePath(str: String): String {
        return ExtUtils.resolvePath(str, fileData.path)
    }

    fun toRelativePath(filePath: String): String {
        // The parent folder is tried before the root, so a file beside the current one comes back
        // as just its name; a path matching neither is returned unchanged.
        return if(filePath.contains(fileData.dir)) {
            filePath.substring(fileData.dir.length)
        } else if(filePath.contains(fileData.root)) {
            filePath.substring(fileData.root.length)
        } else filePath
    }

    fun pickFile(x: Float, y: Float, callback:(String)->Unit)

    fun pickFileWithExt(x: Float, y: Float, ext: String, relativePath: Boolean, callback:(String)->Unit) {
        Widget.showFileChooser(fileData.root, { path ->
            val result = if(relativePath) toRelativePath(path)
            else path.substring(fileData.root.length)
            callback.invoke(result)
        }, x, y, ext)
    }

    fun pickFileDefault(x: Float, y: Float, callback:(String)->Unit) {
        Widget.showFileChooser(fileData.root, { path ->
            val result = toRelativePath(path)
             callback.invoke(result)
        }, x, y, "")
    }

    fun chooseSource(x: Float, y: Float, network: Boolean, defaultValue: String, callback:(String)->Unit) {
        var ls = arrayListOf(App.getStringRes(R.string.选择文件), App.getStringRes(R.string.应用图库), App.getStringRes(R.string.文字图标), "BASE64", "不设定")
        if(network) {
            // The when below matches on label text, not index, so inserting at index 2 does not
            // misroute the other choices.
            ls.add(2, App.getStringRes(R.string.网络文件))
        }
        DiaUtils.showRadioStringList(x, y, ls, { it ->
            when(ls[it]) {
                App.getStringRes(R.string.选择文件) -> {
                    pickFile(x, y, { callback.invoke(toRelativePath(it)) })
                }

                App.getStringRes(R.string.网络文件) -> {
                    DiaUtils.showInputText(App.getStringRes(R.string.网络文件), App.getStringRes(R.string.地址), defaultValue, { callback.invoke(it) })
                }

                App.getStringRes(R.string.文字图标) -> {
                    // Text after the last '#' counts as the colour: 'A#ff0000' is kept, 'Hello'
                    // becomes 'H' plus DimenUtils.randomColor(), and an empty value stays empty.
                    val colorPart = StringUtils.substringAfterLast(defaultValue, "#") ?: ""
                    // without a six-digit colour, keep only the first character and add a colour suffix
                    val text = if(colorPart.length == 6) {
                        defaultValue
                    } else {
                        var tc = defaultValue
                        if(defaultValue.isNotEmpty()) {
                            tc = defaultValue.substring(0, 1) + DimenUtils.randomColor()
                        }
                        tc
                    }

                    Widget.editTextIcon(text, { callback.invoke(it) })
                }

                App.getStringRes(R.string.应用图库) -> {
                    Widget.pickGalleryIcon( { callback.invoke(it) }, x, y)
                }

                "BASE64" -> {
                    DiaUtils.showInputText("BASE64", "BASE64", defaultValue, {  callback.invoke(it) })
                }

                else -> {
                    // The last option, and any label not matched above, clears the value by
                    // passing an empty string.
                    callback.invoke("")
                }
            }
        })
    }
}
