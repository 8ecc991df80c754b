/*
 * Shows browsing history as a list, loading rows from the HistorySql table on a background thread
 * and grouping them under date header rows. search clears the list and resets the date-tracking
 * fields, then queries at most 500 rows, newest first, optionally filtered by a key. It adds a
 * header item whenever the date changes and an entry item for each row, all while holding a write
 * lock. showItemMenu runs on long press: it opens a popup menu for the pressed entry and
 * dispatches the chosen action by the clicked row's label text.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.wellalix.frame.vue.videoplayer.SwitchListener
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.filechooser.KrSetTypeListener
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.flist.FListItem
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.toolutils.ViewUtils
import cn.nr19.u.view.list.flist.FListAdapter
import cn.nr19.u.view.list.flist.FListTouchListener
import cn.nr19.u.view.list.flist.FListView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListItemFactory
import cn.nr19.u.view.list.list_ed.EdListView
import adapter.ListAdapter
import adapter.BaseViewHolder
import org.litepal.LitePal
import java.util.concurrent.locks.ReentrantReadWriteLock

class FvHistory(context: Context) : FListView(context, null) {

    /**
     * Only the write half of the lock is kept; search holds it for the whole rebuild, so two
     * searches cannot interleave their clear and add steps.
     */
    val lock = ReentrantReadWriteLock().writeLock()

    var onOpenPageListener: (() -> Unit)? = null

    /**
     * Set once in init in the same "MM月dd日" format as the row dates, so that rows from today get
     * no header.
     */
    private val today:String
    /**
     * Date text of the last header added; search resets it to "" so the first non-today date
     * always gets a header.
     */
    private var lastDate = ""
    /**
     * Counts the header rows added by the current search; reset to 0 each time.
     */
    var timeItemSize = 0
    /**
     * Trimmed filter text; an empty key means no filter.
     */
    var searchKey:String = ""

    init {
        nAdapter = HistoryAdapter(list, R.layout.fv_userdata_item, R.layout.fv_userdata_item_time)
        overScrollMode = View.OVER_SCROLL_NEVER
        setAdapter(nAdapter)
        layoutManager = ILinearLayoutManager(context)
        addOnItemTouchListener(FListTouchListener(this))
        nAdapter?.let {
            val strError = App.getStringRes(R.string.没有记录)
            val emptyView = View.inflate(context, R.layout.f_err_img, null)
            val tv = emptyView.findViewById<TextView>(R.id.text)
            val img = emptyView.findViewById<ImageView>(R.id.img)
            tv.visibility = View.VISIBLE
            tv.text = strError
            img.setImageResource(R.mipmap.lishi)
            it.setEmptyView(emptyView)
        }
        nAdapter!!.onItemClickListener = SwitchListener(this, 6)
        //长按菜单
        nAdapter!!.onItemLongClickListener = KrSetTypeListener(this,context,3)
        // today is a val, so it must be assigned here in init.
        today = DimenUtils.timeToText(System.currentTimeMillis(),"MM月dd日",false)
    }
    

    /**
     * A null key returns at once and leaves the list unchanged, while an empty key loads every
     * history row up to the limit.
     */
    fun search(keys:String?) {
        keys?:return
        searchKey = keys.trim()
        // The lock covers clear, query, rebuild and re(), and finally releases it even if the
        // query or item building throws.
        App.runOnFixedThread {
            try {
                lock.lock()
                clear()
                timeItemSize = 0
                lastDate = ""
                val queryed =
                        LitePal.select("id", "url", "type", "time","name")
                                .order("time desc").limit(500)
                // Both name and url are matched with LIKE around the key, so "abc" becomes "%abc%"
                // and matches it anywhere in either column.
                if (searchKey.isNotEmpty()) {
                    queryed.where("name like ? or url like ?", "%$searchKey%", "%$searchKey%")
                }
                val list = queryed.find(HistorySql::class.java)
                for (item in list) {
                    val lf = FListItem(item.name)
                    lf.msg = item.url
                    lf.id = item.id.toInt()
                    lf.url = item.url
                    lf.t2 = item.type
                    lf.styleType = 0
                    // The icon is chosen by the row's type; types 9, 8, 15 and 5 each get their
                    // own image, and every other type gets the browser icon.
                    lf.imgId = when (lf.t2) {
                        9 -> R.mipmap.yueduqi
                        8 -> R.mipmap.shiping
                        15 -> R.mipmap.wenjianjia
                        5 -> R.mipmap.qm
                        else -> R.mipmap.browser
                    }

                    val time = DimenUtils.timeToText(item.time,"MM月dd日",false)

                    // With rows ordered newest first, today's rows come out with no header. For
                    // dates today, today, 03月01日, 03月01日, 02月28日, the list becomes two entries,
                    // then a header for 03月01日 and two entries, then a header for 02月28日 and one
                    // entry.
                    if (time != lastDate){
                        if (time != today){
                            lastDate = time

                            val ddd = FListItem()
                            ddd.styleType = 1
                            ddd.name = time
                            timeItemSize++
                            addItem(ddd)
                        }
                    }

                    // A 60-character name becomes its first 50 characters plus "...", giving 53
                    // characters. Names of 50 characters or fewer are kept as they are.
                    if (lf.name.length > 50) {
                        lf.name = lf.name.substring(0, 50) + "..."
                    }
                    addItem(lf)
                }
                // Called once after every item is added, still inside the lock.
                re()
            }finally {
                lock.unlock()
            }
        }
    }

    /**
     * Binds rows through FListAdapter and then hides the R.id.check view on each row. It returns
     * early if the holder or that view is missing.
     */
    inner class HistoryAdapter(data: MutableList<FListItem>, vararg layoutIds: Int): FListAdapter(data, *layoutIds){
        override fun convert(helper: BaseViewHolder?, item: FListItem?) {
            super.convert(helper, item)
            val view = helper?.getView<View>(R.id.check)?: return
            view.visibility = View.GONE
        }


    }
    companion object{
        const val DEFAULT_MODE = 0

        @JvmStatic
        fun showItemMenu(history: FvHistory, context: Context, adapter: ListAdapter, itemView:View, pos:Int) :Boolean{
            // If there is no item at pos, no menu is shown and false is returned.
            val lf = history.getItem(pos)?: return false
            lf.apply {
                // Loaded once when the menu opens; the single-delete action uses this object.
                var sql = LitePal.find(HistorySql::class.java, lf.id.toLong())

                val list = EdListView(context)
                list.setBackgroundResource(R.drawable.bg_r3)
                list.addItem(EdListItemFactory.createItem("img:qm",App.getStringRes(R.string.后台打开),16))
                list.addItem(EdListItemFactory.createItem("","新标签打开",16))
                list.addItem(EdListItem(15,""))
                list.addItem(EdListItemFactory.createItem("img:tianjiashuqian","添加书签",16))
                list.addItem(EdListItemFactory.createItem("img:tianjiashuqian",App.getStringRes(R.string.添加到主页),16))
                list.addItem(EdListItem(15,""))
                list.addItem(EdListItemFactory.createItem("img:lianjie",App.getStringRes(R.string.复制链接),16))
                list.addItem(EdListItemFactory.createItem("img:fenxiang",App.getStringRes(R.string.分享),16))
                list.addItem(EdListItem(15,""))
                list.addItem(EdListItemFactory.createItem("img:shanchu",App.getStringRes(R.string.删除),16))
                list.addItem(EdListItemFactory.createItem("img:shanchu",App.getStringRes(R.string.删除所有),16))

                App.runWithActivity {
                    val dia = UDialog(it)
                    // The popup is 150dp wide and 360dp plus 5px tall. It is placed at the list's
                    // last touch-down X and the pressed row's screen Y.
                    dia.showAtPosition(list, ViewUtils.dpToPx(150),
                            ViewUtils.dpToPx(360)+5,
                            history.downX,ViewUtils.getScreenY(itemView).toFloat())
                    // Actions are picked by the clicked row's label, so each label here must equal
                    // the text used when the menu rows were built.
                    list.nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener{ listAdapter, v, position ->
                        val name = list.list[position].name
                        when(name){
                            App.getStringRes(R.string.复制链接) ->{
                                DimenUtils.copyText(App.getContext(), url)

                                App.echoResource(R.string.已复制文本)
                            }
                            "新标签打开" ->{
                                // The record is looked up again by id. A missing record shows an
                                // empty-data message, and only type 2 records are opened; other
                                // types do nothing.
                                val item = LitePal.find(HistorySql::class.java, lf.id.toLong())
                                if(item == null){
                                    DiaUtils.showText(App.getStringRes(R.string.空数据))
                                }else if(item.type == 2){
                                    Mg.openUrl(item.url,"",true, false)
                                }

                            }
                            App.getStringRes(R.string.添加到主页) ->{
                                // The entry is inserted only if no home item already has the same
                                // name, url and type. The confirmation message is shown in both
                                // cases.
                                val sqls = LitePal.where("name=? and url=? and type=" + lf.datatype, lf.name, lf.url)
                                        .find(HomeItemSql::class.java)
                                if(sqls.size == 0){
                                    var item = HomeItemSql(lf.name,lf.url,lf.img)
                                    if (item.name.isEmpty())item.name="未命名"
                                    if(lf.img.isEmpty()){
                                        // The placeholder image is "t:" plus the first character
                                        // of the name plus a random color. The name is non-empty
                                        // here because an empty name was replaced just above.
                                        item.img = "t:"+item.name.substring(0,1)+DimenUtils.randomColor()
                                    }
                                    item.save()
                                }

                                App.echo("已添加到主页")
                            }
                            App.getStringRes(R.string.后台打开) ->{
                                val item = LitePal.find(HistorySql::class.java, lf.id.toLong())
                                if(item == null){
                                    DiaUtils.showText(App.getStringRes(R.string.空数据))
                                }else if(item.type == 2){
                                    // Same lookup as the new-tab action; only the last openUrl
                                    // argument differs.
                                    Mg.openUrl(item.url,"",true,true)
                                }

                            }
                            App.getStringRes(R.string.删除) ->{
                                // Deletes the record loaded when the menu opened, then removes the
                                // row at the pressed position.
                                sql.delete()
                                history.removeItem(pos)
                            }
                            App.getStringRes(R.string.分享) ->{
                                DimenUtils.share(App.getAc(), null, lf.url)

                            }
                            App.getStringRes(R.string.删除所有) ->{
                                DiaUtils.showConfirmText(App.getStringRes(R.string.清空数据确认)) {
                                    // Only a callback value of 0 clears both the table and the
                                    // list.
                                    if (it == 0) {
                                        LitePal.deleteAll(HistorySql::class.java)
                                        history.clear()
                                    }
                                }
                            }
                            App.getStringRes(R.string.添加书签) ->{
                                // The clicked label is passed as the first argument, and the toast
                                // appears only when the callback receives a non-null value.
                                DataUtils.addWebBookmark(name,lf.name,lf.url,{
                                    it?.apply {
                                        App.echoResource(R.string.已添加到书签)
                                    }
                                })
                            }

                            else->{}
                        }
                        // The popup closes after any click, including labels that match no branch.
                        dia.dismissDialog()
                    }
                }
            }
            // Returns false whether or not the menu was shown.
            return false
        }
    }
}
