/*
 * Shows a two-pane browser of extension subscription sources. The left list holds saved sources
 * plus a trailing add entry, and the right list shows the extensions fetched from the selected
 * source's JSON address. Sources are stored as ExtendRss rows, and their list order is written
 * back to the position column after each reorder or delete. Selecting a source clears the right
 * list, downloads the array, marks entries already installed by matching sign against KuoZhanSql
 * rows, and posts them only if no newer selection has started. The list is filled from onStart
 * through onDestroy, which re-creates the built-in sample source when it is missing.
 */
package cn.obsavan.page.fv

import android.content.ContentValues
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import androidx.core.view.isVisible
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.sql.ExtendRss
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.MySwipeRefreshLayout
import cn.obsavan.page.ivue.listview.ListItemAdapter
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.UrlHelper
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import adapter.ListAdapter
import okhttp3.Headers
import org.json.JSONArray
import org.litepal.LitePal
import com.blankj.utilcode.util.JsonUtils
import java.util.concurrent.locks.ReentrantReadWriteLock

class FvExtendShop(context: Context) : ExtendHeadView(context, null) {

    override fun getLayout(): Int
        = R.layout.fv_extend_shop

    /**
     * Address of the built-in sample source; a row with this address and the name 示例 cannot be
     * edited or deleted.
     */
    private var shopUrl = "https://rss.example/api/qm/lizi/data.json"

    private val progressBar = findViewById<ProgressBar>(R.id.loadProgress)
    val leftList = findViewById<ListView>(R.id.listLeft)
    private val refreshLayout = findViewById<MySwipeRefreshLayout>(R.id.frame)
    val dataList = findViewById<ListView>(R.id.listData)
    private val moreButton = findViewById<View>(R.id.btnMore)

    init {
        setName(App.getStringRes(R.string.扩展订阅器))

        progressBar.isVisible = false
        leftList.setupAdapter(R.layout.item_layout_screen_tab)
        leftList.nAdapter?.normalTextColor = App.getColor(R.color.text)
        leftList.nAdapter?.boldSelectedName = true  // 选中项加粗
        leftList.nAdapter?.selectedTextColor = App.getColor(R.color.select)

        // Item-child clicks go to onDataItemClick, which reacts only to the row's button.
        dataList.bindAdapter(ExtendItemAdapter(R.layout.fv_extend_shop_appitem, dataList.list))
        dataList.nAdapter?.setOnItemChildClickListener { adapter, view, position ->
            onDataItemClick(adapter, view, position)
        }

        refreshLayout.setEnabled(false)
        // Reloads the currently selected source; nothing happens while curSelect is -1.
        refreshLayout.setOnRefreshListener {
            if (leftList.curSelect!=-1){
                selectItem(leftList.curSelect)
            }
        }

        leftList.nAdapter?.setOnItemClickListener { adapter, view, i ->
            // the last entry opens the dialog for adding a subscription
            if (i == leftList.size() - 1) {
                DiaUtils.showInputDefault("添加订阅",
                    App.getStringRes(R.string.名称),
                    App.getStringRes(R.string.地址),
                    "", "", AddSubscriptionCallback(this))
            } else {
                selectItem(i)
            }
        }

        leftList.nAdapter?.setOnItemLongClickListener { adapter, view, position ->
            onLeftItemLongClick(adapter, view, position)
        }

        moreButton.setOnClickListener { view ->
            showHelp(view)
        }


    }

    fun showHelp(view: View)
    {
        // The menu has one option; index 0 shows the expected JSON format of a subscription file.
        DiaUtils.showRadioStrings(view.getX(),view.getY(), {
            if (it==0)
            {
                App.echo("扩展批量操作(扩展管理右上角更多按钮进入)所打包分享的文件中含有 data.json 目录 (自行更改后缀为zip解压打开可以看到)，里面生成的内容即订阅的内容，\n如果json文件和扩展mkz的文件不在同一个目录，请自行更改数据中的下载地址。 \n\n规范如下：\n[\n{\"name\":\"综合\",\n\"info\":\"\",\n\"icon\":\"图标\",\n\"sign\":\"扩展标识\",\"version\":0,\"type\":\"轻站、搜索引擎xxx\",\"url\":\"下载地址\"},\n{...}\n]")
            }
        }, "订阅源数据规则")
    }

    fun onLeftItemLongClick(adapter: ListAdapter, view: View, position: Int): Boolean
    {
        // Returns false, leaving the long press unhandled, when there is no row at the position or
        // no ExtendRss with the row's id.
        val item = leftList.getItem(position) ?: return false
        val rss = LitePal.find(ExtendRss::class.java, item.id.toLong()) ?: return false
        DiaUtils.showRadioStrings(leftList.downX,view.getY(), {
            // Indices 0 to 3 follow the order of the strings passed below: edit, move up, move
            // down, delete.
            when (it) {
                0 ->{
                    DiaUtils.showInputDefault(App.getStringRes(R.string.编辑),
                        App.getStringRes(R.string.名称),
                        App.getStringRes(R.string.地址),
                        item.name, item.url,  { title, url ->
                        if (title.isNotEmpty() && url.isNotEmpty()) {
                            if (item.url == shopUrl && item.name == "示例"){
                                App.echo("修改失败：内置的示例数据不可更改")
                                return@showInputDefault
                            }
                            // Both the database row and the list item are updated, then the row is
                            // redrawn and reselected so its data list reloads from the new
                            // address.
                            rss.name = title
                            rss.url = url
                            rss.uptime = System.currentTimeMillis()
                            rss.save()
                            item.name = title
                            item.url = url
                            leftList.re(position)
                            selectItem(position)
                        } else {
                            App.echoResource(R.string.值不可为空)
                        }
                    })
                }
                1 ->
                {
                    // The first row cannot move up, and the add entry must stay last.
                    if (position == 0 || position == leftList.size()-1) {
                        App.echo("~~")
                        return@showRadioStrings
                    }
                    // Moves the row up by removing it and inserting it one index earlier, then
                    // reselects it at its new index.
                    val removeAt = leftList.list.removeAt(position)
                    leftList.list.add(position-1,removeAt)
                    leftList.re()
                    selectItem(position-1)

                    saveOrder()
                }
                2 -> {
                    // Blocks the last real source and the add entry; with three sources plus the
                    // add entry (size 4), positions 2 and 3 are refused.
                    if (position >= leftList.size()-2) {
                        App.echo("~~")
                        return@showRadioStrings
                    }
                    val removeAt = leftList.list.removeAt(position)
                    leftList.list.add(position+1,removeAt)
                    leftList.re()
                    selectItem(position+1)

                    saveOrder()
                }
                3 -> {

                    if (item.url == shopUrl && item.name == "示例") {
                        App.echo("内置的示例数据不可删除")
                        return@showRadioStrings
                    }

                    // Confirm index 0 means the user accepted the deletion.
                    DiaUtils.showConfirmText(
                        App.getStringRes(R.string.删除确认)
                    ) { li ->
                        if (li == 0) {
                            leftList.removeAt(position)
                            LitePal.delete(ExtendRss::class.java, item.id.toLong())
                            // Keeps curSel pointing at the same source: with curSel 3 and row 1
                            // deleted, curSel becomes 2. Deleting the selected row selects row 0
                            // instead.
                            if (curSel == position) {
                                selectItem(0)
                            } else if (curSel > position) {
                                curSel--
                                leftList.setSelected(curSel)
                            }

                            // Rewrites every position so the deleted row leaves no gap.
                            saveOrder()
                        }
                    }
                }
                else -> {}
            }
        }, App.getStringRes(R.string.编辑),
            App.getStringRes(R.string.上移),
            App.getStringRes(R.string.下移),
            App.getStringRes(R.string.删除)
        )
        return true
    }

    /**
     * Receives name and address from the add dialog. The ExtendRss is saved first so that its
     * generated id can be copied into the new list item.
     */
    class AddSubscriptionCallback(private val shop: FvExtendShop): (String, String) -> Unit {
        override fun invoke(td0: String, td1: String) {
            if (td0.isNotEmpty() && td1.isNotEmpty()) {
                val rss = ExtendRss(td0, td1)
                rss.save()
                // Inserts just before the add entry: with the sample and the add entry (size 2),
                // the new source goes to index 1.
                val index = if (shop.leftList.size() > 1) shop.leftList.size() - 1 else 0
                val newItem = ListItem(td0, "", td1)
                newItem.id = rss.id.toInt()
                shop.leftList.insert(index, newItem)
                shop.selectItem(index)
            } else {
                App.echoResource(R.string.值不可为空)
            }
        }

    }

    fun onDataItemClick(adapter: ListAdapter, view: View, position: Int)
    {
        if (view.id!=R.id.button) return
        val item = dataList.getItem(position) ?: return
        // A non-zero id marks an installed extension (set while parsing or after installing), so
        // it is opened by that id instead of installed again.
        if (item.id != 0){
            openUrl("qm:"+ item.id)
        }else{
            val item1 = leftList.getItem(curSel) ?: return
            // The download address may be relative, so it is resolved against the selected
            // source's JSON address.
            val url = UrlHelper.secondary.resolveUrl(item.url, item1.url)
            try {
                // On success, the row's button changes to open and it takes the installed record's
                // id, so the next click opens it.
                ExtendUtils.installFromUri(url){
                        sql ->
                    item.button = App.getStringRes(R.string.打开)
                    item.id = sql.id.toInt()
                    dataList.re(position)
                }
            }catch (e:Exception){
                App.echo(App.getStringRes(R.string.安装失败)+" $e")
            }
        }

    }

    /**
     * Fills the left list when it is empty: re-adds the sample source if it was removed, loads
     * saved sources by their stored position, then appends the add entry.
     */
    override fun onDestroy() {
        // Runs only on an empty list, so repeated calls do not duplicate rows.
        if (leftList.list.size != 0) return
        if (LitePal.where("name=? and url=?", "示例", "https://rss.example/api/qm/lizi/data.json")
                .count(ExtendRss::class.java) == 0
        ) {
            ExtendRss("示例", "https://rss.example/api/qm/lizi/data.json").save()
        }

        // Rows load in their saved position order, which saveOrder keeps in step with the list.
        val rssList = LitePal.order("position asc").find(ExtendRss::class.java)
        rssList.forEach {
            val item = ListItem()
            item.id = it.id.toInt()
            item.name = it.name
            item.url = it.url
            leftList.add(item)
        }
        // The add entry is always last; the click listener treats the last index as this entry.
        leftList.add(ListItem("添加订阅"))
        selectItem(0)
    }

    /**
     * Index of the selected source in the left list; the delete action shifts it when earlier rows
     * are removed.
     */
    var curSel = DEFAULT_SEL

    /**
     * Each selection increments this counter; a response whose captured value no longer matches it
     * is discarded.
     */
    private var loadSeq = 0

    /**
     * Only the read lock of a new ReentrantReadWriteLock is kept; it is held around each
     * KuoZhanSql lookup while parsing.
     */
    val lock = ReentrantReadWriteLock().readLock()

    override fun onStart() {


        // Fills the list only when it is empty.
        if (leftList.list.size==0){
            onDestroy()
        }
    }

    companion object {
        const val DEFAULT_SEL = 0
    }

    class ExtendItemAdapter(layoutResId: Int, dataList: MutableList<ListItem>) :
        ListItemAdapter(layoutResId, dataList) {

        override fun convert(holder: MyItemBaseViewHolder?, item: ListItem?) {
            super.convert(holder, item)
            holder?.setText(R.id.version, item?.t2.toString())
        }
    }

    fun selectItem(i: Int) {
        // curSel is set even if no row exists at i.
        curSel = i
        // If A is selected (seq 1) and then B (seq 2), A's late response sees 1 != 2 and is
        // dropped.
        val seq = ++loadSeq

        val item = leftList.getItem(i) ?: return
        leftList.setSelected(i)

        // Old entries are cleared at once so a previous source's data is never shown under the new
        // selection.
        dataList.clear()
        refreshLayout.setRefreshing(true)

        NetUtils.loadUrl(item.url, object : NetCallback {
            override fun onFailure(errmsg: String) {
                App.post{
                    refreshLayout.setRefreshing(false)
                }
            }

            override fun onResponse(code: String, timestamp: Long, response: Headers?) {
                // The response may arrive off the main thread, so the spinner is stopped through
                // App.post.
                App.post{
                    refreshLayout.setRefreshing(false)
                }
                // Items are built in the callback and handed to the list only inside App.post.
                val items = ArrayList<ListItem>()
                // A parse error ends the loop, but the items parsed before it are still posted.
                try {
                        val arr = JSONArray(code)
                        val len = arr.length()
                        for (index in 0 until len) {

                            val obj = arr.getJSONObject(index)

                            val it = ListItem()
                            it.name = JsonUtils.getString(obj, "name")
                            it.img = JsonUtils.getString(obj, "icon")
                            it.t = JsonUtils.getString(obj, "sign") // 扩展 标识
                            it.info = JsonUtils.getString(obj, "info") // 扩展 描述
                            it.type = JsonUtils.getString(obj, "type")
                            // t2 holds the version that ExtendItemAdapter writes into the version
                            // view.
                            it.t2 = JsonUtils.getInt(obj, "version")
                            it.url = JsonUtils.getString(obj, "url")
                            it.msg = it.type

                            lock.lock()
                            try {
                                // An installed extension is recognized by the first KuoZhanSql row
                                // with the same sign.
                                val sql = LitePal.where("sign=?", it.t).findFirst(KuoZhanSql::class.java)
                                if (sql != null) {
                                    it.id = sql.id.toInt()
                                    it.button = App.getStringRes(R.string.打开)
                                }
                            }finally {
                                lock.unlock()
                            }

                            items.add(it)
                        }
                } catch (e: Exception) {

                }
                App.post{
                    // Adds the results only if this load is still the latest selection.
                    if (seq == loadSeq) items.forEach { dataList.add(it) }
                }
            }
        })
    }

    /**
     * Writes each row's index in the list as its position, in list order, so the next onDestroy
     * fill restores the same order.
     */
    private fun saveOrder() {
        var i = 0
        leftList.list.forEach {
            val values = ContentValues()
            values.put("position", i)
            LitePal.update(ExtendRss::class.java, values, it.id.toLong())
            i++
        }
    }

}
