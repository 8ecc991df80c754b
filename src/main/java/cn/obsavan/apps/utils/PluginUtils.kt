/*
 * Starts and stops extension plugins and keeps the in-memory list of enabled web scripts. Each
 * plugin's main.eon names a background script under its 插件 section. runPlugin runs that script in
 * an E3 interpreter and keeps the resulting task in plugins. reloadPlugin and reloadAll shut those
 * tasks down through onPageKill before starting them again, and runEvent sends named events to
 * handlers registered on them. The web-script list is rebuilt from the database on the App.post
 * queue when loading or when the enabled flag changes, while refreshWebScript updates a single
 * entry.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.conf.WebScriptConfig
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.app.E3Exception
import cn.obsavan.apps.extend.e3.app.E3Interpreter
import cn.obsavan.apps.extend.e3.app.ERunManager
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.page.web.script.WebScriptItem
import cn.obsavan.jusou.R
import com.blankj.utilcode.util.FileIOUtils
import eon.value.BoolValue
import java.util.concurrent.CopyOnWriteArrayList
import org.litepal.LitePal

object PluginUtils {

    /**
     * Holds the task of each plugin whose background script ran without throwing; reloadPlugin
     * matches entries to database rows by taskId.
     */
    @JvmField
    val plugins = ArrayList<TaskData>()

    @JvmStatic
    fun runPlugin(l: Long) {
        val dirp = AppData.getExtensionDir(l)
        val code = FileIOUtils.readFile2String(dirp + "main.eon")
        // A missing 插件 section or a missing script key leaves the plugin not started, without any
        // error.
        val eob = EONObj(code).getEONObj("插件")
        if (eob != null) {
            val pzth = eob.getStr("后台常驻脚本")
            if (pzth != null) {
                val path = ExtUtils.resolvePath(pzth, dirp + "main.eon")
                try {
                    val td = ERunManager.createTask(l)
                    // The script path is cut down to the part after the task's directory, so the
                    // resolved path is expected to start with that directory.
                    val td2 = td.loadFile(path.substring(td.dirPath.length), DismissClickListener())
                    val e3 = E3Interpreter(td2, false)
                    e3.runCode(FileIOUtils.readFile2String(path))
                    // The task is added only after runCode returns, so a failing script never
                    // enters plugins.
                    plugins.add(td2)
                } catch (ig: Exception) {
                    // a script failure is passed on to the caller, which reports it
                    throw ig
                }
            }
        }
    }

    @JvmStatic
    fun loadAll() {
        if (AppConfigUtils.enable_plugin_extend) {
            var x = ""
            LitePal.where("type=4 and enable=1")
                .find(KuoZhanSql::class.java).forEach {
                    try {
                        // the built-in ad-block and web-script entries are not run as plugins
                        if(it.sign != "ADBLOCKZZIIOOADBLOCK" && it.sign != "WEBJAVASCRIPTSCRIPT")
                            runPlugin(it.id)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        x += "扩展名：" + it.name + " \n " + e.toString() + " \n\n"
                        // Disabling and saving the row stops a failing plugin from starting again
                        // on the next load; all failures are then shown together in one dialog.
                        it.enable = false
                        it.save()
                    }
                }
            if (x.isNotEmpty()) {
                DiaUtils.showText("以下插件运行失败，为避免重复出错，已对以下插件停止自启：\n\n $x")
            }
        }
        webScriptEnabled = WebScriptConfig().enabled
        // The flag is copied so the posted block rebuilds with the value read now, not whatever
        // the field holds when the block runs.
        val enb = webScriptEnabled
        App.post {
            webScripts.clear()
            if (enb) {
                LitePal.where("enable=1").find(WebScriptSql::class.java)
                    .forEach { webScripts.add(ExtendUtils.toWebScriptItem(it)) }
            }
        }

    }

    @JvmStatic
    fun reloadPlugin(sql: KuoZhanSql) {
        if (!AppConfigUtils.enable_plugin_extend) {
            DiaUtils.showConfirmText("未启用插件功能（扩展管理页右上角更多按钮中开关），是否打开该功能") {
                // Choice 0 is taken as consent; the flag is checked again in case it was already
                // turned on in the meantime.
                if (it == 0) {
                    if(!AppConfigUtils.enable_plugin_extend) {
                        AppConfigUtils.enable_plugin_extend = true
                        SetupPrefs.putBoolean("enable_plugin_extend",true)
                        reloadAll()
                    }
                }
            }
            // Returns in every case; after consent the plugin is started only through reloadAll.
            return
        }
        App.withBrowserTab {
            it.getContentFragment()?.floatLayout?.apply {
                var i = 0
                while (i < childCount) {
                    val d = getChildAt(i)
                    // Floating views created by this plugin carry its id under R.id.EID. After
                    // removeViewAt the index is not advanced, because the next child shifts into
                    // that slot.
                    if (d != null && d.getTag(R.id.EID) == sql.id) {
                        removeViewAt(i)
                        continue
                    }
                    i++
                }
            }
        }

        var i = 0
        while (i < plugins.size) {
            val c = plugins[i]
            if (c.taskId == sql.id) {
                // Each task with this id is killed before it leaves the list; the index is handled
                // the same way as in the view loop above.
                c.taskDataItem.onPageKill()
                plugins.removeAt(i)
                continue
            }
            i++
        }
        if (sql.enable) {
            if(sql.sign != "ADBLOCKZZIIOOADBLOCK" && sql.sign != "WEBJAVASCRIPTSCRIPT") {
                // Only an E3Exception is shown in a dialog; any other exception reaches the
                // caller.
                try {
                    runPlugin(sql.id)
                } catch (it: E3Exception) {
                    DiaUtils.showText("启用插件[${sql.name}]失败：${it}")
                }
            }
        }
    }

    @JvmField
    var webScriptEnabled = false
    @JvmField
    var webScripts = CopyOnWriteArrayList<WebScriptItem>()
    @JvmStatic
    fun refreshWebScript(l: Long) {
        for ((k, v) in webScripts.withIndex()) {
            // A listed entry is updated in place rather than replaced, so anything holding that
            // item sees the new match and require lists. Removing it while iterating is allowed
            // because the copy-on-write iterator works on a snapshot.
            if (v.ID == l) {
                val sql = LitePal.find(WebScriptSql::class.java,l)
                if(sql == null || sql.enable != 1) {
                    webScripts.remove(v)
                } else {
                    val itm = ExtendUtils.toWebScriptItem(sql)
                    v.require.clear()
                    v.require.addAll(itm.require)
                    v.match.clear()
                    v.match.addAll(itm.match)
                    v.runat = itm.runat
                    v.filePath = itm.filePath
                }
                return
            }
        }
        // Reached only when the id is not yet listed; the row is added if it exists and is
        // enabled.
        val sql = LitePal.find(WebScriptSql::class.java,l)
        if(sql != null && sql.enable == 1)
            webScripts.add(ExtendUtils.toWebScriptItem(sql))
    }

    @JvmStatic
    fun setWebScriptEnabled(TF:Boolean) {
        webScriptEnabled = TF
        App.post {
            webScripts.clear()
            if (TF) {
                LitePal.where("enable=1").find(WebScriptSql::class.java)
                    .forEach { webScripts.add(ExtendUtils.toWebScriptItem(it)) }
            }
        }
    }

    @JvmStatic
    fun reloadAll() {
        // Every running task is killed before loadAll starts the plugins again and rebuilds the
        // web-script list.
        plugins.forEach {
            it.taskDataItem.onPageKill()
        }
        plugins.clear()
        loadAll()
    }

    @JvmStatic
    fun runEvent(name: String, vararg anys: Any): Boolean {
        var rat = false
        // Every handler registered under name, in every plugin, runs in its own TaskData copy of
        // the plugin's task.
        App.runOnFixedThread {
            plugins.forEach {
                it.events.forEach { ity ->
                    if (ity.key == name) {
                        val td2 = TaskData(it)
                        // With equal counts, arguments bind to the declared names in order. With
                        // no declared names, a single argument becomes it and several become it0,
                        // it1 and so on, so two arguments give it0 and it1.
                        if (anys.size == ity.value.params.size) {
                            anys.indices.forEach { i ->
                                td2.setVarValue(ity.value.params[i], anys[i])
                            }
                        } else if (ity.value.params.size == 0) {
                            if (anys.size == 1)
                                td2.setVarValue("it", anys[0])
                            else
                                anys.indices.forEach { i ->
                                    td2.setVarValue("it$i", anys[i])
                                }
                        } else if (name == "加载到资源" && ity.value.params.size == 2) {
                            // a two-parameter handler of this event binds only the first two arguments
                            ity.value.params.indices.forEach { i ->
                                td2.setVarValue(ity.value.params[i], anys[i])
                            }
                        } else {
                            // Any other count mismatch stops the dispatch with an E3Exception.
                            throw E3Exception(-1, "事件回调变量数量与设定接受数量不匹配")
                        }
                        val e3 = E3Interpreter(td2, false)
                        val c = (e3.runContext(ity.value.node!!) as? BoolValue)?.value
                        // Only handlers that return a BoolValue change the result, and the last
                        // one to run wins; if there is none, the result stays false.
                        if (c != null) {
                            rat = c
                        }
                    }
                }
            }
        }
        return rat
    }
}
