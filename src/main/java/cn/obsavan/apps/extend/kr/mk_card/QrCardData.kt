/*
 * Shows and edits an ordered list of variable rows inside a card. Each MkVarListItem's level gives
 * its depth in a tree that is stored flat in dataList, with descendants placed directly after
 * their parent. Row buttons delete, reorder, insert, rename or re-edit items by moving runs of
 * rows, and re() or re(pos) then refreshes the RecyclerView on the activity. Export calls getChild
 * to rebuild child links from levels, while loading merges entries by name into the root items and
 * flattens their child trees with flattenItem, which reassigns levels. downX and downY are shared
 * screen anchors for every popup and are updated by touches and button positions before dialogs
 * open.
 */
package cn.obsavan.apps.extend.kr.mk_card

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE2
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.eon.eonobj.ForVarObj
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.mk.MkListener as MkEditor
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.e2ElementEqTools.MkVarElementToolsView
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.obsavan.utils.DimenUtils
import jian.syntax.VarDecl
import drag.DragCallback
import java.util.regex.Pattern

/**
 * A card view over a flat, level-indented list of variable items, with popups for editing and
 * conversion to and from EONArray.
 */
@SuppressLint("ViewConstructor")
class QrCardData(
    context: Context,
    val listener: MkEditor,
) : LinearLayout(context) {
    /**
     * Screen coordinates where popups open. downX follows the last touch on the list; downY is
     * taken from the tapped button or row.
     */
    var downX = 0F
    var downY = 0F

    /**
     * Flat rows in display order. A row with a higher level than the row before it is that row's
     * descendant. childList and child links are not kept up to date on every edit and are rebuilt
     * from levels when needed.
     */
    val dataList = mutableListOf<MkVarListItem>()

    val listView: RecyclerView
    val listAdapter: MkVarListAdapter

    /**
     * Created on first use and reused, so each open reattaches the same view.
     */
    var mktoolerTools: MkVarElementToolsView? = null

    init {
        inflate(context, R.layout.qr_card_datalist, this)

        listView = findViewById(R.id.listView)
        listView.layoutManager = ILinearLayoutManager(context)
        // Zero durations make a full notifyDataSetChanged after a move or delete show the new
        // order at once.
        listView.itemAnimator?.addDuration = 0L
        listView.itemAnimator?.changeDuration = 0L
        listView.itemAnimator?.removeDuration = 0L

        listAdapter = MkVarListAdapter(R.layout.kz_mk_varlist_item_v, dataList)
        listView.adapter = listAdapter
        // Rows are handed to ItemTouchHelper through DragCallback; the two pixel values come from
        // 180 and 150 dp.
        val callback = DragCallback(listAdapter, ViewUtils.dpToPx(180), ViewUtils.dpToPx(150))
        ItemTouchHelper(callback).attachToRecyclerView(listView)

        listView.overScrollMode = View.OVER_SCROLL_NEVER
        listView.setHasFixedSize(true)

        findViewById<View>(R.id.btnHide).setOnClickListener { ViewUtils.toggleView(it, listView) }
        // -1 makes insertItem append the new root item at the end of dataList.
        findViewById<View>(R.id.btnAdd).setOnClickListener { addItem(ROOT_LEVEL, -1, false) }

        listView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }

            override fun onTouchEvent(rv: RecyclerView, event: MotionEvent) {

            }

            // Records the raw X of each touch that reaches the list and returns false, so the list
            // still scrolls and clicks normally; popups later open at this X.
            override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                downX = event.rawX
                return false
            }

        })

        listAdapter.setOnItemChildClickListener { _, view, position ->
            onItemChildClick(view, position)
        }

        // pos indexes dataList directly, so edits typed into a row are written to the matching
        // item without a refresh.
        listAdapter.onValueChanged = { text, pos ->
            dataList[pos].value = text
        }

        findViewById<View>(R.id.btnElementTools).setOnClickListener {
            if (dataList.size == 0) {
                DiaUtils.showText(App.getStringRes(R.string.请先定义变量))
            } else {
                if (mktoolerTools == null) {
                    mktoolerTools = MkVarElementToolsView(context)
                }
                // Rebuilds the child links and returns only the root-level items, with deeper rows
                // reachable through them.
                val varList = getVarList()
                val tools = mktoolerTools!!
                tools.varList = varList
                // The tools view reports its changes back to this card through the updater.
                tools.callback = QrCardDataUpdater(this)
                // 默认选中最后一个有名称的普通变量
                if (varList.isNotEmpty()) {
                    for (item in tools.varList) {
                        if (item.name.isNotEmpty() && item.valueType == 0) {
                            tools.currentItem = item
                            tools.ttItemName.text = item.name
                        }
                    }
                }
                tools.setUrl(null)
                App.runWithActivity {
                    // A View can have only one parent, and addView throws IllegalStateException on
                    // a view that is still attached. That is why the reused tools view is removed
                    // from its old parent first.
                    val decorView = it.window.decorView as FrameLayout
                    if (mktoolerTools?.parent != null) {
                        (mktoolerTools?.parent as ViewGroup).removeView(mktoolerTools!!)
                    }
                    decorView.addView(mktoolerTools)
                    PageMg.fullScreenView = mktoolerTools
                }
            }
        }

        isNestedScrollingEnabled = true
        listAdapter.setEnableLoadMore(false)
    }

    /**
     * Dispatches button taps inside a row. position is the row's index in dataList, so item is
     * read before any list change.
     */
    private fun onItemChildClick(view: View, position: Int) {
        val item = dataList[position]
        when (view.id) {
            R.id.btnDelete -> {
                val holder = listView.findViewHolderForLayoutPosition(position)
                if (holder != null && holder.itemView.scrollX != 0) {
                    // Resets a row that is still scrolled sideways, so the rebound row shows
                    // normally after the list changes.
                    holder.itemView.scrollTo(0, 0)
                }
                // Only items of type 0 can be deleted; any other type is reported and left alone.
                if (item.type != 0) {
                    App.echoResource(R.string.内置数据不可操作)
                    return
                }
                DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)) {
                    // The removal runs only when the confirm dialog reports choice 0.
                    if (it == 0) {
                        if (item.level != 0) {
                            // Walks upward from the row above the item; the first entry found at a
                            // shallower level is the parent, whose child list loses the item.
                            for (i in 1..position) {
                                if (dataList[position - i].level < item.level) {
                                    dataList[position - i].childList.remove(item)
                                    break
                                }
                            }
                        }
                        // Only the tapped row is removed from dataList, after the parent's
                        // childList is updated.
                        dataList.removeAt(position)
                        re()
                    }
                }
            }
            R.id.btnDown -> {
                val holder = listView.findViewHolderForLayoutPosition(position)
                if (holder != null && holder.itemView.scrollX != 0) {
                    holder.itemView.scrollTo(0, 0)
                }
                // Looks below the item for the next row at the same level, stepping over deeper
                // rows, which are the item's own descendants. If the end of the list is reached
                // first, nothing moves.
                var i = position + 1
                while (i < dataList.size) {
                    if (dataList[i].level == item.level) {
                        // 跳过同级下一项的子项
                        var end = i + 1
                        while (end < dataList.size && dataList[end].level > item.level) {
                            end++
                        }
                        // The item's own subtree runs from position up to i.
                        val block = dataList.subList(position, i).toList()
                        dataList.subList(position, i).clear()
                        // The removal shifts later entries up by the block size, hence
                        // end - block.size. Example: item at 2 with a child at 3, sibling at 4 with
                        // children at 5 and 6, end is 7, so the item and its child are reinserted
                        // at 5 and 6, after the sibling's last child.
                        dataList.addAll(end - block.size, block)
                        re()
                        return
                    }
                    // A shallower row before any sibling means the item is the last child of its
                    // parent, so it cannot move down.
                    if (dataList[i].level < item.level) {
                        return
                    }
                    i++
                }
            }
            R.id.btnMore -> {
                downY = ViewUtils.getScreenY(view)
                val ls = arrayListOf(
                    App.getStringRes(R.string.字重名),
                    App.getStringRes(R.string.值调用功能)
                )
                // The extra menu entry is offered only for an item with this fixed name.
                if (item.name == "\u6e90") {
                    ls.add("\u503c:\u6e90\u64cd\u4f5c")
                }
                DiaUtils.showRadioStrings(downX, downY, {
                    // The choice is matched by the text of the chosen entry, so the optional third
                    // entry is found by comparing against the same literal.
                    val s = ls[it]
                    if (s == App.getStringRes(R.string.字重名)) {
                        DiaUtils.showInputText(
                            App.getStringRes(R.string.重命名),
                            "\u4e0d\u4e3a\u7a7a\u5219\u53d8\u91cf\uff0c\u4e3a\u7a7a\u5219\u64cd\u4f5c",
                            item.name
                        ) { name ->
                            item.name = name
                            re(position)
                        }
                    } else if (s == App.getStringRes(R.string.值调用功能)) {
                        // The chosen function replaces the value, and valueType 5 makes toEonValue
                        // wrap it as an EonE3.
                        listener.showFunSelect(downX, downY, item.value) { value ->
                            item.valueType = 5
                            item.value = value
                            re(position)
                        }
                    } else if (s == "\u503c:\u6e90\u64cd\u4f5c") {
                        val ls2 = listOf(
                            "#\u53d6\u4e0a\u7ea7\u6e90\u7801", "#UOKHTTP", "#UJSOUP",
                            "#UWEB", "#\u8bfb\u4e0a\u7ea7\u5730\u5740", "#\u8bfb\u4e0a\u7ea7\u5730\u5740_OKHTTP",
                            "#\u8bfb\u4e0a\u7ea7\u5730\u5740_JSOUP", "#\u8bfb\u4e0a\u7ea7\u5730\u5740_WEB"
                        )
                        // Picking one of these fixed entries stores it as plain text with
                        // valueType 0, which toEonValue passes through unchanged.
                        DiaUtils.showRadioStrings(downX, downY, { index ->
                            item.valueType = 0
                            item.value = ls2[index]
                            re(position)
                        }, *ls2.toTypedArray())
                    }
                }, *ls.toTypedArray())
            }
            R.id.btnPut -> {
                val holder = listView.findViewHolderForLayoutPosition(position)
                if (holder != null) {
                    // The row's own screen position becomes the anchor for the add dialog,
                    // replacing the last touch point.
                    downX = ViewUtils.getScreenX(holder.itemView)
                    downY = ViewUtils.getScreenY(holder.itemView)
                    if (holder.itemView.scrollX != 0) {
                        holder.itemView.scrollTo(0, 0)
                    }
                }
                // With qian true, insertItem places the new item at position, directly above this
                // row and at the same level.
                addItem(item.level, position, true)
            }
            R.id.btnUp -> {
                val holder = listView.findViewHolderForLayoutPosition(position)
                if (holder != null && holder.itemView.scrollX != 0) {
                    holder.itemView.scrollTo(0, 0)
                }
                // Looks above the item for its previous sibling. A shallower row found first means
                // the item is the first child, and nothing moves.
                var i = position - 1
                while (i >= 0) {
                    if (dataList[i].level == item.level) {
                        // The item moves together with its deeper descendants.
                        var end = position + 1
                        while (end < dataList.size && dataList[end].level > item.level) {
                            end++
                        }
                        // The item and its descendants move as one block to the sibling's index.
                        // Example: a sibling at 1 with a child at 2 and the item at 3 with a child
                        // at 4 give end 5, so the new order is the item and its child, then the
                        // sibling and its child.
                        val block = dataList.subList(position, end).toList()
                        dataList.subList(position, end).clear()
                        dataList.addAll(i, block)
                        re()
                        return
                    }
                    if (dataList[i].level < item.level) {
                        return
                    }
                    i--
                }
            }
            // Tapping the value text opens the code editor for that row.
            R.id.value -> showCoder(position)
            else -> {}
        }
    }

    /**
     * Opens the code editor on an item's value and writes the edited text and kind back when the
     * editor returns.
     */
    private fun showCoder(position: Int) {
        val item = dataList[position]
        val coder = if (item.valueType == 5) {
            val value = item.value
            // 形如 .abc(...) 的链式代码以类型 12 打开
            var isChain = false
            if (!StringUtils.isEmpty(value)) {
                // Matches one or more calls of the form dot, a name of one to five characters
                // starting with a letter or underscore, then parentheses, ignoring case. The ^ and
                // $ anchors make find() test the whole value. Example: .get(1).text() opens as
                // kind 12, but .get(1).abcdef(2) stays 5 because the name has six characters.
                val regex = "^(\\.[a-zA-Z_][a-zA-Z0-9_]{0,4}\\(.*?\\))+\$"
                isChain = if (value == regex) {
                    true
                } else {
                    try {
                        if (!StringUtils.isEmpty(value) && !StringUtils.isEmpty(regex)) {
                            Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(value).find()
                        } else {
                            false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                }
            }
            CodeEditResult(if (isChain) 12 else item.valueType, item.value)
        } else {
            CodeEditResult(item.valueType, item.value)
        }
        // The editor's kind replaces valueType, so a value opened as kind 12 is saved as 12 if the
        // editor returns it unchanged.
        listener.showEditor(coder) {
            item.value = it.text
            item.valueType = it.kind
            re(position)
        }
    }

    /**
     * Returns the root items after getChild has linked each one to the deeper rows that follow it.
     */
    private fun getVarList() : ArrayList<MkVarListItem>{
        val list = arrayListOf<MkVarListItem>()

        getChild(dataList, 0, ROOT_LEVEL){
            list.addAll(it)
        }

        return list
    }

    /**
     * Adds without refreshing the list, so a caller must later call re() or rebuildList().
     */
    fun appendItem(item: MkVarListItem) {
        dataList.add(item)
    }

    fun setElementToolsVisible(visible: Boolean){
        findViewById<View>(R.id.btnElementTools).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Only named root-level items are declared. Nested rows and unnamed scripts are not listed.
     */
    fun getVarNames(): List<VarDecl> {
        val list = ArrayList<VarDecl>()
        for (item in dataList) {
            // Only named root-level items are declared.
            if (item.level == 0 && item.name.isNotEmpty()) {
                val name = VarDecl()
                name.varName = item.name
                list.add(name)
            }
        }
        return list
    }

    fun setName(t: String) {
        val nameView = findViewById<TextView>(R.id.ttName) ?: return
        nameView.text = t
    }

    /**
     * Offers two choices: a named variable or an unnamed script. Both become type 0 items with
     * valueType 5 at the given level. qian is passed to insertItem to decide whether the item goes
     * above or after the row at addPosition.
     */
    fun addItem(level: Int, addPosition: Int, qian: Boolean) {
        val ss = arrayOf(App.getStringRes(R.string.变量), App.getStringRes(R.string.脚本))

        DiaUtils.showRadioStrings(downX,downY,{
            if (it == 0) {
                val item = MkVarListItem().apply {
                    this.level = level
                    type = 0
                    valueType = 5
                }

                DiaUtils.showInputDialog(App.getStringRes(R.string.变量名)) {
                    // Surrounding spaces are trimmed, and an empty name keeps the dialog's result
                    // from being used.
                    val text = it.trim().toString()
                    if (text.isEmpty()) {
                        App.echoResource(R.string.值不可为空)
                        return@showInputDialog
                    }
                    // Names are compared only against items of type 2, so a name equal to an
                    // existing type 0 item is accepted.
                    for (m in dataList) {
                        if (m.type == 2 && m.name == text) {
                            App.echoResource(R.string.不可重名)
                            return@showInputDialog
                        }
                    }
                    item.name = text
                    insertItem(addPosition, item, qian)
                }

            }else if(it == 1){
                val item = MkVarListItem().apply {
                    this.level = level
                    type = 0
                    valueType = 5
                }

                insertItem(addPosition, item, qian)
            }
        },*ss)
    }

    /**
     * Appends item and then its descendants depth-first, setting each level from i. Levels stored
     * earlier do not matter, and the recursion goes down only where child is set.
     */
    fun flattenItem(list: MutableList<MkVarListItem>, item: MkVarListItem, i: Int) {
        item.level = i
        list.add(item)
        if (item.child != null) {
            for (m in item.childList) {
                flattenItem(list, m, i + 1)
            }
        }
    }

    /// 手动将当前层 item 跳过得到下一轮循环的 index
    fun getChild(list: List<MkVarListItem>, index: Int, checkLevel: Int, callback: (ArrayList<MkVarListItem>) -> Unit): Int {
        // Collects consecutive rows at checkLevel. A deeper row starts a recursive call at
        // checkLevel + 1, whose run becomes the child of the last collected item, or joins this
        // run if nothing is collected yet. The method returns the index of the first row it did
        // not use. Example: levels 0,1,1,0,1 give row 0 children rows 1 and 2, give row 3 child
        // row 4, and hand rows 0 and 3 to the root callback.
        var i = index
        val levells = arrayListOf<MkVarListItem>()
        while (i < list.size) {
            val varItem = list[i]
            if (varItem.level == checkLevel){
                levells.add(varItem)
                i++
            }else if (varItem.level < checkLevel){
                callback(levells)
                break
            }else if(varItem.level > checkLevel){
                i = getChild(list, i, checkLevel + 1){
                    if (levells.size == 0){
                        levells.addAll(it)
                    }else{
                        levells[levells.size - 1].child = it
                    }
                }
            }
        }
        callback(levells)

        return i
    }

    fun insertItem(index: Int, item: MkVarListItem, shang:Boolean) {
        // -1 appends at the end of dataList.
        if (index == -1){
            dataList.add(item)
        }else{
            var i = index

            // When inserting after, the loop steps past the row at index and every deeper row
            // below it. Example: a level 0 row at 2 with level 1 rows at 3 and 4 and the next
            // level 0 row at 5 gives an insert index of 5.
            if (!shang){
                do {
                    i++
                } while (i < dataList.size && dataList[i].level > item.level)
            }

            dataList.add(i, item)
        }

        // Only levels change here. childList stays untouched until getVarList or rebuildList links
        // rows again.
        re()
    }

    /**
     * Builds one item per entry of array in the array's order, reusing an existing item from list
     * when a named pair has the same name. Leftover existing items are added at the end, so
     * nothing in list is dropped.
     */
    fun mergeWithExisting(
        array: EONArray,
        list: MutableList<MkVarListItem>
    ): List<MkVarListItem> {
        val result = mutableListOf<MkVarListItem>()

        for (a in array.datas) {
            val m = if (a is EonK2V) {
                var item: MkVarListItem? = null
                for (m in list) {
                    if (m.name == a.name) {
                        // Each existing item can be matched at most once. The break right after
                        // remove matters, because continuing the loop over a list that has just
                        // changed would throw ConcurrentModificationException.
                        list.remove(m)
                        item = createItemFromEon(a, m)
                        // The merged item keeps the existing item's type, so built-in items stay
                        // protected from deletion.
                        item.type = m.type
                        break
                    }
                }
                if (item == null) {
                    createItemFromEon(a, null)
                }else{
                    item
                }
            }else {
                // Entries that are not name/value pairs become unnamed items that keep only their
                // type code and string form.
                MkVarListItem().apply {
                    valueType = EONObj.typeCode(a)
                    value = EONObj.asString(a)
                }
            }

            result.add(m)
        }

        result.addAll(list)

        return result
    }

    /**
     * Only root-level items are offered for name matching; their subtrees reach createItemFromEon
     * through their childList.
     */
    fun loadFromArray(array: EONArray) {
        val list = mutableListOf<MkVarListItem>()
        for (o in dataList) {
            if (o.level == 0) {
                list.add(o)
            }
        }
        dataList.clear()
        dataList.addAll(mergeWithExisting(array, list))
        rebuildList()
    }

    /**
     * Keeps items whose level is 0 as roots and regenerates every deeper row from their child
     * links, reassigning levels on the way.
     */
    fun rebuildList() {
        val list = mutableListOf<MkVarListItem>()
        for (it in dataList) {
            if (it.level == 0) {
                flattenItem(list, it, ROOT_LEVEL)
            }
        }
        dataList.clear()
        dataList.addAll(list)
        re()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun re() {
        App.runWithActivity {
            listAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Refreshes one row when only its content changed and the order stayed the same.
     */
    fun re(pos: Int) {
        App.runWithActivity {
            listAdapter.notifyItemChanged(pos)
        }
    }

    /**
     * Named root items become EonK2V pairs and unnamed ones become bare values, in list order.
     * Null values are skipped.
     */
    fun toEonArray(): EONArray {
        val list = getVarList()
        val array = EONArray()
        for (m in list) {
            val v = toEonValue(m, false) ?: continue
            if (m.name.isNotEmpty()) {
                array.put(EonK2V(m.name, v))
            }else{
                array.put(v)
            }
        }
        return array
    }

    fun toEonValue(item: MkVarListItem,isChild:Boolean): Any? {
        // A row without children, or a call made for the row's own value, converts by valueType.
        // Text for types 3 and 4 must parse as an integer or a float, or the conversion throws.
        if (isChild || !item.hasChild()) {
            return when (item.valueType) {
                3 -> {
                    // toInt throws on text that is not an integer. Zero is kept like any other value.
                    item.value.toInt()
                }
                4 -> {
                    item.value.toFloat()
                }
                6 -> EonJs(item.value)
                12 -> EonE2(item.value)
                5 -> EonE3(item.value)
                1 -> {
                    // A one-character value is compared with a fixed one-character literal, and
                    // any longer value is compared with "true". The check is case-sensitive, so
                    // "True" gives false.
                    item.value == (if (item.value.length == 1) "\u771f" else "true")
                }
                else -> {
                    item.value
                }
            }
        } else {
            // A row with children becomes a ForVarObj. Its own converted value goes in v and its
            // children go, in order, into the chile array.
            val forObj = ForVarObj()
            forObj.v = toEonValue(item,true)
            forObj.chile = EONArray()
            for (m in item.childList) {
                if (m.hasChild()){
                    // isChild is false in this branch, so a child that has children of its own
                    // becomes a nested ForVarObj.
                    val v = toEonValue(m,isChild)

                    if (m.name.isNotEmpty()) {
                        forObj.chile!!.put(EonK2V(m.name, v))
                    }else{
                        forObj.chile!!.put(toEonValue(m,isChild))
                    }
                }else{
                    val v = toEonValue(m,false) ?: continue
                    if (m.name.isNotEmpty()) {
                        forObj.chile!!.put(EonK2V(m.name, v))
                    }else{
                        forObj.chile!!.put(v)
                    }
                }
            }
            return forObj
        }
    }

    /**
     * Builds an item from a name/value pair. a is the existing item with the same name, if any,
     * and supplies children to merge with.
     */
    fun createItemFromEon(v: EonK2V, a: MkVarListItem?): MkVarListItem {
        val item = MkVarListItem().apply {
            name = v.name

            val value1 = v.value
            // A null value is typed as the empty string.
            valueType = EONObj.typeCode(value1 ?: "")
        }

        val value = v.value
        // Type code 9 is treated as a ForVarObj and cast. Its v becomes the item's value, with an
        // empty EonE3 used when v is missing.
        if (item.valueType == 9) {
            value as ForVarObj
            val value1 = value.v ?: EonE3("")
            item.value = EONObj.asString(value1)
            item.valueType = EONObj.typeCode(value1)

            val list: MutableList<MkVarListItem> = if (a == null){
                arrayListOf()
            }else{
                a.childList ?: arrayListOf()
            }

            // Children are merged by name with the existing item's children, so their types and
            // leftover rows are kept too.
            item.child = mergeWithExisting(value.chile!!,list).toMutableList()

            for (i in item.childList){
                var level = 0
                if(a != null) level = a.level
                // Children get the existing item's level plus one, or 1 without one. rebuildList
                // later rewrites all levels through flattenItem.
                level++
                i.level = level
            }
        } else {
            // A null value is stored as the string of an empty EonE3.
            item.value = EONObj.asString(value ?: EonE3())
        }
        return item
    }

    companion object {
        /**
         * The level of top-level rows. Adding from the card's add button, getVarList and
         * rebuildList all start from it.
         */
        const val ROOT_LEVEL = 0
    }
}
