/*
 * Turns an extension-module description into a video player page: it reads sniffing settings and
 * the "接口" resolver, loads the episode list, resolves each episode's address and keeps a resume
 * record. `onInit` fills `configs`, including `episodes`, from `mkv.obj`. `onLoad` runs the "数据"
 * rules through `load`, and the result arrives in `startParser2`, which parses it and hands the
 * playlist back. When an episode is picked, `onE3PaserVideoUrl` runs the `episodes` rules on that
 * item's address. It turns the answer into `ParserResult` entries, and
 * `onPlayItemChange`/`onProgressChange` keep `recordObj` current for `ininPlayRecord`.
 */
package cn.obsavan.apps.extend.mk._bofangqi

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import cn.wellalix.frame.vue.videoplayer.ParserResult
import cn.wellalix.frame.vue.videoplayer.PlayerInfo
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.extend.e3.app.ERunManager
import cn.obsavan.apps.extend.e3.app.TaskData
import cn.obsavan.apps.extend.e3v.ev.EVState
import cn.obsavan.apps.extend.eon.EonParser
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.eon.eonobj.ForVarObj
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MKV.LoadCallback
import cn.obsavan.apps.extend.mk.MkSourceData
import cn.obsavan.apps.item.NetItem
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.item.OItems
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import okhttp3.Headers
import org.json.JSONArray
import org.json.JSONObject

@SuppressLint("ViewConstructor")
class QvBoFangQi(context: Context, override val mkv: MkSourceData) : VideoPlayerView(context), MKV {
    /**
     * Backing store returned by `configs`; `onInit` writes the sniffing fields and `episodes` into
     * it.
     */
    var playConfigs = PlayerInfo()
    override var ev = EVState()
    /**
     * Reset at the start of every `onLoad`.
     */
    var time = System.currentTimeMillis()
    /**
     * Resume record with keys "source", "pos" and "progress"; `ininRecord` may replace it with a
     * saved one.
     */
    var recordObj = EONObj()

    override val configs: PlayerInfo
        get() = playConfigs

    override fun onInit(config: Boolean) {
        val appConfig = AppConfigUtils
        //隐藏头部
        hideHeadView()

        // The block is skipped only when "启用嗅探" is explicitly false; a missing flag still applies
        // the settings, and missing strings become empty.
        mkv.obj.getEONObj("嗅探")?.run {
            if (this.getBoolear("启用嗅探") == false)return@run
            configs.autoPlay = false
            configs.url = getStr("匹配规则") ?: ""
            configs.source = getStr("协议头") ?: ""
            configs.script = getStr("注入脚本") ?: ""
        }

        // 以最后一个“地址”项是否有效为准
        var hasUrl = false
        // Every "地址" entry overwrites `hasUrl`, so only the last one counts. A plain string needs
        // more than 10 characters after trimming, while E3 or JS code needs more than 3.
        val apiArray = mkv.obj.getArrayObj("接口")
        apiArray?.run {
            datas?.forEach {
                if(it is EonK2V){
                    if(it.name == "地址"){
                        when(val url = it.value) {
                            is String -> {
                                hasUrl = url.trim().length>10
                            }
                            is EonE3 -> {
                                hasUrl = url.value.trim().length>3
                            }
                            is EonJs -> {
                                hasUrl = url.value.trim().length>3
                            }
                            else -> {
                                hasUrl = false
                            }
                        }
                    }
                }
            }
        }
        // When this is not set, `episodes` keeps whatever value it had, and `onE3PaserVideoUrl`
        // dereferences it with `!!`.
        if(hasUrl)configs.episodes = apiArray
    }

    override fun onLoad(loadingProgress: ((Int) -> Unit)?) {
        time = System.currentTimeMillis()
        //页面加载进度
        loadingProgress?.invoke(50)

        // A "源项" or nested "表项" loop variable left empty is set to `.all()` before loading, so the
        // loop covers every matched element.
        mkv.obj.getArrayObj("数据")?.datas?.forEach {
            if(it is EonK2V && it.name == "源项") {
                when (val v = it.value) {
                    is ForVarObj -> {
                        if(EONObj.asString(v.v ?: "").isEmpty()) {
                            v.v = EonE3(".all()")
                        }
                        v.chile?.datas?.forEach {
                            if(it is EonK2V && it.name == "表项" && it.value is ForVarObj) {
                                when(val v2 = it.value) {
                                    is ForVarObj -> {
                                        if(EONObj.asString(v2.v ?: "").isEmpty()) {
                                            v2.v = EonE3(".all()")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        load(object : LoadCallback {
            override fun onLoaded(e: EONObj, response: Headers?, netItem: NetItem?) {
                // Each "源项" object becomes one source, and each "表项" entry becomes an episode only
                // if both its "标题" and "地址" are non-empty.
                e.getArrayObj("源项")?.let {
                    val list = arrayListOf<OItems>()
                    // Counts every element, not just objects, so a missing source title becomes
                    // `P` plus its original position; an untitled third element becomes `P2`.
                    var i = 0
                    it.datas.forEach { its ->
                        if (its is EONObj) {
                            val items = OItems()
                            items.title = its.getStr("标题") ?: ""
                            its.getArrayObj("表项")?.let { itss ->
                                itss.datas.forEach {
                                    if (it is EONObj) {
                                        val title = it.getStr("标题", true) ?: ""
                                        val value = it.getStr("地址") ?: ""
                                        if (title.isNotEmpty() && value.isNotEmpty()) {
                                            items.items.add(OItem(title, value))
                                        }
                                    }
                                }
                            }
                            // A source with no title and no episodes is dropped.
                            if (items.title.isNotEmpty() || items.items.isNotEmpty()) {
                                if (items.title.isEmpty())
                                    items.title = "P${i}"
                                list.add(items)
                            }

                        }
                        i++
                    }

                    App.runWithActivity {
                        setPlayData(list)
                    }
                } ?: run {
                    // Reached only when the result has no "源项" array; the summary and the 100%
                    // progress below still run.
                    showParserTips(PageState.fail, App.getStringRes(R.string.读取播放列表失败))
                }

                setVideoInfo(e.getStr("简介") ?: "")

                // 页面加载进度 - 读取完成
                loadingProgress?.invoke(100)
            }
        })

    }

    override fun onAddView(view: View) {

    }

    /**
     * Completes a parse started by `load`/`startParser`. With no rules, the callback fires at once
     * on the calling thread with the task's variables as the result.
     */
    override fun startParser2(data: TaskData, vars: EONArray, callback: LoadCallback) {
        if (vars.datas.size == 0) {
            callback.onLoaded(EONObj(data.vars), null, null)
            return
        }
        try {
            val p = EonParser(data, this, vars, eonPaserStopListener())
            // Parsing runs on the calling thread; only the callback is moved to the UI thread, and
            // it is skipped once the page is destroyed.
            val relust = p.parseAll()

            App.runOnUi {
                if (!ev.destroyed) {
                    callback.onLoaded(relust, null, p.netItem)
                } else {
                    App.joinArgs("页面已经结束")
                }
            }

        } catch (e: Exception) {
            App.joinArgs("解析失败啦")
            App.echoResource(R.string.发生错误2)
            e.printStackTrace()
            // On failure the callback is never invoked; the task's listener receives -1 and the
            // exception text.
            data.getListener().onError(-1, e.toString())
        }
    }

    override fun onPause() {
        // The interface's default handling runs before the player itself is paused; `onResume` and
        // `onKill` keep the same order.
        super<MKV>.onPause()
        pause()
    }

    override fun onResume() {
        super<MKV>.onResume()
        resume()
    }

    override fun onInitView(obj: EONObj?) {
    }

    override fun onBack(): Boolean {
        // Back is consumed only in full screen, and only when `toggleOrientation` reports that it
        // handled the press; otherwise the host handles it.
        return if (dkPlayer?.isFullScreen == true && dkPlayer?.toggleOrientation() == true)
            true
        else false
    }

    /**
     * Resolves one episode. `_url` is passed to the `episodes` rules as variable "地址", and their
     * "地址" output decides how the episode plays.
     */
    override fun onE3PaserVideoUrl(sign: String, _url: String) {
        var taskData = TaskData(mkv.data)
        taskData.setVarValue("地址", _url)

        startParser(taskData, configs.episodes!!, object : LoadCallback {
            override fun onLoaded(e: EONObj, response: Headers?, netItem: NetItem?) {
                val url = e.getStr("地址")
                if (url == null) {
                    DiaUtils.showText(App.getStringRes(R.string.读取地址失败))
                    return
                }

                // "web" opens the web view on the episode's own address. A "web=" prefix opens it
                // on the text after that prefix, so "web=xyz" gives "xyz".
                if (url.equals("web", true)) {
                    onParserWebView(sign, _url)
                } else if (url.startsWith("web=", true)) {
                    onParserWebView(sign, url.substring(4))
                } else {
                    val itemList = arrayListOf<ParserResult>()

                    // A direct link yields one result, named by the text before the first colon
                    // only when that text holds no "/", "?", "=" or ".".
                    if (url.startsWith("http")) {
                        var name = ""
                        if (!StringUtils.isEmpty(url)) {
                            val prefix = StringUtils.substringBeforeFirst(url, ":")
                            if (prefix != null && !prefix.contains("/") && !prefix.contains("?") && !prefix.contains("=") && !prefix.contains(".")) {
                                name = prefix
                            }
                        }
                        itemList.add(ParserResult(name, url, null))
                    } else {
                        try {
                            // Each array element must have "url"; a missing "name" gives "v" plus
                            // the index, so the second unnamed element becomes "v1".
                            val json = JSONArray(url)
                            for (i in 0 until json.length()) {
                                val item = json.getJSONObject(i)
                                itemList.add(
                                    ParserResult(
                                        if (!item.isNull("name")) item.getString("name") else "v$i", item.getString("url"), null
                                    ).also {
                                        // Headers come from a "head" object, or else from the
                                        // element itself, and a nested "headers" object takes
                                        // priority. For example,
                                        // {"url":"u","head":{"headers":{"Referer":"r"}}} yields
                                        // Referer=r.
                                        if (!item.isNull("head") || !item.isNull("headers")) {
                                            var head = if (!item.isNull("head")) item.getJSONObject("head") else item
                                            head = if (!head.isNull("headers"))
                                                head.getJSONObject("headers") else head
                                            val hs = head.let { si ->
                                                val s = hashMapOf<String, String>()
                                                val iter = si.keys()
                                                while (iter.hasNext()) {
                                                    val key = iter.next()
                                                    val value = si.getString(key)
                                                    s[key] = value
                                                }
                                                s
                                            }
                                            it.headers = hs
                                        }
                                    }
                                )
                            }
                        } catch (ige: Exception) {
                            // Reached when the text is not a JSON array or when an element fails;
                            // any elements already added stay in `itemList`, and the text is then
                            // read as a single object.
                            try {
                                val item = JSONObject(url)
                                itemList.add(
                                    ParserResult(
                                        if (!item.isNull("name")) item.getString("name") else (
                                                if (!StringUtils.isEmpty(url)) {
                                                    val name = StringUtils.substringBeforeFirst(url, ":")
                                                    if (name != null && !name.contains("/") && !name.contains("?") && !name.contains("=") && !name.contains(".")) {
                                                        name
                                                    } else ""
                                                } else ""
                                                ), item.getString("url"), null
                                    ).also {
                                        if (!item.isNull("head") || !item.isNull("headers")) {
                                            var head = if (!item.isNull("head")) item.getJSONObject("head") else item
                                            head = if (!head.isNull("headers"))
                                                head.getJSONObject("headers") else head
                                            val hs = head.let { si ->
                                                val s = hashMapOf<String, String>()
                                                val iter = si.keys()
                                                while (iter.hasNext()) {
                                                    val key = iter.next()
                                                    val value = si.getString(key)
                                                    s[key] = value
                                                }
                                                s
                                            }
                                            it.headers = hs
                                        }
                                    }
                                )
                            } catch (ig2: Exception) {
                                // When neither form parses, the error text is shown, and the list,
                                // which may be empty, is still stored below.
                                DiaUtils.showText(ig2.toString())
                            }
                        }
                    }

                    // Results are cached per sign. Playback starts only if that sign is still the
                    // selected item, so an answer for an item the user has since left is stored
                    // but not played.
                    parserResultList[sign] = itemList
                    App.runOnUi {
                        // sign 格式：源序号-项序号
                        if (playItemSign == sign) {
                            // The sign "1-3" starts source 1, item 3; a sign without "-" or with
                            // non-numeric parts throws here.
                            startPlay(StringUtils.substringBeforeFirst(sign, "-")!!.toInt()
                                , StringUtils.substringAfterFirst(sign, "-")!!.toInt()
                            )
                        }
                    }

                }
            }

        })
    }

    override val sourceAbsUrl: String
        get() = ERunManager.getTaskText(mkv.data.scopeId)

    override fun onKill() {
        super<MKV>.onKill()
        kill()
    }

    override fun setItemInfo(l1: Long, parserFilePath: String) {
    }

    override val record: EONObj
        get() = recordObj

    /**
     * Defaults to 0 when no progress has been recorded.
     */
    override val recordProgress: Int
        get() = recordObj.getInt("progress") ?: 0

    override fun ininPlayRecord() {
        // Missing "source" or "pos" values start from the first episode of the first source.
        startPlay(recordObj.getInt("source") ?: 0, recordObj.getInt("pos") ?: 0)
    }

    override fun ininRecord(recordObj: EONObj?) {
        // A null record keeps the current one rather than clearing it.
        if (recordObj != null) {
            this.recordObj = recordObj
        }
    }

    override fun onPlayItemChange(sourceIndex: Int, itemIndex: Int) {
        // Selecting the item already recorded keeps its saved progress; any other item resets
        // progress to 0.
        if (recordObj.getInt("source") == sourceIndex && recordObj.getInt("pos") == itemIndex) return
        recordObj.put("progress", 0)
        recordObj.put("source", sourceIndex)
        recordObj.put("pos", itemIndex)
    }

    override fun onProgressChange(progress: Int) {
        recordObj.put("progress", progress)
    }

    override fun onStartParserVideoUrl(url: String): Boolean {
        // Always false.
        return false
    }

    override fun v(): View {
        return this
    }

    override val typeName: String get() = "播放器模块"
}
