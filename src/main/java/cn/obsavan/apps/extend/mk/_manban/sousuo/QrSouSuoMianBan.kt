/*
 * Builds an editor panel from three cards: a data card, an input-field card and a button card.
 * createViews creates them, wires their add buttons and row clicks to the companion functions, and
 * restores their contents from an EONObj under the keys 数据, 输入框 and 按钮. createEon writes the same
 * three keys back from the current rows. Every input or button row keeps its whole entry as EON
 * text in the row's name. Add and edit dialogs rebuild that text and write it into the list.
 * createViews must run first, since it is the only place the three lateinit card fields are
 * assigned.
 */
package cn.obsavan.apps.extend.mk._manban.sousuo

import cn.obsavan.utils.DimenUtils
import android.view.View
import android.widget.EditText
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj
import cn.obsavan.apps.extend.filechooser.InputEditor
import cn.obsavan.apps.extend.kr.mk_card.KrDataCard
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem
import cn.obsavan.apps.extend.kr.mk_card.QrCardData
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.extend.mk.MkEditorHost
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import adapter.ListAdapter
class QrSouSuoMianBan(editor: InputEditor) : MkEditorHost(editor) {
    /**
     * Assigned only in createViews, so getCardData or createEon called earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mVar: QrCardData
    lateinit var mInputVf: KrDataCard
    lateinit var mBtnVf: KrDataCard
    override fun getCardData(): QrCardData? {
        return mVar
    }

    override fun createViews(obj: EONObj?): MutableList<View> {

        val list = mutableListOf<View>()

        mVar = QrCardData(ctx, MKR.getMkListener(this))
        // Seeds the data card with one item before any saved data is applied.
        mVar.appendItem(MkVarListItem(1, "源"))
        list.add(mVar)

        mInputVf = createCard("输入框", false)
        // Handlers receive this panel explicitly because the companion functions have no instance
        // of their own.
        mInputVf.btnAdd.setOnClickListener { onInputAdd(this, it) }
        mInputVf.listView.nAdapter?.setOnItemClickListener { adapter, v, position ->
            showInputItemMenu(this, adapter, v, position)
        }
        mInputVf.refresh()
        list.add(mInputVf)

        mBtnVf = createCard("按钮", false)
        mBtnVf.btnAdd.setOnClickListener { onBtnAdd(this, it) }
        mBtnVf.listView.nAdapter?.setOnItemClickListener { adapter, v, position ->
            showBtnItemMenu(this, adapter, v, position)
        }
        mBtnVf.refresh()
        list.add(mBtnVf)

        obj?.let {
            // Each key is restored only when present, so a saved object without 输入框 leaves that
            // card empty.
            it.getArrayObj("数据")?.let { arr -> mVar.loadFromArray(arr) }

            it.getArrayObj("输入框")?.let { arr->
                for(i in arr.datas){
                    // Only EONObj elements become rows, and every other element kind is skipped
                    // silently.
                    if(i is EONObj){
                        mInputVf.addItem(EdListItem(3,i.toString(false)))
                    }
                }
            }

            it.getArrayObj("按钮")?.let { arr->
                for(i in arr.datas){
                    if(i is EONObj){
                        mBtnVf.addItem(EdListItem(3,i.toString(false)))
                    }
                }
            }
        }

        return list
    }

    override fun createEon(): EONObj {

        val obj = EONObj()

        // The data key is written only when the data card has entries, while the input and button
        // arrays are always written, even when empty.
        if(mVar.dataList.size!=0){
            obj.put("数据",mVar.toEonArray())
        }

        val inputArr = EONArray()
        // Each row contributes its stored text as one string element, in list order.
        for(item in mInputVf.listView.list){
            inputArr.put(EonStrObj(item.name))
        }
        obj.put("输入框",inputArr)

        val btnArr = EONArray()
        for(item in mBtnVf.listView.list){
            btnArr.put(EonStrObj(item.name))
        }
        obj.put("按钮",btnArr)

        return obj
    }

    /**
     * Shows a two-row form (标题 and 视图). The form is prefilled from json when that is non-empty. On
     * confirm it passes the rows as EON text to callback, and the dialog closes only after the
     * first row passes the non-empty check.
     */
    fun showLayoutDialog(json:String, callback:(String) -> Unit){
        val view = View.inflate(ctx,R.layout.qr_xianxingmianban_zi_layout,null)
        view.findViewById<View>(R.id.btnHelp).visibility = View.GONE
        val lv = view.findViewById<EdListView>(R.id.lv)

        // Typing is copied into the row's value, because confirm reads lv.list values rather than
        // the views.
        lv.nAdapter?.onTextChangedCallback = { s, i ->
            lv.list[i].value = s
        }
        lv.nAdapter?.setOnItemClickListener { adapter, v, position ->
            onLayoutItemClick(lv, this, adapter, v, position)
        }

        lv.addItem(EdListItem(12,"标题"))
        lv.addItem(EdListItem(0,"视图"))

        // Button listeners are attached inside the showView callback because that is where the
        // dialog handle needed for dismiss becomes available.
        DiaUtils.showView(view) { dialog, s ->
            view.findViewById<View>(R.id.btn0).setOnClickListener {
                val value = lv.list[0].value
                // An empty title shows a message and keeps the dialog open, so callback is not
                // invoked.
                if (value.isEmpty()) {
                    DiaUtils.showText(App.getStringRes(R.string.引用模块不可为空))
                }else{
                    val obj = EONObj()
                    for (item in lv.list) {
                        // items of type 1 hold a value that is converted before saving
                        if (item.type != 1) {
                            obj.put(item.name, item.value)
                        } else {
                            obj.put(item.name, StringUtils.toDouble(item.value))
                        }
                    }
                    callback.invoke(obj.toString(false,false,true))
                    dialog.dismiss()
                }
            }
            view.findViewById<View>(R.id.btn1).setOnClickListener {
                dialog.dismiss()
            }
        }

        // Prefill runs after the dialog is shown. onBtnAdd passes an empty string, so a new button
        // starts with blank rows.
        if(json.isNotEmpty()){
            val obj = EONObj(json)
            lv.setItemValue(0,obj.getStr("标题"))
            lv.setItemValue(1,obj.getStr("视图"))
        }
    }

    companion object{

        /**
         * Row 0 toggles the keyboard on its EditText. Row 1 opens ban.source's text picker at the
         * touch x and the view's screen y and stores the picked text in row 1. Any other position
         * does nothing.
         */
        fun onLayoutItemClick(lv: EdListView, ban: QrSouSuoMianBan, adapter: ListAdapter, view: View, i: Int){
            if (lv.list[i] != null) {
                if (i == 0) {
                    val valueView = lv.nAdapter?.getViewByPosition(lv, i, R.id.value)
                    if (valueView is EditText) {
                        DimenUtils.toggleKeyboard(valueView.context, valueView, false)
                    }
                } else if (i == 1) {
                    ban.source.showText(lv.downX, ViewUtils.getScreenY(view), "") {
                        lv.setItemValue(i, it)
                    }
                }
            }
        }

        fun onInputAdd(ban:QrSouSuoMianBan,view: View){
            // Both fields must be non-empty. Otherwise a message is echoed and no row is added.
            // For example, title "名称" and name "key" store {标题, 变量名} as the row text.
            cn.obsavan.toolutils.DiaUtils.showInput(App.getStringRes(R.string.添加), App.getStringRes(R.string.标题), App.getStringRes(R.string.变量名),
                null, null, null, null, 1) { title,mk->
                    if(title.isNotEmpty() && mk.isNotEmpty()){
                        val obj = EONObj()
                        obj.put("标题",title)
                        obj.put("变量名",mk)
                        ban.mInputVf.addItem(EdListItem(3,obj.toString(false)))
                    }else{
                        App.echo(App.getStringRes(R.string.值不可为空))
                    }
                }
        }

        fun showInputItemMenu(ban:QrSouSuoMianBan, adapter: ListAdapter, view: View, i:Int){
            val k = ban.mInputVf.listView
            // Stops quietly if there is no row at i.
            val item = k.list[i] ?: return
            val list = mutableListOf<String>()
            list.addAll(arrayOf(App.getStringRes(R.string.编辑), App.getStringRes(R.string.删除)))
            // The chosen entry is identified by comparing its localized string, not by its index.
            DiaUtils.showRadioStringList(k.downX,ViewUtils.getScreenY(view),list) { index ->
                val it = list[index]
                if (it == App.getStringRes(R.string.编辑)) {
                    // Parses the row's stored text so the edit dialog can prefill both fields,
                    // falling back to "" when a key is absent.
                    val obj = EONObj(item.name)

                    DiaUtils.showInputDefault(App.getStringRes(R.string.编辑),
                        App.getStringRes(R.string.标题),
                        App.getStringRes(R.string.变量名),
                        obj.getStr("标题") ?: "",
                        obj.getStr("变量名") ?: ""){ title,mk ->
                        obj.put("标题", title)
                        obj.put("变量名", mk)
                        // The edited object replaces the row text, so later calls to createEon
                        // pick up the change.
                        item.name = obj.toString(false)
                        k.re(i)
                    }

                } else if (it == App.getStringRes(R.string.删除)) {
                    DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)){ it0->
                        if(it0 == 0){
                            k.removeItem(i)
                        }
                    }
                }
            }
        }


        fun onBtnAdd(ban:QrSouSuoMianBan,view: View){
            // Opens a blank layout dialog. The returned text becomes a new row only when it is
            // non-empty.
            ban.showLayoutDialog("") { text ->
                if(text.isNotEmpty()){
                    ban.mBtnVf.addItem(EdListItem(3,text))
                }
            }
        }

        fun showBtnItemMenu(ban:QrSouSuoMianBan, adapter: ListAdapter, view: View, i:Int){

            val k = ban.mBtnVf.listView
            val item = k.list[i] ?: return
            val list = mutableListOf<String>()
            list.addAll(arrayOf(App.getStringRes(R.string.编辑), App.getStringRes(R.string.删除)))
            DiaUtils.showRadioStringList(k.downX, ViewUtils.getScreenY(view), list) { index ->
                val it = list[index]
                if (it == App.getStringRes(R.string.编辑)) {
                    // Passes the stored EON text so the dialog prefills 标题 and 视图. The confirmed
                    // text then overwrites the row's name.
                    ban.showLayoutDialog(item.name){ text ->
                        item.name = text
                        k.re(i)
                    }
                } else if (it == App.getStringRes(R.string.删除)) {
                    DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)){ it0->
                        if(it0 == 0){
                            k.removeItem(i)
                        }
                    }
                }
            }
        }
    }
}
