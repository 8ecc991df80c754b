/*
 * Registers a local rule file chosen in the file picker. It takes the file name from the path,
 * saves a new AdSql row marked as updating, shows it in the list, then installs the file's text on
 * a background thread.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.AdSql
import com.blankj.utilcode.util.FileIOUtils

class FileNameCallback(val page:AdFilterPage): (String) -> Unit {
    override fun invoke(path: String) {
        var name: String? =null

        try {
            // Drops everything from the first "?" and keeps the part after the last "/"; for
            // example "/sdcard/rules/easy.txt?v=2" becomes "easy.txt".
            name = if (path.contains("?")) {
                path.substring(0, path.indexOf("?"))
            } else {
                path
            }
            val index = name.lastIndexOf("/")
            if (index != -1) {
                name = name.substring(index + 1)
            }
        } catch (e: Exception) {
            name = null
        }
        if (name == null) {
            // fallback name: "rule - " plus hours:minutes:seconds since the epoch, each part two digits
            val seconds = System.currentTimeMillis() / 1000
            val hours = seconds / 3600
            val clock = (if (hours == 0L) "" else "$hours:") + "${seconds / 60 % 60}:${seconds % 60}"
            val parts = clock.split(":").toTypedArray()
            var time = ""
            for (i in parts.indices) {
                var part = parts[i]
                if (part.length == 1) {
                    part = "0$part"
                }
                time += part
                if (i < parts.size - 1) {
                    time += ":"
                }
            }
            name = "rule - " + time + ".txt"
        }
        // An unreadable file gives an empty string instead of null, so the install step still
        // runs.
        val code = FileIOUtils.readFile2String(path) ?: ""
        val q = AdSql()
        q.upurl = ""
        q.name = name
        q.uptime = System.currentTimeMillis()
        // Size -1 makes InitRulesTask show the row as updating until InstallFileTask finishes.
        q.size=-1
        q.save()
        // Reloading before the install starts makes the new row visible at once.
        page.loadRules()
        App.runOnFixedThread(InstallFileTask(q,code,page))
    }
}
