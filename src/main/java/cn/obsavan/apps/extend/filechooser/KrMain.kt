/*
 * Scrollable editor for one extension file. It shows a fixed config card and, below it, one
 * type-specific area that setType rebuilds whenever the type changes. The constructor builds the
 * config card, then on a background thread parses the file at fileData.path as an EONObj and fills
 * that card. It then builds and fills the type view on the UI thread, and finally copies the name
 * and icon from KuoZhanSql row sqlId. refresh does the reverse: it collects every card into one
 * EONObj, writes it back to the file and copies selected fields into the database row. Type cards
 * are keyed by their sign, which equals the type name, so reading and writing use the same key.
 */
package cn.obsavan.apps.extend.filechooser

import cn.obsavan.apps.extend.kr.KR
import adapter.ListAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.blankj.utilcode.util.FileIOUtils
import org.litepal.LitePal

/**
 * Built with the file to edit and the id of its KuoZhanSql row. With sqlId -1, refresh builds the
 * object but writes nothing.
 */
@SuppressLint("ViewConstructor")
class KrMain(context: Context, override var fileData: KR.FileData, val sqlId: Long) : NestedScrollView(context), KR {

    /**
     * Path of the extension file that init reads and refresh overwrites.
     */
    override fun getCurrentPath(): String {
        return fileData.path
    }

    /**
     * Goes to the KR interface's default picker. The picker callbacks in this package reach it
     * through main.pickFile.
     */
    override fun pickFile(x: Float, y: Float, callback: (String) -> Unit) = pickFileDefault(x, y, callback)

    override fun toAbsolutePath(u: String): String {
        return super.toAbsolutePath(u)
    }

    /**
     * The config card is added first to mRoot, and the end of init relies on that when it fetches
     * child 0.
     */
    lateinit var vConf: KrDataCard
    /**
     * Holds at most one type-specific view, because setType clears it before adding the new one.
     */
    lateinit var vTypef: LinearLayout

    /**
     * The type currently shown in vTypef. It starts empty, so the first setType with a non-empty
     * name always builds a view.
     */
    var curType: String = ""

    /**
     * These names appear in the 类型 menu, are stored under 类型 in the file, and are mapped to
     * sql.type codes in refresh.
     */
    val TYPENAME_QM = "轻站"
    val TYPENAME_THEME = "主题"

    val TYPENAME_PLUGIN = "插件"
    val TYPENAME_SEARCHENGINE = "搜索引擎"

    /**
     * Child order is the config card at 0, the type area at 1 and the spacer at 2.
     */
    val mRoot = LinearLayout(context).also {
        it.orientation = LinearLayout.VERTICAL
    }

    init {
        // The sign 配置 is not used as a key in refresh, because the config rows themselves form the
        // top-level object.
        vConf = createCard("配置", App.getStringRes(R.string.配置), true)
        vConf.listView.addItem(EdListItem("类型", App.getStringRes(R.string.类型)))
        vConf.listView.addItem(EdListItem("名称", App.getStringRes(R.string.名称), 12))
        vConf.listView.addItem(EdListItem("标识", App.getStringRes(R.string.标识), 0))
        // Index 2 is the 标识 row just added, and a fresh random token is its starting value.
        vConf.listView.getItem(2).value = ExtUtils.randomToken()
        vConf.listView.addItem(EdListItem("图标", App.getStringRes(R.string.图标), 0))
        vConf.listView.addItem(EdListItem("作者", App.getStringRes(R.string.作者), 12))
        vConf.listView.addItem(EdListItem("简介", App.getStringRes(R.string.简介), 12))
        vConf.listView.addItem(EdListItem("版本", App.getStringRes(R.string.版本), "", 1, 3))
        vConf.listView.addItem(EdListItem("更新地址", App.getStringRes(R.string.更新地址), 12))
        // Keeps each row's value in step with its edit box while the user types.
        vConf.listView.nAdapter?.onTextChangedCallback = { text: String, position: Int ->
            vConf.listView.list[position].value = text
        }

        vConf.listView.nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener { d, v, i ->
            onListItemClick(d, v, i)
        }

        vConf.btnHide.visibility = VISIBLE

        mRoot.addView(vConf)

        vTypef = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        mRoot.addView(vTypef)
        // Appended after vTypef with a height of 60dp, which leaves blank space below the last
        // card.
        mRoot.addView(View(context), 0, ViewUtils.dpToPx(60))

        addView(mRoot)

        // 后台读取扩展文件并回填各卡片，类型卡片需在主线程创建
        App.runOnFixedThread {
            try {
                // A read or parse failure goes to the catch below and leaves the default rows in
                // place. The database lookup after the try still runs.
                val eon: String = FileIOUtils.readFile2String(getCurrentPath())
                val old = EONObj(eon)
                val biaoshi = old.getStr("标识")
                // A file without a 标识 gets a new random token before the config rows are filled
                // from it.
                if (biaoshi.isNullOrEmpty()) old.put("标识", ExtUtils.randomToken())

                ExtUtils.fillListFromEon(vConf.listView.list, old)
                vConf.listView.re()

                // Only a string 类型 builds a type area. Otherwise vTypef stays empty, and refresh
                // saves no type section.
                val oType = old.get("类型")
                if (oType is String) {
                    App.runOnUi {
                        setType(oType)

                        // vTypef holds just the view that setType has created, and it is matched
                        // here by its class.
                        for (ci in vTypef.children) {
                            when (ci) {
                                is KrDataCard -> {
                                    // A card's section is stored under its sign, which is the type
                                    // name. For example, a 主题 card is filled from old["主题"] when
                                    // that entry is an object.
                                    val tj = old.get(ci.sign)
                                    if (tj is EONObj) {
                                        ExtUtils.fillListFromEon(ci.listView.list, tj)
                                        ci.listView.re()
                                    }
                                }
                                is KrMainSearchEngine -> {
                                    // Search engines are stored as an array of objects. Each one
                                    // becomes a SearchEngineItem with rowKind 0, and a 类型 of 轻站
                                    // gives siteType 1 while any other value gives 0.
                                    val oa = old.getArrayObj(TYPENAME_SEARCHENGINE)
                                    oa?.apply {
                                        ci.listView.list.clear()
                                        datas.forEach {
                                            if (it is EONObj) {
                                                val b = KrMainSearchEngine.SearchEngineItem()
                                                b.url = it.getStr("地址") ?: ""
                                                b.name = it.getStr("名称") ?: ""
                                                b.encoding = it.getStr("编码") ?: ""
                                                b.post = it.getStr("POST") ?: ""
                                                b.siteType = if (it.getStr("类型") == "轻站") 1 else 0
                                                b.rowKind = 0
                                                ci.listView.addItem(b)
                                            }
                                        }
                                        ci.ensureEndItems()
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // This runs even if the file read failed. If no row matches sqlId, the config card is
            // left untouched.
            val sql: KuoZhanSql? = LitePal.find(KuoZhanSql::class.java, sqlId)

            // Child 0 of mRoot is vConf. The rows are found by their displayed names, and the
            // database name and icon are applied after the file's values.
            if (sql != null) (mRoot.getChildAt(0) as? KrDataCard)?.apply {
                this.listView.setValueByName(App.getStringRes(R.string.名称), sql.name)
                this.listView.setValueByName(App.getStringRes(R.string.图标), sql.img)
            }
        }
    }

    /**
     * Config rows are matched by their displayed name rather than their key. 标识 asks for
     * confirmation before replacing the value with a random token. 图标 opens the source chooser,
     * and 类型 offers the four type names. Any other row just gets keyboard focus.
     */
    fun onListItemClick(d: ListAdapter, v: View, position: Int) {
        val item = vConf.listView.list[position] ?: return
        when (item.name) {
            App.getStringRes(R.string.标识) -> {
                DiaUtils.showTextWithButtons("标识是区分扩展的唯一标识，一般情况下均不建议修改，是否确定修改标识。", App.getStringRes(R.string.修改), App.getStringRes(R.string.取消)) {
                    item.value = ExtUtils.randomToken()
                }
            }
            App.getStringRes(R.string.图标) -> {
                // The current icon is passed in as the starting value, and the chosen result
                // replaces it and redraws the row.
                chooseSource(vConf.listView.downX, vConf.listView.downY, true, vConf.listView.list[position].value) { res ->
                    item.value = res
                    vConf.listView.re(position)
                }
            }
            App.getStringRes(R.string.类型) -> {
                val items = listOf(TYPENAME_QM, TYPENAME_THEME, TYPENAME_PLUGIN, TYPENAME_SEARCHENGINE)
                DiaUtils.showRadioStringList(vConf.listView.downX, ViewUtils.getScreenY(v), items) { index ->
                    item.value = items[index]
                    // Switching to another type discards the old type card together with its
                    // unsaved values. Choosing the current type again is a no-op in setType.
                    setType(items[index])
                    vConf.listView.re(position)
                }
            }
            else -> {
                vConf.listView.focusEditText(position)
            }
        }
    }

    /**
     * Rebuilds vTypef for the named type. Each card gets sign equal to tName, which is the key
     * refresh saves it under and init reads it back from. A name matching no branch leaves vTypef
     * empty.
     */
    fun setType(tName: String) {
        if (tName == curType) return
        curType = tName
        vTypef.removeAllViews()
        var view: View? = null
        if (tName == TYPENAME_THEME) {
            view = createCard(tName, App.getStringRes(R.string.主题), true).also {
                it.listView.addItem(EdListItem("顶栏", App.getStringRes(R.string.顶栏), 0))
                it.listView.addItem(EdListItem("底栏", App.getStringRes(R.string.底栏), 0))
                it.listView.addItem(EdListItem("搜索页", App.getStringRes(R.string.搜索页), 0))
                it.listView.addItem(EdListItem("菜单栏", App.getStringRes(R.string.菜单栏), 0))
                it.listView.addItem(EdListItem("进度条位置", App.getStringRes(R.string.进度条位置), "顶栏", 0))
                it.listView.addItem(EdListItem(2, "轻站页面不显示顶栏"))

                it.listView.nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener { _, v, i ->
                    val item = it.listView.list[i]
                    // 进度条位置 starts as 顶栏 and is set from a two-option menu rather than by picking
                    // a file.
                    if (item.name == App.getStringRes(R.string.进度条位置)) {
                        DiaUtils.showRadioStrings(it.listView.downX, ViewUtils.getScreenY(v), TopBarChoiceCallback(item, it, i), "顶栏", "底栏")
                    } else {
                        // Every other row of the theme card takes a picked file path.
                        pickFile(it.listView.downX, ViewUtils.getScreenY(v), TextValueCallback(item, it, i))
                    }
                }

                // Check rows store their state as the text "true" or "false".
                it.listView.nAdapter?.onCheckedCallback = { isChecked, position ->
                    it.listView.list[position].value = isChecked.toString()
                }
            }
        } else if (tName == TYPENAME_QM) {
            view = createCard(tName, App.getStringRes(R.string.轻站), true).also {
                it.listView.addItem(EdListItem("主页", App.getStringRes(R.string.主页), 0))
                it.listView.addItem(EdListItem("搜索页", App.getStringRes(R.string.搜索页), 0))
                it.listView.addItem(EdListItem("设置页", App.getStringRes(R.string.设置页), 0))
                it.listView.addItem(EdListItem(15, ""))
                it.listView.addItem(EdListItem("常量", App.getStringRes(R.string.常量), 0).also {
                    it.valueType = 7
                })
                it.listView.addItem(EdListItem("地址补全", App.getStringRes(R.string.自动补全链接), 2))
                it.listView.nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener { _, v, i ->
                    val item = it.listView.list[i]
                    // Tapping any row of this card opens the file picker and writes the picked
                    // path into that row.
                    pickFile(it.listView.downX, ViewUtils.getScreenY(v), ItemValueCallback(item, it, i))
                }
            }
        } else if (tName == "网页脚本") {
            view = createCard(tName, App.getStringRes(R.string.脚本), true).also {
                it.listView.addItem(EdListItem("注入脚本", App.getStringRes(R.string.注入脚本), 0))
                it.listView.addItem(EdListItem("注入时机", App.getStringRes(R.string.注入时机), 0))
                it.listView.addItem(EdListItem("作用地址", App.getStringRes(R.string.作用地址), 12))

                it.listView.nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener { _, v, i ->
                    val item = it.listView.list[i]
                    when (item.name) {
                        App.getStringRes(R.string.注入脚本) -> {
                            // The script editor receives this row's newline-separated value, and
                            // its joined result comes back through ListValueCallback.
                            App.runWithActivity(DiaWebScriptAction(this, item.value, it.listView.downX, ViewUtils.getScreenY(v), ListValueCallback(item, it, i)))
                        }
                        else -> {
                            it.listView.focusEditText(i)
                        }
                    }
                }
                it.listView.nAdapter?.onTextChangedCallback = { text, position ->
                    it.listView.list[position].value = text
                }
            }
        } else if (tName == TYPENAME_SEARCHENGINE) {
            // The search engine editor is its own view type. init and refresh handle it under
            // TYPENAME_SEARCHENGINE rather than under a sign.
            view = KrMainSearchEngine(context, fileData)
        } else if (tName == TYPENAME_PLUGIN) {
            view = createCard(tName, App.getStringRes(R.string.插件), true).also {
                it.listView.addItem(EdListItem("后台常驻脚本", App.getStringRes(R.string.后台常驻脚本), 0))
                it.listView.addItem(EdListItem("设置页", App.getStringRes(R.string.设置页), 0))

                it.listView.nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener { _, v, i ->
                    val item = it.listView.list[i]
                    // Both plugin rows take a picked file path.
                    pickFile(it.listView.downX, ViewUtils.getScreenY(v), EngineValueCallback(item, it, i))
                }
            }
        }

        if (view != null) {
            if (view is KrDataCard) {
                // Set on every KrDataCard, which replaces the theme card's own handler with one
                // that does the same thing.
                view.listView.nAdapter?.onCheckedCallback = { isChecked, position ->
                    (view as KrDataCard).listView.list[position].value = isChecked.toString()
                }
            }
            vTypef.addView(view)
        }
    }

    /**
     * Collects the config rows into one EONObj and adds each type view, a card under its sign and
     * the search engine view under TYPENAME_SEARCHENGINE. The file and database row are written
     * only when sqlId is not -1. Any exception is printed and shown as "error". An exception after
     * the file write leaves the file saved and the database row not saved.
     */
    override fun refresh() {
        try {
            val old = ExtUtils.listToEonObj(vConf.listView.list)
            for (s in vTypef.children) {
                when (s) {
                    is KrDataCard -> {
                        old.put(s.sign, ExtUtils.listToEonObj(s.listView.list))
                    }
                    is KrMainSearchEngine -> {
                        old.put(TYPENAME_SEARCHENGINE, s.getObj())
                    }
                }
            }

            if (sqlId != -1L) {
                val sql = LitePal.find(KuoZhanSql::class.java, sqlId)
                // If 图标 is missing, the row keeps its current image.
                if (old.getStr("图标") != null) {
                    sql.img = old.getStr("图标") ?: ""
                }
                old.put("内核", 7)
                // If 名称 is missing, it is filled from the row before the file is written, so the
                // file carries the database name.
                if (old.getStr("名称") != null) {
                    sql.name = old.getStr("名称") ?: ""
                } else {
                    old.put("名称", sql.name)
                }
                // The file content is written before the remaining row fields are copied, and
                // sql.save runs last.
                FileIOUtils.writeFileFromString(getCurrentPath(), old.toString())
                // A null 版本 becomes 0, and null 更新地址, 作者 or 标识 values become empty strings.
                sql.version = old.getInt("版本") ?: 0
                sql.upUrl = old.getStr("更新地址") ?: ""
                sql.author = old.getStr("作者") ?: ""
                sql.sign = old.getStr("标识") ?: ""
                // hasSearch is reset on every save. It becomes true only for a 轻站 whose 轻站 section
                // has a 搜索页 entry.
                sql.hasSearch = false
                // The four type names map to codes 1, 2, 4 and 5. Any other 类型 leaves sql.type
                // unchanged.
                when (old.getStr("类型")) {
                    TYPENAME_QM -> {
                        sql.type = 1
                        sql.hasSearch = old.getEONObj("轻站")?.getStr("搜索页") != null
                    }
                    TYPENAME_THEME -> {
                        sql.type = 2
                    }
                    TYPENAME_PLUGIN -> {
                        sql.type = 4
                    }
                    TYPENAME_SEARCHENGINE -> {
                        sql.type = 5
                    }
                }
                sql.save()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            App.echo("error")
        }
    }

    /**
     * Factory for the config card and the type cards, where sign is the key the card's rows are
     * saved under.
     */
    fun createCard(sign: String, name: String, up: Boolean): KrDataCard {
        return KrDataCard(context).apply {
            setName(name)
            updateAddButton(up)
            this.sign = sign
        }
    }
}
