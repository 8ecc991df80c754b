/*
 * Edits one panel definition as four cards and converts it to and from an EONObj. createViews must
 * run first, since it builds the lateinit cards that getCardData and createEon read, and it fills
 * them from the incoming object's "属性", "界面操作", "数据" and "视图" entries. createEon writes the same
 * keys back from the cards' current lists. Each child view row stores the object text that
 * layoutDia returns, and fillLayoutList rebuilds that dialog's field list from the object's "引用"
 * value.
 */
package cn.obsavan.apps.extend.mk._manban.XianXingMianBan

import cn.obsavan.toolutils.ViewUtils.getScreenY as getY
import cn.obsavan.toolutils.ColorUtils.toRgbHex
import cn.obsavan.toolutils.ColorUtils.parseColor
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.kr.mk_card.QrCardData
import cn.obsavan.apps.extend.mk.MkEditorHost
import cn.obsavan.apps.extend.utils.ExtUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class QrXianXingMianBan(source: InputEditor): MkEditorHost(source) {

    /**
     * All four cards are assigned only inside createViews, so reading any of them before that call
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mAttr: KrDataCard
    lateinit var mVar: QrCardData
    lateinit var mViewVar: QrCardData

    lateinit var mChildView: KrDataCard

    override fun createViews(obj: EONObj?): MutableList<View> {
        val ls = mutableListOf<View>()

        mAttr = createCard(App.getStringRes(R.string.属性),true).apply {
            // The direction row starts at the first entry of directionOptions and is changed only
            // through the radio list opened on long click.
            addItem(EdListItem("方向", App.getStringRes(R.string.方向), directionOptions[0],0))
            addItem(EdListItem("内距",App.getStringRes(R.string.内距),"0",1))
            addItem(EdListItem(2,"加载完数据再加载子视图","false"))

            // A long click on the row named by the 方向 string opens the direction choices; any
            // other row gets focus in its editor instead.
            listView.nAdapter?.setOnItemLongClickListener { _, _, position ->
                val item = mAttr.listView.list[position] ?: return@setOnItemLongClickListener false
                if(item.name == App.getStringRes(R.string.方向)) {
                    DiaUtils.showRadioStringList(mAttr.listView.downX,mAttr.listView.downY, directionOptions) { p0 ->
                        item.value = directionOptions[p0]
                        mAttr.listView.re(position)
                    }
                } else {
                    mAttr.listView.focusEditText(position)
                }
                true
            }
            // Edits go straight into the list items, which createEon later serializes; a checked
            // change stores the Boolean as "true" or "false".
            listView.nAdapter?.onTextChangedCallback = { t,p ->
                mAttr.listView.list[p].value = t
            }
            listView.nAdapter?.onCheckedCallback = { p1, p2 ->
                mAttr.listView.list[p2].value = p1.toString()
            }
        }
        ls += mAttr

        mViewVar = QrCardData(ctx, getMkListener()).apply {
            setName(App.getStringRes(R.string.界面操作))
            setElementToolsVisible(true)
        }
        ls += mViewVar

        mVar = QrCardData(ctx, getMkListener()).apply {
            // The data card starts with one variable named 源 before any saved array is loaded into
            // it.
            appendItem(MkVarListItem(1, "源"))
        }
        ls += mVar

        mChildView = createCard("视图", false).apply {
            btnAdd.setOnClickListener {
                // Adding opens layoutDia with no prior text; an empty result adds nothing,
                // otherwise the returned object text becomes the name of a new type 3 row.
                layoutDia("") {
                    if(it.isEmpty()) return@layoutDia
                    mChildView.addItem(EdListItem(3, it))
                }
            }
            // Edit reopens layoutDia preloaded with the row's stored text and replaces it in
            // place; delete removes the row only when the confirmation returns choice 0.
            listView.nAdapter?.setOnItemLongClickListener { _, view, position ->
                val item = mChildView.listView.list[position] ?: return@setOnItemLongClickListener false
                val list = ArrayList<String>()
                list.addAll(listOf(App.getStringRes(R.string.编辑),App.getStringRes(R.string.删除)))
                DiaUtils.showRadioStringList(mChildView.listView.downX,getY(view), list) { i ->
                    val v = list[i]
                    if(v == App.getStringRes(R.string.编辑)) {
                        layoutDia(item.name) {
                            item.name = it
                            mChildView.listView.re(position)
                        }
                    } else if(v == App.getStringRes(R.string.删除)) {
                        DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)) {
                            if(it == 0) {
                                mChildView.listView.removeItem(position)
                            }
                        }
                    }
                }
                true
            }
            refresh()
        }
        ls += mChildView

        obj?.also {
            it.getEONObj("属性")?.also {o->
                ExtUtils.fillListFromEon(mAttr.listView.list, o)
                mAttr.listView.re()
            }
            it.getArrayObj("界面操作")?.also {o->
                mViewVar.loadFromArray(o)
            }
            it.getArrayObj("数据")?.also {o->
                mVar.loadFromArray(o)
            }
            // Only EONObj entries of the saved array become rows, each stored as its own text;
            // entries of other types are skipped.
            it.getArrayObj("视图")?.also { arr->
                arr.datas.forEach { value ->
                    if(value is EONObj) {
                        mChildView.addItem(EdListItem(3, value.toString(false)))
                    }
                }
            }
        }
        return ls
    }

    /**
     * The host receives the data card, not the interface-operation card.
     */
    override fun getCardData(): QrCardData? {
        return mVar
    }

    override fun createEon(): EONObj {
        return EONObj().apply {
            put("属性", ExtUtils.listToEonObj(mAttr.listView.list))

            // An empty data card leaves the 数据 key out entirely, while the other three keys are
            // always written.
            if(mVar.dataList.size != 0) put("数据", mVar.toEonArray())

            // Each child row's name is written as a plain string entry, in list order.
            put("视图", EONArray().apply {
                mChildView.listView.list.forEach {
                    put(EonStrObj(it.name))
                }
            })
            put("界面操作", mViewVar.toEonArray())
        }
    }

    fun layoutDia(v: String, callback: (v: String)->Unit) {
        val view = View.inflate(ctx, R.layout.qr_xianxingmianban_zi_layout, null)
        view.findViewById<View>(R.id.btnHelp).visibility = View.GONE
        val lv = view.findViewById<EdListView>(R.id.lv)
        lv.nAdapter?.onTextChangedCallback = { t,p ->
            lv.list[p].value = t
        }
        lv.nAdapter?.setOnItemLongClickListener { _, itemView, position ->
            val item = lv.list[position] ?: return@setOnItemLongClickListener false
            // Changing 引用 rebuilds the whole list from the current values, so the fields match the
            // new reference and values of fields that keep the same name carry over.
            if(position == 0) {
                source.showText(lv.downX, getY(itemView), "") {
                    lv.setItemValue(position, it)
                    // number items are stored as numbers, the rest as text
                    val eObj = EONObj()
                    lv.list.forEach { listItem ->
                        eObj.put(listItem.name, if(listItem.type != 1) listItem.value else StringUtils.toDouble(listItem.value))
                    }
                    fillLayoutList(lv, eObj.toString())
                }
            } else if(item.type == 12) {
                DiaUtils.showRadioStrings(lv.downX, getY(itemView), {
                    if(it == 0) {
                        App.runWithActivity {
                            var selectedColor = 0
                            try {
                                selectedColor = parseColor(item.value)
                            } catch (e: Exception) {
                            }
                            Widget.showColorTools(selectedColor, false) {
                                item.value = toRgbHex(it)
                                lv.re(position)
                            }
                        }
                    }
                }, App.getStringRes(R.string.颜色选择器))
            }
            true
        }
        fillLayoutList(lv, v)

        DiaUtils.showView(view) { dialog, act ->

            view.findViewById<View>(R.id.btn0).setOnClickListener {
                if(lv.list[0].value.isEmpty()) {
                    DiaUtils.showText(App.getStringRes(R.string.引用模块不可为空))
                    return@setOnClickListener
                }
                val eObj = EONObj()
                lv.list.forEach { listItem ->
                    eObj.put(listItem.name, if(listItem.type != 1) listItem.value else StringUtils.toDouble(listItem.value))
                }
                val callStr = eObj.toString(false, false, true)

                callback(callStr)
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.btn1).setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    /**
     * Rebuilds lv from the object text v: 引用 first, extra fields when 引用 is "#图片框" or "#文本框", then
     * the shared layout fields. For example {"引用":"#文本框"} yields 引用, 文本, 字体颜色, 字体大小, 宽, 高, 底色, 外距,
     * 内距 and 权重, with 引用 set to "#文本框" and every other value empty.
     */
    fun fillLayoutList(lv: EdListView, v: String) {
        lv.clear()
        lv.addItem(EdListItem(0,"引用"))
        val eObj = EONObj(v)
        var yStr: String? = eObj.getStr("引用")
        // The # prefix is stripped only for this comparison; the 引用 value read back below still
        // keeps it.
        if(yStr != null && yStr.startsWith("#")) {
            yStr = yStr.substring(1)
            if(yStr == "图片框") {
                lv.addItem(EdListItem(1,"圆角"))
                lv.addItem(EdListItem(12,"图片"))

            } else if (yStr == "文本框") {
                lv.addItem(EdListItem(12,"文本"))

                lv.addItem(EdListItem(12,"字体颜色"))

                lv.addItem(EdListItem(1, "字体大小"))
            }
        }

        lv.addItem(EdListItem(1,"宽"))
        lv.addItem(EdListItem(1,"高"))

        lv.addItem(EdListItem(12,"底色"))

        lv.addItem(EdListItem( 12, "外距", "", "左,上,右,下 或仅填一个数"))
        lv.addItem(EdListItem( 12, "内距", "", "左,上,右,下 或仅填一个数"))
        lv.addItem(EdListItem(1, "权重"))


        // Values are assigned only after every row exists, so a field absent from the object is
        // set to an empty string rather than left over from before.
        lv.list.forEach {
            it.value = eObj.getStr(it.name,true) ?: ""
        }
        lv.re()
    }

    companion object {
        /**
         * Index 0 is the default direction for a new panel.
         */
        val directionOptions = listOf("水平","垂直")
    }
}
