/*
 * Shows an editable, reorderable list of ItemInfo entries, each stored under the key "obj" in a
 * ListItem2, and works in two modes chosen by setTitle. In event mode, entries are picked from a
 * shared object-select dialog of EventNodes. Otherwise they are built in a function-editor dialog
 * with a name, "name:type" parameter tags, a return type and notes. The init block routes row
 * child clicks to moving, deleting, note editing and code editing through the MkEditor listener,
 * and attaches a drag helper that swaps rows in the list the adapter shares. loadItems appends
 * entries from an EONArray, and toEonArray writes the current list back out as one EONObj per row.
 */
package cn.obsavan.apps.extend.mk.tools

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.app.ColorPalette
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE2
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.eon.eonobj.EonKey
import cn.obsavan.apps.extend.eon.eonobj.EonText
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherB
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjectSelectDialog
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ViewClickDispatcher
import cn.obsavan.apps.extend.mk.MkListener as MkEditor
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.TagListView
import cn.obsavan.toolutils.DiaUtils
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.toolutils.listview.ItemAdapter
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.utils.DimenUtils

import adapter.BaseViewHolder
import drag.DragCallback

import com.blankj.utilcode.util.KeyboardUtils

import model.ItemInfo
import eon.node.ContainerNode
import jian.syntax.EventNode
import jian.syntax.ParamDef
import jian.syntax.TypeNode

import java.util.Collections

/**
 * A card holding one list of entries plus the dialogs that create and edit them; every edit writes
 * into listView.list and then redraws through re().
 */
@SuppressLint("ViewConstructor")
class MkCardFun(context: Context, val listener: MkEditor) : LinearLayout(context) {

    companion object {
        val DEFAULT_MODE = 0
    }
    val listView: ListView

    /**
     * Starts true and is recomputed by setTitle; it decides whether config, notes and add clicks
     * open the event picker or the function editor.
     */
    var eventMode = true

    var downX = 0f

    var downY = 0f

    init {
        // Inflating with this as root attaches the layout's views to the card, which is what lets
        // the findViewById calls below find them.
        inflate(context, R.layout.qr_card_event, this)
        listView = findViewById<ListView>(R.id.listView)!!
        // The adapter is given listView.list itself as its data, so edits to that list followed by
        // re() show up in the rows, and drag swaps in onItemMove reorder the same list.
        listView.applyLayout(Adapter(R.layout.qr_ev_card_fun_item, listView.list))
        findViewById<View>(R.id.btnHide).setOnClickListener(EditorClickDispatcherB(this, 9))

        listView.isNestedScrollingEnabled = true
        // Only the ids in this array are registered for child clicks, because convert passes
        // clickIds to addOnClickListener on each bind; an id missing here never reaches the
        // listener below.
        listView.nAdapter?.clickIds = intArrayOf(
            R.id.btnUp,
            R.id.btnDown,
            R.id.btnConfig,
            R.id.btnNotes,
            R.id.btnDelete,
            R.id.ttName,
            R.id.ttNotes,
            R.id.ttCode
        )
        // position is the row's position at click time, and the cast assumes the row stores an
        // ItemInfo under "obj"; any other stored value throws ClassCastException.
        listView.nAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val obj = listView.list[position]
            val item = obj.getValue("obj") as ItemInfo
            when(view.id) {
                R.id.btnConfig,
                R.id.ttName -> {
                    // Both branches hand back an ItemInfo that replaces the row's "obj" value, and
                    // only that row is redrawn.
                    if(eventMode){
                        showSelectEvent(ViewUtils.getScreenX(view), ViewUtils.getScreenY(view), item) {
                            listView.list[position].putValue("obj", it)
                            listView.re(position)
                        }
                    } else {
                        showFunEditor(item) {
                            listView.list[position].putValue("obj", it)
                            listView.re(position)
                        }
                    }
                }
                R.id.btnUp->{
                    if(position>0){
                        // Clears any horizontal scroll offset on the clicked row's view before the
                        // list is redrawn in its new order.
                        listView.findViewHolderForLayoutPosition(position)?.itemView?.run{
                            if(scrollX!=0){
                                this.scrollTo(0,0)
                            }
                        }
                        // Moving up removes the entry and reinserts it one index lower, e.g. at
                        // position 3 it ends up at index 2 and the former index-2 entry shifts to
                        // 3; position 0 is ignored.
                        listView.list.removeAt(position)
                        listView.list.add(position-1, obj)
                        listView.re()
                    }
                }
                R.id.btnDown->{
                    // The last index, size-1, cannot move down, so that click does nothing.
                    if(position<listView.list.size-1){
                        listView.findViewHolderForLayoutPosition(position)?.itemView?.run{
                            if(scrollX!=0){
                                this.scrollTo(0,0)
                            }
                        }

                        listView.list.removeAt(position)
                        listView.list.add(position+1, obj)
                        listView.re()
                    }
                }
                R.id.btnDelete->{

                    // Only a confirm result of 0 deletes; the index is the one captured at click
                    // time.
                    DiaUtils.showTextConfirm(App.getStringRes(R.string.删除确认)) {
                        if(it==0){
                            listView.list.removeAt(position)
                            listView.re()
                        }
                    }
                }
                R.id.ttCode -> {
                    // Maps the action type to an editor kind: EonJs is 6, EonE3 is 5, EonE2 is 12
                    // and EonText is 0; for any other action, kind and text stay at the
                    // CodeEditResult defaults.
                    val result = CodeEditResult()
                    val action = item.action
                    if(action is EonJs) {
                        result.kind=6
                        result.text = action.value
                    } else if(action is EonE3){
                        result.kind=5
                        result.text = action.value
                    } else if(action is EonE2) {
                        result.kind = 12
                        result.text = action.value
                    } else if(action is EonText) {
                        result.kind=0
                        result.text = action.value
                    }
                    // Falls back to a new ContainerNode when the listener supplies none. Each
                    // EonK2V parameter is then appended to its raws as a ParamDef, and a parameter
                    // whose value is not an EonKey gets no paramType.
                    val data = listener.getDefaultData()?:ContainerNode()
                    val params = item.params
                    if(params!=null) {
                        for (p in params.datas) {
                            if(p is EonK2V) {
                                data.raws.add(ParamDef().apply {
                                    paramName = p.name
                                    val v = p.value
                                    if(v!=null){
                                        if(v is EonKey) {
                                            paramType = TypeNode(v.value)
                                        }
                                    }
                                })
                            }
                        }
                    }
                    // The editor result is mapped back by kind: 5, 6 and 12 restore EonE3, EonJs
                    // and EonE2, and every other kind, including 0, becomes EonText. The same
                    // ItemInfo is changed in place before its row is redrawn.
                    listener.showEditor(result, data) {
                        val builder =
                            when(it.kind) {
                                5 -> {
                                    EonE3(it.text)
                                }
                                6 -> {
                                    EonJs(it.text)
                                }
                                12 -> {
                                    EonE2(it.text)
                                }
                                else -> {
                                    EonText(it.text)
                                }
                            }
                        item.action = builder
                        listView.re(position)
                    }

                }
                R.id.ttNotes,
                R.id.btnNotes -> {
                    // Event mode edits only the notes, starting from the current text; function
                    // mode reopens the whole function editor instead.
                    if(eventMode) {
                        DiaUtils.showInputText("注释", "", item.notes) {
                            item.notes = it
                            listView.re(position)
                        }
                    } else {
                        showFunEditor(item) {
                            listView.list[position].putValue("obj", it)
                            listView.re(position)
                        }
                    }
                }
            }
        }
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        listView.setHasFixedSize(true) // 优化性能

        // nAdapter is the Adapter passed to applyLayout above, so this cast holds.
        val adapter = listView.nAdapter as Adapter

        // 创建DragCallback
        val dragCallback = DragCallback(
            adapter,
            ViewUtils.dpToPx(180),
            ViewUtils.dpToPx(130)
        )

        // 创建ItemTouchHelper
        val itemTouchHelper = ItemTouchHelper(dragCallback)
        // Drag gestures on rows call Adapter.onItemMove, which swaps entries in the shared list.
        itemTouchHelper.attachToRecyclerView(listView)
        findViewById<View>(R.id.btnAdd).setOnClickListener(ViewClickDispatcher(this, 3))
    }

    /**
     * Appends a new row holding the ItemInfo from the event picker or the function editor; passing
     * null makes both dialogs start with no existing entry.
     */
    fun onAddClick(view: View) {
        if(eventMode) {
            showSelectEvent(ViewUtils.getScreenX(view), ViewUtils.getScreenY(view), null) {
                val item = ListItem2()
                item.putValue("obj", it)
                listView.addItem(item)
            }
        } else {
            showFunEditor(null) {
                val item = ListItem2()
                item.putValue("obj", it)
                listView.addItem(item)
            }
        }
    }

    /**
     * Opens the data-type picker at the text view's screen position and replaces its text with the
     * chosen type name.
     */
    fun onReturnTypeClick(textView: TextView, view: View) {
        showSelectDataType(ViewUtils.getScreenX(textView), ViewUtils.getScreenY(textView), textView.text.toString()) {
            textView.text=it
        }
    }

    /**
     * Always opens the event picker at the given screen coordinates, whatever eventMode is, and
     * appends the picked event as a new row.
     */
    fun addEvent(x: Float, y: Float) {
        showSelectEvent(x, y, null){
            val item = ListItem2()
            item.putValue("obj", it)
            listView.addItem(item)
        }
    }

    /**
     * Appends to the current list rather than replacing it. Entries that are not EONObj are
     * skipped, and re() runs after each added row, so n objects cause n redraws.
     */
    fun loadItems(array: EONArray) {
        array.datas.forEach {
            if(it is EONObj) {
                val item = ListItem2()
                item.putValue("obj", ItemInfo.fromObj(it, true))
                listView.list.add(item)
                listView.re()
            }
        }
    }

    /**
     * eventMode becomes true only for a name exactly equal to "事件"; the row button label switches
     * between "听众" and "参数", but rows already bound keep the old label until they are redrawn.
     */
    fun setTitle(name: String) {
        findViewById<TextView>(R.id.ttName).text = name
        eventMode = name=="事件"
        (listView.nAdapter as Adapter).modeLabel = if(eventMode) "听众" else "参数"
    }

    class Adapter(
        layoutResId: Int, data: MutableList<ListItem2>
    ) : ItemAdapter(layoutResId, data), DragCallback.DragListener {

        /**
         * The default matches the initial eventMode of true.
         */
        var modeLabel = "听众"

        /**
         * Null holders or items are skipped without binding.
         */
        override fun convert(helper: BaseViewHolder?, item: ListItem2?) {
            if(helper==null||item==null) return
            val obj = item.`object` as ItemInfo
            helper.setText(R.id.ttName, obj.displayName())
            // The notes view is toggled on whether notes are empty, and non-empty notes are shown
            // with a "// " prefix.
            if(obj.notes.isEmpty()) {
                helper.setGone(R.id.ttNotes, false)
            } else {
                helper.setGone(R.id.ttNotes, true)
                helper.setText(R.id.ttNotes, "// "+obj.notes)
            }

            // The code preview color follows the action type: EonE3 and EonE2 use the primary
            // color, EonJs the error color and EonText the accent color; for any other action, the
            // view's text and color are left as they are.
            val ttCode = helper.getView<TextView>(R.id.ttCode)
            val action = obj.action
            if(action is EonE3){
                ttCode.setTextColor(ColorPalette.primaryColor)
                ttCode.text = action.value
            } else if(action is EonE2) {
                ttCode.setTextColor(ColorPalette.primaryColor)
                ttCode.text = action.value
            } else if(action is EonJs) {
                ttCode.setTextColor(ColorPalette.errorColor)
                ttCode.text = action.value
            } else if(action is EonText) {
                ttCode.setTextColor(ColorPalette.accentColor)
                ttCode.text = action.value
            }

            helper.setText(R.id.btnConfig, modeLabel)
            // Child click ids are registered again on every bind, so recycled row views keep
            // delivering clicks to the listener set up in init.
            clickIds?.let { helper.addOnClickListener(*it) }
        }

        /**
         * Called while a row is dragged; it swaps the two positions in the shared list and tells
         * the list view the item moved.
         */
        override fun onItemMove(fromPosition: Int, toPosition: Int) {
            Collections.swap(data, fromPosition, toPosition)
            // 触发数据变化回调
            notifyItemMoved(fromPosition, toPosition)
        }
    }

    /**
     * Edits the given ItemInfo in place, or a new one when item is null, and calls function only
     * when Yes is pressed. Parameters appear as "name:type" tags followed by a trailing "  +  "
     * tag that acts as the add button.
     */
    fun showFunEditor(item: ItemInfo?, function: (ItemInfo) -> Unit) {
        val it = item ?: ItemInfo()
        val view = View.inflate(context, R.layout.mk_card_function_create, null)
        val tdName = view.findViewById<TextView>(R.id.tdName)
        val listPar = view.findViewById<TagListView>(R.id.listPar)
        val btnReturnType = view.findViewById<View>(R.id.btnReturnType)
        val ttReturnType = view.findViewById<TextView>(R.id.ttReturnType)
        val tdNotes = view.findViewById<EditText>(R.id.tdNotes)

        listPar.loadStyle(R.layout.o_tag_max)

        // A tag whose text splits on ':' into exactly two parts edits an existing parameter; any
        // other tag, such as the "  +  " tag, opens an add dialog with the type preset to "通用".
        listPar.setOnItemClickListener { view, position2, item ->
            val l = item.name.split(":")
            if(l.size==2) {
                DiaUtils.showInputAndSelect("参数", "名称", "数据类型", l[0], l[1], {
                    showSelectDataType(ViewUtils.getScreenX(it), ViewUtils.getScreenY(it), it.text.toString()) { type ->
                        it.text = type
                    }
                }) { s1, s2 ->
                    item.name="$s1:$s2"
                    if(position2>0) {
                        if(position2<=listPar.mList.size) {
                            if(listPar.getChildAt(position2)?.findViewById<TextView>(R.id.name)!=null) {
                                listPar.getChildAt(position2).findViewById<TextView>(R.id.name).text = listPar.mList[position2].name
                                listPar.getChildAt(position2)?.requestLayout()
                            }
                        }
                    }
                    // Relayout lets the tag row re-measure after a tag's text has changed.
                    listPar.requestLayout()
                }
            } else {
                DiaUtils.showInputAndSelect("参数", "名称", "数据类型", "", "通用", {
                    showSelectDataType(ViewUtils.getScreenX(it), ViewUtils.getScreenY(it), it.text.toString()) { type ->
                        it.text = type
                    }
                }) { s1, s2 ->
                    if(s1.isNotEmpty()) {
                        // Inserting at size-1 keeps the "  +  " tag last. The views are then
                        // rebuilt by clearing mList and re-adding every item, and an empty name
                        // adds nothing.
                        listPar.mList.add(listPar.mList.size-1, ListItem("$s1:$s2"))
                        listPar.removeAllViews()
                        val l = ArrayList<ListItem>()
                        l.addAll(listPar.mList)
                        listPar.mList.clear()
                        l.forEach {
                            listPar.addItem(it)
                        }
                    }

                }
            }
        }

        btnReturnType.setOnClickListener {
            showSelectDataType(ViewUtils.getScreenX(it), ViewUtils.getScreenY(it), ttReturnType.text.toString()) { type ->
                ttReturnType.text = type
            }
        }
        // Fields are prefilled only when editing an existing item; a new item starts from the
        // layout's defaults.
        item?.let {
            tdName.setText(it.name)
            it.params?.let { l ->
                l.datas?.forEach { s->
                    if(s is EonK2V) {
                        // Tags are built from each EonK2V's toString(); on Yes, only tag text that
                        // splits into two parts on ':' is saved back as a parameter.
                        listPar.addItem(ListItem(s.toString()))
                    }
                }
            }
            // A null return type shows "无", and because that text is non-empty, saving unchanged
            // stores "无" as the return type.
            ttReturnType.text = it.returnType?:"无"
            tdNotes.setText(it.notes)
        }
        // Added after the parameters so it stays last; with no ':' it is never saved as a
        // parameter.
        listPar.addItem(ListItem("  +  "))
        // No only hides the keyboard and dismisses, leaving the item and the list unchanged.
        DiaUtils.showNewView(view) { dlg, vvie ->
            view.findViewById<View>(R.id.btnNo).setOnClickListener {
                KeyboardUtils.hideSoftInput(it)
                dlg.dismiss()
            }
            view.findViewById<View>(R.id.btnYes).setOnClickListener { v ->
                KeyboardUtils.hideSoftInput(v)
                // The fields are written into the same ItemInfo that was passed in, before
                // function is called.
                it.notes = tdNotes.text.toString().trim()
                it.name = tdName.text.toString().trim()
                ttReturnType.text.toString().trim().run {
                    it.returnType = if(isNotEmpty()){
                        this
                    } else {
                        null
                    }
                }

                // params is replaced by a fresh array on every save. For example, tags "a:int",
                // "b: " and "  +  " give a with EonKey("int") and b with EonKey("通用"), and the
                // plus tag is skipped.
                val ev = EONArray()
                it.params = ev
                for (s in listPar.list) {
                    val l = s.name.split(":")
                    if(l.size==2) {
                        val k2v = EonK2V()
                        k2v.name = l[0]
                        l[1].trim().run {
                            k2v.value =  if(isNotEmpty()) {
                                EonKey(this)
                            } else {
                                EonKey("通用")
                            }
                        }
                        ev.put(k2v)
                    }
                }
                KeyboardUtils.hideSoftInput(tdName)
                function.invoke(it)
                dlg.dismiss()
            }
        }
    }

    /**
     * Created on first use in showSelectEvent and reused after that, while showSelectDataType asks
     * the listener for a new dialog on every call.
     */
    var jianObjectSelectDialog: JianObjectSelectDialog? = null

    fun showSelectDataType(x: Float, y: Float, cur: String, callback: (String) -> Unit) {
        val selectDialog = listener.createObjectSelectDialog()
        val addData = listener.getDefaultData()
        // Requires listener.getDefaultData() to be non-null; otherwise this throws a
        // NullPointerException. Only TypeNode picks reach the callback.
        selectDialog.show(x, y, null, addData!!, 6){n, v ->
            if(n is TypeNode) {
                callback.invoke(n.name)
            }
        }

    }

    /**
     * An existing item is turned into an EventNode through toFunctionNode so the dialog can start
     * from it. Only EventNode picks reach the callback.
     */
    fun showSelectEvent(x: Float, y: Float, item: ItemInfo?, callback: (ItemInfo) -> Unit) {
        if(jianObjectSelectDialog==null) {
            jianObjectSelectDialog = listener.createObjectSelectDialog()
        }
        val event = if(item==null){
            null
        } else {
            EventNode().apply {
                val t = item.toFunctionNode()
                name = t.name
                pars = t.params
                retType = t.returnType
            }
        }
        jianObjectSelectDialog?.show(x, y, event, listener.getDefaultData()?: ContainerNode(), 5) { n, v ->
            if(n is EventNode) {
                // With an existing item, the same object gets its name and params overwritten
                // while its notes and action stay; otherwise a new ItemInfo is filled.
                val arrayInfo = (item?:ItemInfo()).apply {
                    name = n.name
                    // Each picked parameter becomes an EonK2V pairing paramName with an EonKey of
                    // its type name.
                    params = EONArray().apply {
                        n.pars.forEach {
                            datas.add(EonK2V().run {
                                name = it.paramName
                                value = EonKey(it.paramType.name)
                                this
                            })
                        }
                    }
                }
                callback.invoke(arrayInfo)
            }
        }
    }

    /**
     * Writes one EONObj per row in list order, under the keys "名称", "参数", "操作" and "返回类型". "注释" is
     * written only when the notes are non-null and non-empty.
     */
    fun toEonArray(): EONArray {
        val array = EONArray()
        listView.list.forEach { item ->
            val itemInfo = item.`object` as ItemInfo
            val obj = EONObj()
            obj.put("名称", itemInfo.name)
            obj.put("参数", itemInfo.params)
            obj.put("操作", itemInfo.action)
            obj.put("返回类型", itemInfo.returnType)
            itemInfo.notes?.run {
                if(isNotEmpty()){
                    obj.put("注释", this)
                }
            }
            array.put(obj)
        }
        return array
    }

    fun isEmpty(): Boolean = listView.list.isEmpty()
}
