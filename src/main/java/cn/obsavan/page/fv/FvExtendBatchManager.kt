/*
 * Provides a batch-management screen for the extension rows stored as KuoZhanSql: it loads them
 * into a ListView, lets the user mark items, then packs and shares or deletes the marked ones.
 * Checkbox changes, long clicks and a group passed through onItemsChanged all end in scheduling
 * th. The finish callback of th recounts the selected items into selSize and the ttSel label. Both
 * action buttons first leave search mode, then read selSize to decide whether anything is
 * selected, and call getSelList to get the items themselves. The search box refilters the list on
 * every edit, and tapping the count label moves selected items to the top.
 */
package cn.obsavan.page.fv

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.toolutils.CountdownTimer
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.utils.DimenUtils
import org.litepal.LitePal

class FvExtendBatchManager(context: Context) : LocalVueFrame(context, null) {

    companion object {
        const val SEL = 0
    }

    val listView: ListView
    val btnBak: View
    val btnDel: View
    val ttSel: TextView

    var btnSearch: View
    var tdSearch: TextView
    var btnSearchClose: View

    /**
     * 已选中项目数量
     */
    var selSize = 0

    /**
     * Only finish does any work, and each selection change calls schedule(1,5) to start it. While
     * the search box is shown it counts over searchTmpList, otherwise over the full list. It then
     * writes the label on the UI thread.
     */
    val th = CountdownTimer(object : CountdownTimer.CountdownListener {
        @SuppressLint("SetTextI18n")
        override fun finish() {
            val list = if (tdSearch.visibility == View.VISIBLE) listView.searchTmpList!! else listView.list
            selSize = 0
            for (d in list) {
                if (d.isSelected) selSize++
            }
            App.runOnUi {
                ttSel.text = App.getStringRes(R.string.选中) + " " + selSize
            }
        }

        override fun count(i: Int) {

        }

    })

    init {
        inflate(context, R.layout.fv_extend_batchmanager,this)
        listView = findViewById(R.id.listView)
        btnBak = findViewById(R.id.btnBak)
        btnDel = findViewById(R.id.btnDelete)
        ttSel = findViewById(R.id.ttSel)

        btnSearch = findViewById(R.id.btnSearch)
        tdSearch = findViewById(R.id.tdSearch)
        btnSearchClose = findViewById(R.id.btnSearchClose)

        listView.setupAdapter(R.layout.fv_extend_batchmanger_item)

        // Writes the check state into listView.list at the reported position, then reschedules the
        // recount instead of counting at once.
        listView.nAdapter?.checkedListener = { checked, position ->
            listView.list[position].isSelected = checked
            th.schedule(1,5)
        }

        // Toggles the item, redraws and recounts; returning true consumes the long click.
        listView.nAdapter?.setOnItemLongClickListener { _, _, position ->
            val item = listView.list[position]
            item.isSelected = !item.isSelected
            listView.re()
            notifySelChanged()
            true
        }

        btnBak.setOnClickListener {
            setSearchMode(false)
            // selSize holds the value from the last recount in th's finish, so this check does not
            // scan the list itself.
            if (selSize == 0) {
                App.echoResource(R.string.未选中项目)
            } else {
                val ls = getSelList()
                val ts = StringBuilder()
                // Builds one line per selected item as a bracketed type label followed by the
                // name. t2 values 1, 2, 4 and 5 get their own labels, and any other value gets 未知.
                for (d in ls) {
                    ts.append("[")
                    ts.append(App.getStringRes(when (d.t2) {
                        1 -> R.string.轻站
                        2 -> R.string.主题
                        4 -> R.string.插件
                        5 -> R.string.搜索引擎
                        else -> R.string.未知
                    }))
                    ts.append("]")
                    ts.append(d.name)
                    ts.append("\n")
                }
                DiaUtils.showTextWithTitle(App.getStringRes(R.string.打包分享), ts.toString(),
                    App.getStringRes(R.string.分享), App.getStringRes(R.string.取消),
                    "\u4fdd\u5b58\u5230\u672c\u5730") { i ->
                    //  1 为取消
                    if (i != 1) {
                        val ids = ArrayList<Long>()
                        for (d in ls) {
                            ids.add(d.id.toLong())
                        }
                        // Ids are converted to Long; button index 0 passes true and any other
                        // non-cancel index passes false.
                        ExtendUtils.packAndShare(ids, i == 0)
                    }
                }
            }
        }
        btnDel.setOnClickListener {
            setSearchMode(false)
            if (selSize == 0) {
                App.echoResource(R.string.未选中项目)
            } else {
                val ls = getSelList()
                val ts = StringBuilder()
                for (d in ls) {
                    ts.append("[")
                    ts.append(App.getStringRes(when (d.t2) {
                        1 -> R.string.轻站
                        2 -> R.string.主题
                        4 -> R.string.插件
                        5 -> R.string.搜索引擎
                        else -> R.string.未知
                    }))
                    ts.append("]")
                    ts.append(d.name)
                    ts.append("\n")
                }
                DiaUtils.showConfirm(App.getStringRes(R.string.批量删除), ts.toString()) { i ->
                    if (i == 0) {
                        // Runs only on confirm index 0. Each selected row is deleted from the
                        // database by id, then the first list item with that id is removed. The
                        // break ends the scan right after the removal, so the loop never goes on
                        // iterating the list it just changed.
                        for (d in ls) {
                            LitePal.delete(KuoZhanSql::class.java, d.id.toLong())
                            for (item in listView.list) {
                                if (item.id == d.id) {
                                    listView.list.remove(item)
                                    break
                                }
                            }
                        }
                        // Redraws once after all removals and reschedules the recount so selSize
                        // no longer includes deleted items.
                        listView.re()
                        notifySelChanged()
                    }
                }
            }
        }
        ttSel.setOnClickListener { sortSelectedFirst() }

        btnSearch.setOnClickListener { setSearchMode(true) }
        // Consumes only the release of the Enter key, toggling the keyboard with the same true
        // flag used when search closes; other keys fall through to the text view.
        tdSearch.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_UP) {
                DimenUtils.toggleKeyboard(tdSearch.context, tdSearch, true)
                true
            } else false
        }
        // Every edit refilters with the whole current text, so deleting characters widens the
        // results again.
        tdSearch.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                listView.filter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        btnSearchClose.setOnClickListener {
            setSearchMode(false)
        }

    }

    override fun onItemsChanged(items: List<OItem>?) {
        val group = if(StringUtils.isEmpty("group")) null
        else items!!.firstOrNull { it.a == "group" }?.v

        // A non-null group value triggers a load if the list is still empty, so the ids below have
        // items to match against.
        if(group != null) {
            val gid = StringUtils.toInt(group)
            if(listView.list.size == 0) {
                retrieveListData()
            }
            // Only a positive group id selects anything. Rows with that groupId are matched to
            // list items by id, and the labeled inner loop stops at the first match. The batch is
            // then redrawn, recounted and moved to the top.
            if(gid > 0) {
                //  去选择
                val sels = LitePal.where("groupId=$gid").find(KuoZhanSql::class.java)
                for (sel in sels) {
                    items@ for (item in listView.list) {
                        if(item.id == sel.id.toInt()) {
                            item.isSelected = true
                            break@items
                        }
                    }
                }
                //  刷新列表
                listView.re()
                //  更新已选中数量
                notifySelChanged()
                //  排序选中项目至头部
                sortSelectedFirst()
            }

        }
    }

    /**
     * 没有列表时加载数据
     */
    fun retrieveListData() {
        // Rows come oldest first by azTime. Each becomes a ListItem whose t holds sign, t2 the
        // type, t3 the enabled flag, and msg an HTML-colored type label.
        for (db in LitePal.order("azTime asc").find(KuoZhanSql::class.java)) {
            val d = ListItem()
            d.id = db.id.toInt()
            d.img = db.img
            d.name = db.name
            d.t = db.sign
            d.t2 = db.type
            d.t3 = db.enable
            when (db.type) {
                1 -> {
                    d.button = "aa"
                    d.msg = ""+"<font color='#2196F3'>"+App.getStringRes(R.string.轻站)+"</font>"
                }
                2 -> {
                    var msg = ""+"<font color='#159859'>"+App.getStringRes(R.string.主题)+"</font>"

                    // A theme gets the extra 当前主题 tag only when its id equals
                    // AppConfigUtils.theme.
                    if(AppConfigUtils.theme == d.id) {
                        msg += "  <font color='#EDA200'>"+App.getStringRes(R.string.当前主题)+"</font>"
                    }
                    d.msg = msg
                }
                4 -> {
                    var msg = ""+"<font color='#B46EAC'>"+App.getStringRes(R.string.插件)+"</font>"
                    // A plugin whose enable flag is false gets 未启用 appended after its label.
                    if(!db.enable) {
                        msg += " "+App.getStringRes(R.string.未启用)
                    }
                    d.msg = msg
                }
                5 -> {
                    d.msg = App.getStringRes(R.string.搜索引擎)
                }
                else -> {
                    d.msg = ""+"<font color='#F78282'>"+App.getStringRes(R.string.未设定扩展入口)+"</font>"
                }
            }

            listView.add(d)
        }
        // Redraws once after all rows are added instead of once per item.
        listView.re()
    }

    override fun onStart() {
        // Loads only when the list is empty, so coming back to the screen keeps the current
        // selections and order.
        if(listView.size() == 0) {
            retrieveListData()
        }
    }

    /**
     * 获取选中的列表项
     */
    fun getSelList(): List<ListItem> {
        // Scans listView.list directly instead of relying on selSize and keeps the current list
        // order; the result is empty when nothing is selected.
        val list = ArrayList<ListItem>()
        for (li in listView.list) {
            if(li.isSelected) {
                list.add(li)
            }
        }
        return list
    }

    /**
     * 选中项变更通知
     */
    fun notifySelChanged() {
        th.schedule(1,5)
    }


    /**
     * 设置搜索模式
     * @param  open 是否打开搜索
     */
    fun setSearchMode(open: Boolean) {
        // Opening clears the box first, which fires afterTextChanged and refilters with empty
        // text. Closing calls filter(null) to drop the filter.
        if(open) {
            tdSearch.text = ""
            btnSearch.visibility = View.GONE
            btnSearchClose.visibility = View.VISIBLE
            tdSearch.visibility = View.VISIBLE
            DimenUtils.toggleKeyboard(tdSearch.context, tdSearch, false)
        }else {
            btnSearch.visibility = View.VISIBLE
            btnSearchClose.visibility = View.GONE
            tdSearch.visibility = View.GONE
            DimenUtils.toggleKeyboard(tdSearch.context, tdSearch, true)
            listView.filter(null)
        }
    }

    /**
     * Stable partition: selected items are inserted at a growing index i and the others are
     * appended, so A, B*, C, D* becomes B, D, A, C. Search mode is closed first so the reorder
     * runs over the full list, and the view then scrolls to the top.
     */
    fun sortSelectedFirst() {
        setSearchMode(false)
        val items = ArrayList<ListItem>()
        var i = 0
        for (d in listView.list) {
            if(d.isSelected) {
                items.add(i,d)
                i++
            }else {
                items.add(d)
            }

        }
        listView.list.clear()
        listView.list.addAll(items)
        listView.re()
        listView.scrollToItem(0)
    }
}
