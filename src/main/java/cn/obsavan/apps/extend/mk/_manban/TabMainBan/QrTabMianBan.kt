/*
 * Builds an editor panel with four cards: attributes, child views, interface operations and data.
 * It converts them to and from an EONObj. createViews must run before createEon or any click
 * handler, because it sets every lateinit card. Each child view is kept as EON object text in an
 * item's name and edited in a dialog list, which showEditorFromString rebuilds from that text. The
 * dialog adds extra rows when 引用 starts with "#" and names a known widget.
 */
package cn.obsavan.apps.extend.mk._manban.TabMainBan

import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import android.view.View
import android.widget.EditText
import adapter.ListAdapter
import cn.obsavan.toolutils.ColorUtils
import app.dispatch.CallbackDispatcher
import cn.wellalix.frame.vue.videoplayer.ActionDispatcher
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.filechooser.KrMultiActionListener
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherD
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

class QrTabMianBan(editor: InputEditor)
    : MkEditorHost(editor) {

    /**
     * Data card returned by getCardData; createEon writes it under 数据 only when it holds entries.
     */
    lateinit var mVar: QrCardData
    /**
     * Interface-operations card; unlike mVar it is written under 界面操作 even when empty.
     */
    lateinit var mViewVar: QrCardData

    /**
     * Attribute card whose item values are updated in place by the text and checkbox callbacks set
     * in createViews.
     */
    lateinit var mAttr: KrDataCard
    /**
     * Child-view card; each type 3 item stores one child definition as text in its name, not its
     * value.
     */
    lateinit var mChildView: KrDataCard

    override fun getCardData(): QrCardData? = mVar

    /**
     * Creates the cards in display order, then fills them from obj; with a null obj every card
     * keeps its defaults.
     */
    override fun createViews(obj: EONObj?): List<View> {
        val ls = ArrayList<View>()
        mAttr = createCard(App.getStringRes(R.string.属性),true).apply {

            addItem(EdListItem("方向", App.getStringRes(R.string.方向), ORIENTATIONS[0], 0))
            // The checkbox state is kept as the string "false" or "true", so every attribute value
            // stays a String.
            addItem( EdListItem(2, "加载完数据再加载子视图", value = false.toString()) )
            /**
             * 事件
             */
            listView.nAdapter?.onItemClickListener = ActionDispatcher(this@QrTabMianBan,3)
            listView.nAdapter?.onTextChangedCallback = {value,i->
                listView.list[i].value = value
            }
            // Converts the Boolean with toString, matching the string stored when the item was
            // created.
            listView.nAdapter?.onCheckedCallback = {value,i->
                listView.list[i].value = value.toString()
            }
        }
        ls.add(mAttr)

        mChildView= createCard("视图", false).apply {
            btnAdd.setOnClickListener(
                EditorClickDispatcherD(this@QrTabMianBan,5)
            )
            listView.nAdapter?.onItemClickListener = CallbackDispatcher(this@QrTabMianBan,3)
            refresh()
        }
        ls.add(mChildView)


        mViewVar = QrCardData(ctx, getMkListener())
        mViewVar.setName(App.getStringRes(R.string.界面操作))
        mViewVar.setElementToolsVisible(true)
        ls.add(mViewVar)


        mVar = QrCardData(ctx, getMkListener())
        mVar.appendItem(MkVarListItem(1,"源"))
        ls.add(mVar)

        if(obj!=null){
            obj.getEONObj("属性")?.let{
                // The list is redrawn after the loaded values are written into its items.
                ExtUtils.fillListFromEon(mAttr.listView.list,it)
                mAttr.listView.re()
            }

            obj.getArrayObj("界面操作")?.let {
                mViewVar.loadFromArray(it)
            }

            obj.getArrayObj("数据")?.let {
                mVar.loadFromArray(it)
            }

            obj.getArrayObj("视图")?.let {
                // Entries that are not EONObj are skipped; each object is turned into text with
                // toString(false) and kept as the item name.
                it.datas.forEach { data->
                    if(data is EONObj){
                        mChildView.addItem(EdListItem(3, data.toString(false)))
                    }
                }
            }
        }
        return ls
    }

    /**
     * Reads the cards set up by createViews, so it must not run before that method.
     */
    override fun createEon(): EONObj {
        val eon = EONObj()
        eon.put("属性", ExtUtils.listToEonObj(mAttr.listView.list))
        // Leaves out 数据 when the card is empty; 视图 and 界面操作 are always written.
        if(mVar.dataList.size!=0) {
            eon.put("数据", mVar.toEonArray())
        }

        val viewArr = EONArray()
        mChildView.listView.list.forEach {
            // Wraps each stored name in braces, so a name "x" is saved as the string "{x}".
            viewArr.put(EonStrObj(
                StringBuilder()
                            .append('{')
                            .append(it.name)
                            .append('}')
                            .toString()
                     )
            )
        }
        eon.put("视图",viewArr)
        eon.put("界面操作",mViewVar.toEonArray())
        return eon
    }

    /**
     * Shows the child-view dialog for value, which is an empty string for a new child; callback
     * gets the serialized rows only on confirm.
     */
    fun layoutDia(value: String, callback: (value: String) -> Unit) {
        val view = View.inflate(ctx, R.layout.qr_xianxingmianban_zi_layout, null)
        view.findViewById<View>(R.id.btnHelp).setOnClickListener(
            TabMenuClickListener.HELP
        )
        val lv = view.findViewById<EdListView>(R.id.lv)
        lv.nAdapter?.onTextChangedCallback = {value,i->
            lv.list[i].value = value
        }
        lv.nAdapter?.onItemClickListener= KrMultiActionListener(lv, this, 1)

        showEditorFromString(lv, value)


        DiaUtils.showView(view) { dia, act ->
            view.findViewById<View>(R.id.btn0).setOnClickListener {
                // Row 0 is always the 引用 row, because showEditorFromString adds it first.
                if (lv.list[0].value.isEmpty()) {
                    App.echo(App.getStringRes(R.string.引用模块不可为空))
                    return@setOnClickListener
                }
                val eon = EONObj()
                lv.list.forEach {
                    // 类型为 1 的项转为整数后写入
                    eon.put(if (it.type != 1) it.name else it.name, if (it.type != 1) it.value else StringUtils.toInt(it.value))
                }
                val str = eon.toString(false, false, true)
                callback(str)
                dia.dismiss()
            }
            view.findViewById<View>(R.id.btn1).setOnClickListener { dia.dismiss() }
        }
    }

    /**
     * Offers edit and delete for one child; the choice is matched by its label text, not by index.
     */
    fun showChildItemMenu(adapter: ListAdapter, view: View, position: Int) {
        // Returns without a menu when no item exists at position.
        val item = mChildView.listView.list[position]?:return
        val ls = ArrayList<String>()
        val stringRes = arrayOf(App.getStringRes(R.string.编辑), App.getStringRes(R.string.删除))
        ls.addAll(stringRes.asList())
        DiaUtils.showRadioStringList(mChildView.listView.downX, ViewUtils.getScreenY(view), ls) { i ->
            if (ls[i] == App.getStringRes(R.string.编辑)) {
                val name = item.name
                layoutDia(name) {
                    item.name = it
                    // Only the edited row is redrawn after its name is replaced with the new
                    // definition.
                    mChildView.listView.re(position)
                }
            } else if (ls[i] == App.getStringRes(R.string.删除)) {
                DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)) { choice ->
                    if (choice == 0) {
                        // Removes the item only when the confirm dialog returns choice 0.
                        mChildView.listView.removeItem(position)
                    }
                }
            }
        }
    }

    /**
     * The orientation row opens a picker at the last touch point; other rows toggle the keyboard
     * for their EditText value view.
     */
    fun onAttrItemClick(adapter: ListAdapter, v: View, pos: Int) {
        val item = mAttr.listView.list[pos]?:return
        if(item.name== App.getStringRes(R.string.方向)){
            DiaUtils.showRadioStringList(mAttr.listView.downX,mAttr.listView.downY,ORIENTATIONS){ index->
                item.value = ORIENTATIONS[index]
                mAttr.listView.re(pos)
            }
        }else{
            val hostView = mAttr.listView.nAdapter?.getViewByPosition(mAttr.listView, pos, R.id.value)
            if(hostView is EditText){
                DimenUtils.toggleKeyboard(hostView.context, hostView, false)
            }
        }
    }

    /**
     * Opens an empty dialog and adds the confirmed definition as a new type 3 item; an empty
     * result is ignored.
     */
    fun onAddChildClick(view: View) {
        layoutDia(""){
            if(it.isEmpty()) { return@layoutDia }
            mChildView.addItem(
                EdListItem(3, it)
            )
        }
    }

    /**
     * Handles dialog rows: row 0 picks the 引用 source, and type 12 rows offer a color picker.
     */
    fun onLayoutItemClick(lv: EdListView, adapter: ListAdapter, v: View, pos: Int) {
        val item: EdListItem = lv.list[pos]?:return
        if(pos==0){
            source.showText(lv.downX,ViewUtils.getScreenY(v),""){
                // The value is set before serializing, so the rebuilt list sees the new 引用. Rows
                // that survive keep their values. For example, switching from #文本框 to #图片框 keeps
                // 标题 and 变量名 and drops the text rows.
                lv.setItemValue(pos,it)
                val map = lv.list
                val eon = EONObj()
                map.forEach {
                    eon.put(if (it.type != 1) it.name else it.name, if (it.type != 1) it.value else StringUtils.toInt(it.value))
                }
                val str = eon.toString()

                showEditorFromString(lv,str)
            }
        }else if(item.type==12){
            DiaUtils.showRadioStrings(lv.downX,ViewUtils.getScreenY(v),{ i ->
                if (i == 0) {
                    // Falls back to 0 when the current value cannot be parsed as a color.
                    var color = 0
                    try {
                        color = ColorUtils.parseColor(item.value)
                    } catch (e: Exception) {
                    }
                    Widget.showColorTools(color, false) {
                        // The picked color is stored as an RGB hex string and only that row is
                        // redrawn.
                        item.value = ColorUtils.toRgbHex(it)
                        lv.re(pos)
                    }
                }
            }, App.getStringRes(R.string.颜色选择器))
        }
    }

    /**
     * Clears lv and rebuilds its rows from str: 引用 first, then widget-specific rows, then 标题 and
     * 变量名.
     */
    fun showEditorFromString(lv: EdListView, str: String) {
        lv.clear()
        lv.addItem(EdListItem(0, "引用"))

        val obj = EONObj(str)
        val ykUrl: String? = obj.getStr("引用")
        // Only a "#" prefix selects extra rows; 图片框 and 文本框 are the names checked, and any other
        // name gets just the common rows.
        if(ykUrl != null && ykUrl.startsWith("#")){
            val s = ykUrl.substring(1)
            if(s == "图片框"){
                lv.addItem(EdListItem(1, "圆角"))
                lv.addItem(EdListItem(12, "图片"))
            }
            if(s == "文本框"){
                lv.addItem(EdListItem(12, "文本"))
                lv.addItem(EdListItem(12, "字体颜色"))
                lv.addItem(EdListItem(1, "字体大小"))
            }
        }
        lv.addItem(EdListItem(12, "标题", "", "若标题即引用文件名则无需更改"))
        lv.addItem(EdListItem(12, "变量名", "", "详细使用介绍请查看帮助"))

        // Each row takes the value stored under its own name in obj, or an empty string when that
        // key is missing.
        lv.list.forEach {
            var v = obj.getStr(it.name, true)
            if(v == null) v = ""
            it.value = v
        }

        lv.re()
    }

    companion object {
        /**
         * The first entry is the default direction, and the chosen text itself is stored as the
         * value.
         */
        val ORIENTATIONS = listOf("水平","垂直")
    }
}
