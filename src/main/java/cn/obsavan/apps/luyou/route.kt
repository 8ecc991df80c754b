/*
 * Installs user scripts given either as raw code or as an http(s) URL, storing each as a file plus
 * a WebScriptSql row. A script header without a name opens the script editor instead. A script
 * whose name and author match an installed one asks whether to replace it or keep both. URL input
 * is fetched on a background thread, and the fetched text then goes through the same install
 * steps.
 */
package cn.obsavan.apps.luyou

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.FileIOUtils
import org.litepal.LitePal

object route {
    /**
     * A true result means the URL was handled here: either a plugin claimed the load event, or it
     * is a greasyfork .js script, which is installed instead of loaded.
     */
    fun interceptScriptUrl(url:String):Boolean{
        if (PluginUtils.runEvent("开始加载",url)) return true
        if (url.startsWith("https://greasyfork.org/scripts/") && url.endsWith(".js")){
            try {
                installScript(url, null)
            } catch (e:Exception){DiaUtils.showText(e.toString())}
            return true
        }
        return false
    }

    fun installScript(scriptCode:String,installEndCallback:((Boolean)->Unit)?){
        if(!(scriptCode.startsWith("http://") || scriptCode.startsWith("https://"))){
            ExtendUtils.parseUserScriptHeader(scriptCode){code,ql->
                if(ql.name.isEmpty()){
                    // The callback receives true when the script went to the editor, and false
                    // after a finished install.
                    Mg.loadAsync("m:脚本编辑?script=${Mg.newTmpSign(scriptCode)}")
                    installEndCallback?.invoke(true)
                }else{
                    var sql = LitePal.where("name=? and author=?", ql.name, ql.author).findFirst(WebScriptSql::class.java)
                    if (sql != null) {
                        DiaUtils.showTextWithButtons("已经安装相同脚本，其中新版本号=${ql.version})，本地已安装的版本号=${sql.version}，是否替换安装？",
                            "替换安装", "无视重复"
                        ) { i ->
                            if (i == 0) {
                                // Taking the installed row's id and baseObjId makes save() update
                                // that LitePal row rather than insert a new one. Any other choice
                                // saves a second row.
                                ql.id = sql.id
                                ql.assignBaseObjId(sql.id.toInt())
                            }
                            // Local code has no source URL, so an empty updataUrl stays empty.
                            if (ql.updataUrl.isEmpty()) ql.updataUrl = ""
                            // The row is saved and the script refreshed only if the file write
                            // succeeds. Otherwise the callback is never invoked.
                            if (FileIOUtils.writeFileFromString(ql.filePath, code)) {
                                ql.save()
                                App.echo("安装脚本" + ql.name + " 成功")
                                PluginUtils.refreshWebScript(ql.id)
                                installEndCallback?.invoke(false)
                            }
                        }
                    }else{
                        if (FileIOUtils.writeFileFromString(ql.filePath, code)) {
                            if (ql.updataUrl.isEmpty()) ql.updataUrl = ""
                            ql.save()
                            App.echo("安装脚本" + ql.name + " 成功")
                            PluginUtils.refreshWebScript(ql.id)
                            installEndCallback?.invoke(false)
                        }
                    }
                }
            }
        }else{
            // On the main thread, the same call is re-run on a background thread, so the network
            // fetch never blocks the UI. Errors from that run are shown in a dialog.
            PageMg.showLoadingDialog()
            // 在主线程时转到后台线程重新执行
            if (DimenUtils.isMainThread()){
                App.runOnFixedThread {
                    try {
                        installScript(scriptCode,installEndCallback)
                    } catch (e:Exception){DiaUtils.showText(e.toString())}
                }
            }else {
                PageMg.showLoadingDialog(App.getStringRes(R.string.加载中))
                val html = NetUtils.fetchHtml(scriptCode)
                PageMg.closeLoadingDialog()
                // Text that is empty after removing all whitespace counts as a timeout. The
                // exception reaches the caller, which is the catch in the background wrapper or in
                // interceptScriptUrl.
                if (html == null || html.isEmpty() || html.replace(Regex("\\s"), "") == "") {
                    throw Exception(App.getStringRes(R.string.加载超时))
                }
                ExtendUtils.parseUserScriptHeader(html) { code, ql ->
                    if (ql.name.isEmpty()) {
                        Mg.loadAsync("m:脚本编辑?script=${Mg.newTmpSign(html)}")
                        installEndCallback?.invoke(true)
                    } else {
                        var sql = LitePal.where("name=? and author=?", ql.name, ql.author).findFirst(WebScriptSql::class.java)
                        if (sql != null) {
                            DiaUtils.showTextWithButtons("已经安装相同脚本，其中新版本号=${ql.version})，本地已安装的版本号=${sql.version}，是否替换安装？", "替换安装", "无视重复"
                            ) { i ->
                                if (i == 0) {
                                    ql.id = sql.id
                                    ql.assignBaseObjId(sql.id.toInt())
                                }
                                // A fetched script with no update URL of its own records the URL
                                // it was downloaded from.
                                if (ql.updataUrl.isEmpty()) ql.updataUrl = scriptCode
                                if (FileIOUtils.writeFileFromString(ql.filePath, code)) {
                                    ql.save()
                                    App.echo("安装脚本" + ql.name + " 成功")
                                    PluginUtils.refreshWebScript(ql.id)
                                    installEndCallback?.invoke(false)
                                }
                            }
                        } else {
                            if (FileIOUtils.writeFileFromString(ql.filePath, code)) {
                                if (ql.updataUrl.isEmpty()) ql.updataUrl = scriptCode
                                ql.save()
                                App.echo("安装脚本" + ql.name + " 成功")
                                PluginUtils.refreshWebScript(ql.id)
                                installEndCallback?.invoke(false)
                            }
                        }
                    }
                }
            }
        }
    }
}
