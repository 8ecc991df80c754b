/*
 * LitePal row holding a web script's metadata, whose script file lives at AppData.webScriptDir
 * plus sign plus ".js"; filePath and getFilePath both resolve that path.
 */
package cn.obsavan.apps.sql

import cn.obsavan.apps.data.AppData
import cn.obsavan.utils.DimenUtils
import org.litepal.crud.LitePalSupport
import java.io.File

class WebScriptSql : LitePalSupport() {
    var id:Long=0
    var enable=1
    var name=""
    var uptime=0L
    var match=""
    var runat=""
    var require=""
    var resource=""
    var yyapi=""
    var connect=""
    var antifeature=""
    var version=""
    var author=""
    var description=""
    var sign=""
    var updataUrl=""

    val filePath: String @JvmName("filePath") get() = getFilePath()

    fun getFilePath():String{
        // An empty sign is filled on first access from an MD5 of the name.
        if(sign==""){
            sign= DimenUtils.getMD5(name)
            // pick another sign while a script file with this one already exists
            while(File("${AppData.webScriptDir}$sign.js").exists()){
                sign = DimenUtils.getMD5(name+DimenUtils.randomInt(1,100))
            }
            // Saving keeps the generated sign, so later calls return the same path.
            save()
        }
        return "${AppData.webScriptDir}$sign.js"
    }
}
