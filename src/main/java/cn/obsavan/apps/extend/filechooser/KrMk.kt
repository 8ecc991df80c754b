/*
 * Edits one module file: the info card's first row holds the module type, its second row the
 * source value, and an editor host chosen by type adds its own views below. The file at
 * fileData.path is parsed once in init into eonObj, which seeds both the card and the host's
 * views. setType(String) builds an InputEditor adapter and passes the chosen host to
 * setType(MkEditorHost), which swaps the views. refresh writes the card rows plus the host's data
 * back to the same file, and the hidden ECodeEditView covers everything when a host asks for code
 * editing.
 */
package cn.obsavan.apps.extend.filechooser

import cn.obsavan.apps.extend.kr.KR
import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.kr.editor.ECodeEditView
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.extend.mk.MkEditorHost
import cn.obsavan.apps.extend.mk._bofangqi.PlayerSettingsPage
import cn.obsavan.apps.extend.mk.customview.EvCardPage
import cn.obsavan.apps.extend.mk._liu_lan_kuang.QrLiuLanKuang
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QrTabMianBan
import cn.obsavan.apps.extend.mk._manban.XianXingMianBan.QrXianXingMianBan
import cn.obsavan.apps.extend.mk._manban.biaoqianji.BiaoQianKuaiMianBan
import cn.obsavan.apps.extend.mk._manban.gundong.QrGunDongMianBan
import cn.obsavan.apps.extend.mk._manban.sousuo.QrSouSuoMianBan
import cn.obsavan.apps.extend.mk._shuju.HuanDeng.MkrHuanDeng
import cn.obsavan.apps.extend.mk._shuju.LieBiao.ListAttrPanel
import cn.obsavan.apps.extend.mk._shuju.LiuBiaoQian.LiuBiaoQianCard
import cn.obsavan.apps.extend.mk._zhuti.menu.QrMenu
import cn.obsavan.apps.extend.mk._zhuti.nav.QrNav
import cn.obsavan.apps.extend.mk._zhuti.touchNav.TouchNavAttrEditor
import cn.obsavan.apps.extend.utils.E3FunEditUtils
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.item.NetItem
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.NetItemEditer
import cn.obsavan.utils.DimenUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import com.blankj.utilcode.util.FileIOUtils
import eon.node.ContainerNode
import java.io.File
import cn.obsavan.toolutils.ViewUtils

/**
 * 模块编辑器
 */
@SuppressLint("ViewConstructor")
class KrMk(context: Context, override var fileData: KR.FileData): FrameLayout(context), KR {
    /**
     * Parsed file contents; null when the file is missing or fails to parse, in which case host
     * views are built from null.
     */
    var eonObj: EONObj? = null
    var mRoot: LinearLayout
    /**
     * Active editor host; null until setType(MkEditorHost) runs. While it is null, refresh writes
     * nothing and attach does nothing.
     */
    var jiekou: MkEditorHost? = null
    var mCoder: ECodeEditView
    var mXinxi: KrDataCard

    init {
        val scrollv = NestedScrollView(context)
        mRoot = LinearLayout(context)
        mRoot.setPadding(ViewUtils.dpToPx(50), ViewUtils.dpToPx(50), ViewUtils.dpToPx(50), ViewUtils.dpToPx(50))
        mRoot.orientation = LinearLayout.VERTICAL
        scrollv.addView(mRoot)
        addView(scrollv)
        mCoder = ECodeEditView(context)
        // Clickable, so touches on the overlay are consumed instead of reaching the scroll view
        // underneath.
        mCoder.isClickable = true
        addView(mCoder)
        mCoder.visibility = GONE

        val 模块信息 = App.getStringRes(R.string.模块信息)
        mXinxi = KrDataCard(context)
        mXinxi.setName(模块信息)
        mXinxi.updateAddButton(true)
        val 模块类型 = App.getStringRes(R.string.模块类型)
        // Row 0 is the type row; setItemValue only writes row 1 and does nothing while this is the
        // only row.
        mXinxi.listView.addItem(EdListItem("类型", 模块类型, ""))
        mXinxi.listView.nAdapter?.onItemClickListener = KrMkItemClickListener(this)
        mRoot.addView(mXinxi)
        // Any exception while checking the path counts as a missing file.
        val exists = try {
            File(getCurrentPath()).exists()
        } catch (e: Exception) {
            false
        }
        eonObj = if (exists) {
            try {
                EONObj(FileIOUtils.readFile2String(getCurrentPath()))
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        eonObj?.run {
            val 类型 = this["类型"]
            if(类型 is String) {
                setType(类型)
            }
            val 源 = this["源"]
            // The source is applied only if a second row exists by now. A String is stored as type
            // 0; any other non-null value is stored with its EONObj type code and string form.
            if(mXinxi.listView.getCount() > 1) {
                if (源 is String)
                    setItemValue(0,源)
                else if(源 != null)
                    setItemValue(EONObj.typeCode(源),EONObj.asString(源))
            }
        }
    }

    fun setType(name: String) {
        mXinxi.listView.setItemValue(0, name)
        // Adapter handed to the chosen host: version and title come from fileData, and file, menu,
        // code and function requests are forwarded to this view.
        val jk = object: InputEditor() {
            override fun getVersion(): Long {
                return fileData.storageId
            }

            override fun getTitle(): String {
                return fileData.path
            }

            override fun getLabel(path: String): String {
                return toAbsolutePath(path)
            }

            override fun showTextImpl(x: Float, y: Float, exts: String, isSave: Boolean, callback: (String) -> Unit) {
                this@KrMk.pickFileWithExt(x,y,exts,isSave,callback)
            }

            override fun showMenu(x: Float, y: Float, isSearch: Boolean, defaultValue: String, callback: (String) -> Unit) {
                this@KrMk.chooseSource(x,y,isSearch,defaultValue,callback)
            }

            override fun attach(def: CodeEditResult, node: ContainerNode?, callback: (CodeEditResult) -> Unit) {
                // Without an active host no listener can be made, so the request is dropped and
                // callback is never called.
                if(jiekou == null) return
                mCoder.visibility = VISIBLE

                mCoder.bindData(def, node, MKR.getMkListener(jiekou!!),callback)
            }

            override fun insertAt(x: Float, y: Float, func: CodeEditResult, callback: (CodeEditResult) -> Unit) {
                E3FunEditUtils.selectFun(x,y,this@KrMk, func,callback)
            }
        }

        // Names are compared with localized resources. The literal "卡片面板" also selects the tab
        // panel, and any unmatched name falls back to ListAttrPanel.
        setType(when(name) {
            App.getStringRes(R.string.流标签) -> LiuBiaoQianCard(jk)
            App.getStringRes(R.string.幻灯片) -> MkrHuanDeng(jk)
            App.getStringRes(R.string.标签块) -> BiaoQianKuaiMianBan(jk)
            App.getStringRes(R.string.列表)
                , App.getStringRes(R.string.通用列表)
                -> ListAttrPanel(jk)
            App.getStringRes(R.string.TAB面板)
                , "卡片面板"
                -> QrTabMianBan(jk)
            App.getStringRes(R.string.线性面板) -> QrXianXingMianBan(jk)
            App.getStringRes(R.string.滚动面板) -> QrGunDongMianBan(jk)
            App.getStringRes(R.string.搜索面板) -> QrSouSuoMianBan(jk)
            App.getStringRes(R.string.自定义) -> EvCardPage(jk)
            App.getStringRes(R.string.浏览框) -> QrLiuLanKuang(jk)
            App.getStringRes(R.string.导航) -> QrNav(jk)
            App.getStringRes(R.string.菜单) -> QrMenu(jk)
            App.getStringRes(R.string.手势导航) -> TouchNavAttrEditor(jk)
            App.getStringRes(R.string.播放器) -> PlayerSettingsPage(jk)
            else -> ListAttrPanel(jk)
        })
    }

    override fun getCurrentPath(): String
        = fileData.path

    override fun pickFile(x: Float, y: Float, callback: (String) -> Unit) {
        pickFileDefault(x,y,callback)
    }

    override fun toRelativePath(path: String): String {
        return super.toRelativePath(path)
    }

    override fun refresh() {
        val jkk = jiekou ?: return

        // Card rows are converted first, then each entry of the host's createEon result is put
        // into the same object, and the whole file is rewritten.
        val obj = ExtUtils.listToEonObj(mXinxi.listView.list)
        jkk.createEon().datas.forEach {
            obj.put(it.key,it.value)
        }
        FileIOUtils.writeFileFromString(getCurrentPath(),obj.toString())
    }

    fun editDataCode(str: String, callback: (String) -> Unit) {
        // Text that fails to parse as a NetItem opens the editor on an empty NetItem instead of
        // aborting.
        val item = try {
            NetItem(str)
        } catch (e: Exception) {
            NetItem()
        }

        App.runWithActivity {
            // The callback receives the edited item's toString(true) form when the dialog's
            // listener fires.
            NetItemEditer(item, listener = {d ->
                callback.invoke(d.toString(true))
            }).show(it.supportFragmentManager, null)
        }
    }

    fun setItemValue(typeCode:Int,value:String) {
        if(mXinxi.listView.getCount() == 1) return

        // Always row 1, whichever row triggered the change; the row is redrawn after both fields
        // are set.
        val item = mXinxi.listView.getItem(1)
        item.valueType = typeCode
        item.value = value
        mXinxi.listView.re(1)
    }

    fun setType(jk: MkEditorHost) {
        // 不在主线程时切换到主线程再执行
        if (!DimenUtils.isMainThread()) {
            App.runOnUi {
                setType(jk);
            }
            return
        }

        // 清除旧模块中已登记的非 0 类型顶层变量
        val mmJk = jiekou
        // If the old host declared a level-0 entry "x" with a non-zero type, any "x" key-value in
        // eonObj's "数据" array is removed, so the new host does not read it.
        if(mmJk?.getCardData() != null) {
            val types = HashMap<String,Int>()
            val confList = mmJk.getCardData()
            confList!!.dataList.forEach {
                if(it.level == 0 && it.type != 0) {
                    types[it.name] = 1
                }
            }
            val datas = eonObj?.getArrayObj("数据")
            if(datas != null) {
                var i = 0
                // The index only advances when nothing was removed, so adjacent matches are not
                // skipped.
                while(i < datas.datas.size) {
                    val v = datas.datas[i]
                    if(v is EonK2V && types.containsKey(v.name)) {
                        datas.datas.removeAt(i)
                    } else {
                        ++i
                    }
                }
            }
        }

        // The info card is re-added first so it stays above the new host's views.
        mRoot.removeAllViews()
        jiekou = jk
        mRoot.addView(mXinxi)
        jk.createViews(eonObj).forEach {
            mRoot.addView(it)
        }
        // Replaces the 50dp padding set in init with 150 px at the bottom only.
        mRoot.setPadding(0, 0, 0, 150)
    }
}
