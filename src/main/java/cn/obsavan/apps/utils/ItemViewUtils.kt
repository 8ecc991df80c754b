/*
 * Turns QmouItem descriptions into EON documents and writes each one to a ".mk" file under "view/"
 * in the given directory, plus two small keyboard helpers. saveItemView picks a layout from the
 * numeric item.type and fills an EONObj. It uses buildSourceValue for the "源" entry, collectVars
 * to split item.vars into "界面操作" (values starting with "@") and "数据" (all others), toEonValue to
 * wrap each raw value, and toViewPath for click targets. No state is shared between calls, and
 * each call rebuilds and overwrites one file.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.apps.extend.eon.eonobj.ForVarObj
import cn.obsavan.apps.extend.qm2.Q2List
import cn.obsavan.apps.extend.qm2.QmouItem
import cn.obsavan.apps.item.OItem
import cn.obsavan.toolutils.StringUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import org.json.JSONArray
import org.json.JSONObject
import jsonutil.JsonUtils
import java.io.File
import java.util.Locale
import java.util.regex.Pattern

/**
 * Stateless helpers. Every method reads only its arguments, and only saveItemView writes to the
 * file system.
 */
object ItemViewUtils {

/**
 * Despite the name, this reports whether the root insets of the decor view show the IME type as
 * visible. It returns false when getRootWindowInsets yields null.
 */
fun isStatusBarVisible(activity: Activity): Boolean {
    val statusBars = ViewCompat.getRootWindowInsets(activity.window.decorView)
    return statusBars?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
}

/**
 * The field is made focusable and focused before any show request. If PageRouter.isImeVisible is
 * true, the insets controller shows the IME right away; otherwise a KeyboardShowTask is posted to
 * run on the view 300 ms later.
 */
fun showKeyboard(editText: EditText) {
    editText.isFocusable = true
    editText.isFocusableInTouchMode = true
    editText.requestFocus()
    if (PageRouter.isImeVisible(editText)) {
        ViewCompat.getWindowInsetsController(editText)?.show(WindowInsetsCompat.Type.ime())
    } else {
        editText.postDelayed(KeyboardShowTask(editText), 300L)
    }
}

/**
 * The dir string is joined directly with "view/", so it must already end with a path separator.
 * For example, "/a/b/" with sign "x" writes "/a/b/view/x.mk". Types with no branch below return
 * before any directory is made or file is written.
 */
fun saveItemView(dir: String, item: QmouItem) {
    val data = EONObj()
    // Most branches follow one pattern: set "类型", add "源" when a host exists, add "界面操作" only when
    // non-empty, and always add "数据". Branches 8 and 35 add no "数据", and branch 22 adds no "属性".
    when (item.type) {
        // Only the first group in item.ins is read here; any other groups are ignored.
        33 -> {
            data.put("类型", "幻灯片")
            val host = item.host
            if (host != null) {
                data.put("源", buildSourceValue(host))
            }
            val attr = EONObj()
            val ps = JsonUtils.parseAttr(item.attr)
            val target = com.blankj.utilcode.util.JsonUtils.getString(ps, "target")
            // A non-empty target becomes one "点击表项" event whose action is the text 打开("path"). For
            // example, target "detail" gives 打开("view/detail.mk"), while "#back" stays
            // 打开("#back").
            if (target.isNotEmpty()) {
                val events = EONArray()
                val e = EONObj()
                e.put("事件", "点击表项")
                val cmd = "打开(\"" + toViewPath(target) + "\")"
                e.put("操作", EonE3(cmd))
                events.put(e)
                data.put("事件", events)
            }
            // The style number indexes a four-entry list, so only 0 to 3 are valid: 0 gives 默认 and
            // 3 gives 无指示2. Any other number makes get throw.
            attr.put("样式", listOf("默认", "三图", "无指示","无指示2").get(JsonUtils.getValue(ps, "style", 0, 1) as Int))
            // 这张图的高度
            attr.put("高度", (JsonUtils.getValue(ps, "height", -1, 1) as Int))
            data.put("属性", attr)
            // Vars whose untrimmed value starts with "@" go here; the rest go to 数据 below.
            val actions = collectVars(item.vars, true)
            if (actions.size() > 0) {
                data.put("界面操作", actions)
            }

            // 获取数据
            val datas = collectVars(item.vars, false)
            // Items whose a is "list" set the loop source of the ForVarObj. img, url and name add
            // 图片, 地址 and 标题 fields, and any other key is skipped.
            if (item.ins.size >= 1) {
                val datas1 = item.ins.get(0)
                val forvar = ForVarObj()
                // The ForVarObj is added to datas before it is filled; the loop below then adds to
                // that same object.
                datas.put(EonK2V("表项",forvar))
                for (it in datas1.items) {
                    val value = toEonValue(it.v.trim())
                    when(it.a) {
                        "list" -> {
                            forvar.v = value
                        }
                        "img" -> forvar.add(EonK2V("图片", value))
                        "url" -> forvar.add(EonK2V("地址", value))
                        "name" -> forvar.add(EonK2V("标题", value))
                    }
                }
            }
            data.put("数据", datas)
        }
        23 -> {
            data.put("类型", "滚动面板")
            val host = item.host
            if (host != null) {
                data.put("源", buildSourceValue(host))
            }
            val type = EONObj()
            type.put("方向", "垂直")
            data.put("属性", type)

            // 界面操作
            val actions = collectVars(item.vars, true)
            if (actions.size() > 0) {
                data.put("界面操作", actions)
            }

            // This layout has only the generic vars as data, with no per-item fields.
            data.put("数据", collectVars(item.vars, false))

            // 子界面
            item.ors?.let {
                // Child views are read only when there is exactly one ors entry. Its value must be
                // a JSON array of strings, such as ["a","b"], which becomes view/a.mk and
                // view/b.mk. Malformed JSON makes JSONArray throw.
                if (it.size == 1) {
                    val arr = JSONArray(it[0].v)
                    val views = EONArray()
                    for (i in 0 until arr.length()) {
                        val sub = arr.getString(i)
                        views.put("view/${sub}.mk")
                    }
                    data.put("视图", views)
                }
            }
        }
        22 -> {
            data.put("类型", "播放器")
            val host = item.host
            if (host != null) {
                data.put("源", buildSourceValue(host))
            }
            val more = EONObj()
            val api = EONArray()
            val actions = collectVars(item.vars, true)
            if (actions.size() > 0) {
                data.put("界面操作", actions)
            }
            val datas = collectVars(item.vars, false)
            // The groups in item.ins are matched by title. Groups titled something other than
            // sort, info, con or api add nothing.
            for (it in item.ins) {
                // Each "sort" group adds its own "源项": an outer loop over sort with a 标题, holding
                // an inner 表项 loop over list with 标题 and 地址. Missing keys fall back to "" before
                // conversion, and toEonValue turns "" into an empty EonE3.
                if (it.title == "sort") {
                    val value = ForVarObj()

                    val m_sort = OItemLookup.findItemValue(it.items, "sort") ?: ""
                    value.v = toEonValue(m_sort)

                    val m_name = OItemLookup.findItemValue(it.items, "s_name") ?: ""
                    value.add(EonK2V("标题", toEonValue(m_name)))

                    val d4 = ForVarObj()
                    val m_list = OItemLookup.findItemValue(it.items, "list") ?: ""
                    d4.v = toEonValue(m_list)

                    val m_name2 = OItemLookup.findItemValue(it.items, "name") ?: ""
                    d4.add(EonK2V("标题", toEonValue(m_name2)))

                    val m_url = OItemLookup.findItemValue(it.items, "url") ?: ""
                    d4.add(EonK2V("地址", toEonValue(m_url)))

                    value.add(EonK2V("表项", d4))

                    val datah = EonK2V("源项", value)
                    datas.put(datah)
                } else if (it.title == "info") {
                    if (it.items.size == 1) {
                        val tmp = toEonValue(it.items[0].v)
                        val datah = EonK2V("简介", tmp)
                        datas.put(datah)
                    }
                } else if (it.title == "con") {
                    it.items.forEach {
                        // Empty values are skipped, so an empty header never overwrites one set
                        // earlier. A later non-empty value for the same key replaces the earlier
                        // one if put overwrites.
                        if (it.v.isNotEmpty()) {
                            when (it.a) {
                                "header" -> more.put("协议头", it.v)
                                "putjs" -> more.put("注入脚本", it.v)
                                "playurl_regex" -> more.put("匹配规则", it.v)
                            }
                        }
                    }
                } else if (it.title == "api") {
                    // Each api group with exactly one item adds one "地址" entry, so several api
                    // groups give several entries.
                    if (it.items.size == 1) {
                        val tmp = it.items[0]
                        val value = toEonValue(tmp.v)
                        api.put(EonK2V("地址", value))
                    }
                }
            }
            data.put("数据", datas)
            // 嗅探 and 接口 are always written, even when no con or api group filled them.
            data.put("嗅探", more)
            data.put("接口", api)
        }
        // Horizontal tab panel. Branch 35 repeats this parsing, so a change to the tab line format
        // must be made in both.
        8 -> {
            data.put("类型", "TAB面板")
            val host = item.host
            if (host != null) {
                data.put("源", buildSourceValue(host))
            }
            val type = EONObj()
            type.put("方向", "水平")
            data.put("属性", type)

            // Each string in the single ors JSON array describes one tab, written as lines. A
            // mou=X line sets 引用 to view/X.mk, a var=Y line sets 变量名, and every other line,
            // newline included, is added to 标题.
            item.ors?.let {
                if (it.size == 1) {
                    val views = EONArray()
                    val arr = JSONArray(it[0].v)
                    for (i in 0 until arr.length()) {
                        val sub = arr.getString(i)
                        val view = EONObj()
                        var tab = ""
                        val sub2 = sub.split("\n")
                        sub2.forEach {
                            val key = StringUtils.substringBeforeFirst(it, "=") ?: ""
                            val value = StringUtils.substringAfterFirst(it, "=") ?: ""
                            // Lines with an empty key, including blank lines, still go into the
                            // title text.
                            if (key.isNotEmpty()) {
                                if (key == "mou") {
                                    view.put("引用", "view/${value}.mk")
                                } else if (key == "var") {
                                    view.put("变量名", value)
                                } else {
                                    tab += it + '\n'
                                }
                            } else {
                                tab += it + '\n'
                            }
                            // 标题 is rewritten after every line, so it ends up holding all non-mou,
                            // non-var lines. For example, "首页\nmou=home" gives 标题 "首页\n" and 引用
                            // view/home.mk.
                            view.put("标题", tab)
                        }

                        // With no mou line, the whole entry is treated as a view name. datas is
                        // cleared, which drops 标题 and any 变量名 as well, and 引用 is set from the raw
                        // string: "home" becomes view/home.mk.
                        if (view.getStr("引用") == null) {
                            view.datas.clear();
                            view.put("引用", "view/${sub}.mk")
                        }

                        views.put(view)
                    }
                    data.put("视图", views)
                }
            }
        }
        1 -> {
            data.put("类型", "通用列表")
            val host = item.host
            if (host != null) {
                data.put("源", buildSourceValue(host))
            }

            // 布局  样式
            val p3 = Q2List.fromJson(item.attr)
            val p2 = EONObj()
            val style = listOf("", "左图右文", "左图右文B", "左文右图", "左文右图B", "上图下文",
                "上文下图", "", "单文", "左图右文H", "单图","上图下文2","上图下文3")
            p2.put("样式", style.get(p3.type))
            p2.put("列数", p3.row)
            p2.put("图片宽度", p3.imgWidth)
            p2.put("图片高度", p3.imgHeight)
            p2.put("图片圆角", p3.rd)
            if (!p3.headMou.isNullOrEmpty()) {
                p2.put("头部视图", "view/${p3.headMou}.mk")
            }
            p2.put("瀑布流", p3.flow)
            p2.put("数据倒序", p3.desc)
            p2.put("分页按钮模式", p3.btNext)
            p2.put("图片协议头", p3.imgHeader ?: "")
            // Every ors entry whose a is "screen" sets 筛选, so the last one wins.
            item.ors?.let {
                for (a in it) {
                    if (a.a == "screen") {
                        p2.put("筛选", a.v)
                    }
                }
            }
            data.put("属性", p2)
            // This is the same click-event build as branch 33, but the target comes from Q2List
            // instead of the raw attr JSON.
            if (p3.target.isNotEmpty()) {
                val events = EONArray()
                val e = EONObj()
                e.put("事件", "点击表项")
                val cmd = "打开(\"" + toViewPath(p3.target) + "\")"
                e.put("操作", EonE3(cmd))
                events.put(e)
                data.put("事件", events)
            }

            // 界面操作
            val actions = collectVars(item.vars, true)
            if (actions.size() > 0) {
                data.put("界面操作", actions)
            }
            val datas = collectVars(item.vars, false)
            // Each group titled "list" adds its own 表项 loop object; groups with other titles are
            // ignored.
            for (it in item.ins) {
                if (it.title == "list") {
                    val head = ForVarObj()
                    datas.put(EonK2V("表项", head))
                    // Each branch either gives Kv a value that is added to head after the when, or
                    // returns from this item early. Unknown keys are dropped.
                    it.items.forEach {
                        val value = toEonValue(it.v.trim())
                        val Kv: EonK2V
                        when (it.a) {
                            "name" -> {
                                Kv = EonK2V("标题", value)
                            }
                            "tx" -> {
                                Kv = EonK2V("头像", value)
                            }
                            "author" -> {
                                Kv = EonK2V("作者", value)
                            }
                            "url" -> {
                                Kv = EonK2V("地址", value)
                            }
                            "img" -> {
                                Kv = EonK2V("图片", value)
                            }
                            "ys" -> {
                                Kv = EonK2V("右上", value)
                            }
                            "msg" -> {
                                Kv = EonK2V("简介", value)
                            }
                            "msg2"->{
                                // This reads the 样式 stored above, so p2 must be filled before this
                                // loop. msg2 becomes 右上 for 上图下文 and 图下 for 上图下文2, and it is
                                // dropped for any other style.
                                val style = p2.getStr("样式")
                                if (style=="上图下文"){
                                    Kv = EonK2V("右上", value)
                                }else if(style=="上图下文2"){
                                    Kv = EonK2V("图下", value)
                                }else{
                                    return@forEach
                                }


                            }
                            "zs" -> {
                                Kv = EonK2V("左上", value)
                            }
                            "next" -> {
                                // Paging keys go into the top-level datas, not into the per-item
                                // loop object.
                                Kv = EonK2V("下页", value)
                                datas.put(Kv)
                                return@forEach
                            }
                            "prev" -> {
                                Kv = EonK2V("上页", value)
                                datas.put(Kv)
                                return@forEach
                            }
                            "list" -> {
                                // "list" gives the loop source rather than a per-item field.
                                head.v = value
                                return@forEach
                            }
                            else -> return@forEach
                        }
                        head.add(Kv)
                    }
                }
            }

            data.put("数据", datas)
        }
        2 -> {
            data.put("类型", "流标签")
            val host = item.host
            if (host != null) {
                data.put("源", buildSourceValue(host))
            }
            val p3 = JsonUtils.parseAttr(item.attr)
            val target = com.blankj.utilcode.util.JsonUtils.getString(p3, "target")
            if (target.isNotEmpty()) {
                val events = EONArray()
                val e = EONObj()
                e.put("事件", "点击表项")
                val cmd = "打开(\"" + toViewPath(target) + "\")"
                e.put("操作", EonE3(cmd))
                events.put(e)
                data.put("事件", events)
            }

            // 界面操作
            val actions = collectVars(item.vars, true)
            if (actions.size() > 0) {
                data.put("界面操作", actions)
            }
            val datas = collectVars(item.vars, false)
            // As in branch 33, only the first ins group is read. name, url and list are mapped,
            // and other keys are ignored.
            if (item.ins.size >= 1) {
                val datas1 = item.ins.get(0)
                val head = ForVarObj()
                datas.put(EonK2V("表项", head))
                datas1.items.forEach {
                    val value = toEonValue(it.v.trim())
                    val Kv: EonK2V
                    when (it.a) {
                        "name" -> {
                            Kv = EonK2V("标题", value)
                        }
                        "url" -> {
                            Kv = EonK2V("地址", value)
                        }
                        "list" -> {
                            head.v = value
                            return@forEach
                        }
                        else -> return@forEach
                    }
                    head.add(Kv)
                }
            }

            data.put("数据", datas)
        }
        5 -> {
            data.put("类型", "标签块")
            val host = item.host
            if (host != null) {
                data.put("源", buildSourceValue(host))
            }
            // The childmou attribute is read straight from the raw attr string. When it is empty,
            // no 属性 entry is written.
            val p3 = com.blankj.utilcode.util.JsonUtils.getString(item.attr, "childmou")
            if (p3.isNotEmpty()) {
                val p2 = EONObj()
                p2.put("视图", "view/${p3}.mk")
                data.put("属性", p2)
            }

            // 界面操作
            val actions = collectVars(item.vars, true)
            if (actions.size() > 0) {
                data.put("界面操作", actions)
            }
            val datas = collectVars(item.vars, false)
            // Each group titled "a" adds a 表项 loop over sort with 标题 from s_name; other keys are
            // ignored.
            for (it in item.ins) {
                if (it.title == "a") {
                    val head = ForVarObj()
                    datas.put(EonK2V("表项", head))
                    it.items.forEach {
                        val value = toEonValue(it.v.trim())
                        when (it.a) {
                            "sort" -> head.v = value
                            "s_name" -> head.add(EonK2V("标题", value))
                            else -> {}
                        }
                    }
                }
            }

            data.put("数据", datas)
        }
        34 -> {
            data.put("类型", "搜索面板")
            val host = item.host
            if (host != null) {
                data.put("源", buildSourceValue(host))
            }
            // 界面操作
            val actions = collectVars(item.vars, true)
            if (actions.size() > 0) {
                data.put("界面操作", actions)
            }
            data.put("数据", collectVars(item.vars, false))

            // Every ors value is parsed by Gson as a list of OItem before its a is checked, so
            // each value must be valid JSON even when it is neither "er" nor "btn".
            item.ors?.let {
                it.forEach {
                    val items = GsonUtils.fromJson<List<OItem>>(
                        it.v,
                        GsonUtils.getListType(OItem::class.java)
                    )
                    // "er" entries become input fields, with 标题 from each item's a and 变量名 from
                    // its v. The inner data below shadows the outer one only inside the forEach,
                    // so 输入框 is put on the document itself.
                    if (it.a == "er") {
                        val datas = EONArray()
                        items.forEach {
                            val data = EONObj()
                            data.put("标题", it.a)
                            data.put("变量名", it.v)
                            datas.put(data)
                        }
                        // If several "er" entries exist, later ones replace 输入框 if put overwrites;
                        // the same holds for 按钮.
                        data.put("输入框", datas)
                    } else if (it.a == "btn") {
                        val datas = EONArray()
                        items.forEach {
                            val data = EONObj()
                            data.put("标题", it.a)
                            // A button with an empty v gets no 视图 entry.
                            if (it.v.isNotEmpty()) {
                                data.put("视图", "view/${it.v}.mk")
                            }
                            datas.put(data)
                        }
                        data.put("按钮", datas)
                    }
                }
            }
        }
        36 -> {
            data.put("类型", "线性面板")
            val host = item.host
            if (host != null) {
                data.put("源", buildSourceValue(host))
            }
            // The raw attr string is passed through unparsed as 属性.
            data.put("属性", EonStrObj(item.attr))

            // 界面操作
            val actions = collectVars(item.vars, true)
            if (actions.size() > 0) {
                data.put("界面操作", actions)
            }
            data.put("数据", collectVars(item.vars, false))

            // 子界面
            item.ors?.let {
                if (it.size == 1) {
                    val views = EONArray()
                    val arr = JSONArray(it[0].v)
                    for (i in 0 until arr.length()) {
                        val sub = arr.getString(i)
                        // Empty strings are skipped. Each other string is parsed as an EON object,
                        // and only its 引用 value is rewritten into a view path, such as "a" into
                        // view/a.mk.
                        if (sub.isNotEmpty()) {
                            val view = EONObj(sub)
                            val ref = view.getStr("引用")
                            if (ref != null) {
                                view.put("引用", "view/${ref}.mk")
                            }
                            views.put(view)
                        }
                    }
                    data.put("视图", views)
                }
            }
        }
        // Vertical tab panel, parsed exactly like branch 8.
        35 -> {
            val type = EONObj()
            type.put("方向", "垂直")
            data.put("类型", "TAB面板")
            val host = item.host
            if (host != null) {
                data.put("源", buildSourceValue(host))
            }
            data.put("属性", type)

            item.ors?.let {
                if (it.size == 1) {
                    val views = EONArray()
                    val arr = JSONArray(it[0].v)
                    for (i in 0 until arr.length()) {
                        val sub = arr.getString(i)
                        val view = EONObj()
                        var tab = ""
                        val sub2 = sub.split("\n")
                        sub2.forEach {
                            val key = StringUtils.substringBeforeFirst(it, "=") ?: ""
                            val value = StringUtils.substringAfterFirst(it, "=") ?: ""
                            if (key.isNotEmpty()) {
                                if (key == "mou") {
                                    view.put("引用", "view/${value}.mk")
                                } else if (key == "var") {
                                    view.put("变量名", value)
                                } else {
                                    tab += it + '\n'
                                }
                            } else {
                                tab += it + '\n'
                            }
                            view.put("标题", tab)
                        }

                        if (view.getStr("引用") == null) {
                            view.datas.clear();
                            view.put("引用", "view/${sub}.mk")
                        }

                        views.put(view)
                    }
                    data.put("视图", views)
                }
            }
        }
        else -> return
    }

    // The directory is made only when missing. A missing parent path is made too, since mkdirs is
    // used.
    val dirs= "${dir}view/"
    if (!File(dirs).exists()) {
        File(dirs).mkdirs()
    } else {
        File(dirs).isDirectory
    }

    // sign names the file, so two items with the same sign overwrite each other's output.
    val path = "${dir}view/${item.sign}.mk"
    FileIOUtils.writeFileFromString(path, data.toString())
}

/**
 * Returns either a plain value or an EonE3 expression. #文本 returns v unchanged, and #爬虫 builds a
 * 读源码(...) call. Any other a is returned as "#" plus the upper-cased text after its first
 * character.
 */
fun buildSourceValue(item: OItem): Any {
    if (item.a == "#文本") {
        return item.v
    }
    if(item.a=="#爬虫"){
        // An empty crawler config gives the empty string instead of an expression; non-empty text
        // must be a valid JSON object, or JSONObject throws.
        if(item.v.length==0)return ""

        val datas = EONObj()
        val sub = JSONObject(item.v)

        // A missing mode counts as 1. So mode 1 or no mode gives OKHTTP, 2 gives WEB, and any
        // other number gives JSOUP.
        val mode = sub.optInt("mode", 1)
        datas.put("模式", when (mode) {
            1 -> "OKHTTP"
            2 -> "WEB"
            else -> "JSOUP"
        })

        // optString turns a missing key into "", so every one of these string fields is always
        // present.
        datas.put("地址", sub.optString("url"))

        datas.put("UA", sub.optString("ua"))
        datas.put("POST", sub.optString("post"))
        datas.put("编码",   sub.optString("code"))

        datas.put("COOKIE", sub.optString("cookie"))
        datas.put("协议头", sub.optString("head"))

        // opt leaves these as null when pn_start or pn_raise is absent.
        datas.put("起始", sub.opt("pn_start"))
        datas.put("递增", sub.opt("pn_raise"))


        return EonE3("读源码(${datas.toString(false, false, true)})")
    }

    // The first character of a is always dropped, whatever it is: "#abc" and "xabc" both give
    // "#ABC". Upper-casing follows the default locale.
    val tmp = StringBuilder()
    tmp.append("#")
    tmp.append(item.a.substring(1).uppercase(Locale.getDefault()))
    return tmp.toString()
}

/**
 * Targets starting with "#" are kept as they are; any other target becomes a view file path.
 */
fun toViewPath(target: String): String {
    return if (target.startsWith("#")) target else "view/${target}.mk"
}

fun collectVars(vars: List<OItem>, atPrefixed: Boolean): EONArray {
    val values = EONArray()
    for (v in vars) {
        if (atPrefixed && v.v.startsWith("@")) {
            values.put(EonK2V(v.a, toEonValue(v.v.trim())))
        } else if (!atPrefixed && !v.v.startsWith("@")) {
            values.put(EonK2V(v.a, toEonValue(v.v.trim())))
        }
    }
    return values
}

/**
 * This converts a raw value in order: drop one leading "@", then test it as a chained call, then
 * check for the js= prefix, then check for empty. Anything else is returned as the plain string.
 */
fun toEonValue(code: String): Any {
    var s = code
    if (s.startsWith("@")) {
        s = s.substring(1)
    }
    // 链式调用表达式按 E3 代码处理
    val regex = "^(\\.[a-zA-Z_][a-zA-Z0-9_]{0,4}\\(.*?\\))+$"
    // Chains count only when the whole string is made of calls like ".name(args)", with names of 1
    // to 5 characters. So ".get(1).sub(2)" is EonE3, but ".getList(1)" and "x.get(1)" stay
    // strings.
    val isE3 = if (!StringUtils.isEmpty(s)) {
        if (s == regex) {
            true
        } else {
            try {
                if (!StringUtils.isEmpty(s) && !StringUtils.isEmpty(regex)) {
                    Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(s).find()
                } else {
                    false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    } else {
        false
    }
    if (isE3) {
        return EonE3(s)
    }
    // "js=abc" yields EonJs("abc"). The prefix check is case-sensitive and happens after the chain
    // test.
    if (s.startsWith("js=")) {
        val js = s.substring(3)
        return EonJs(js)
    }
    // Empty input, including a bare "@", becomes an empty EonE3 rather than an empty string.
    if (s.length == 0) {
        return EonE3("")
    }
    return s
}
}
