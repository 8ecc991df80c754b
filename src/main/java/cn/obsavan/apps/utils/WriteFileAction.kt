package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import com.blankj.utilcode.util.FileUtils
import java.io.File

/**
 * Copies source to a file named name, with the source's suffix, inside path, then shows the result text in a dialog.
 */
class WriteFileAction(private val source: File) : (String, String) -> Unit {
    override fun invoke(name: String, path: String) {

        // An empty name or path only shows a short message and returns without the dialog.
        val errmsg = if (StringUtils.isEmpty(name) || StringUtils.isEmpty(path)) {
            App.echo(App.getStringRes(R.string.值不可为空))
            return
        } else if (!source.exists()) {
            App.getStringRes(R.string.打包失败)
        } else {

            // The target keeps the source's suffix: name "a" (or "a.mkzs") and path "out" with a
            // .mkzs source give out/a.mkzs on a system that uses / as its separator.
            val target = File("$path${File.separator}${name.removeSuffix("." + source.extension)}.${source.extension}")

            File(path).apply {
                if (!exists()) {
                    mkdirs()
                } else if (isDirectory) {
                }
            }

            // The Boolean result of j_2.p alone picks the success or failure text.
            if (FileUtils.copy(source, target)) {
                App.getStringRes(R.string.已打包到文件) + " $target"
            } else {
                App.getStringRes(R.string.写出文件失败)
            }
        }

        DiaUtils.showText(errmsg)
    }
}
