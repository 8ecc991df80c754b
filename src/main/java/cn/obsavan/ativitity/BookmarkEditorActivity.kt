/*
 * Shows the bookmarks of one folder, with a breadcrumb row of its parent folders above them, and
 * lets the user select, reorder, move or delete them. onCreate wires the two ListViews, the menu
 * and a CountdownTimer, then calls loadFolder. loadFolder rebuilds both lists from LitePal's
 * Bookmark table. The table forms a tree through each row's catalog column. Menu actions and
 * selection changes call touchHelper.schedule, whose finish callback keeps the first menu label in
 * step with whether every item is selected. After each move or delete, loadFolder runs again on
 * the current folder.
 */
package cn.obsavan.ativitity

import android.content.ContentValues
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.tasks.HostContext
import cn.wellalix.widget.elemDebug.MultiListener
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherC
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.SelectListenerAdapter
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.MenuView
import cn.obsavan.page.ivue.listview.ListItemAdapter
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.CountdownTimer
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.utils.UrlHelper
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.ColorUtils
import com.gyf.immersionbar.ImmersionBar
import org.litepal.LitePal
import java.util.ArrayList

class BookmarkEditorActivity : HostContext() {

    /**
     * Id of the folder being shown; starts from the "folder" intent extra and is overwritten by
     * every loadFolder call.
     */
    var folderId: Int = DEFAULT_FOLDER
    lateinit var folderList: ListView
    lateinit var itemList: ListView
    lateinit var adapter: BookmarkAdapter
    lateinit var menuView: MenuView
    /**
     * Its finish callback recomputes the select-all label, so it must be assigned before schedule
     * is first called at the end of onCreate.
     */
    lateinit var touchHelper: CountdownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmark_editor)
        App.setActivity(this)

        folderId = intent.getIntExtra("folder", DEFAULT_FOLDER)

        val isLight = ColorUtils.isLight(App.getColor(R.color.back))
        with(ImmersionBar.with(this)) {
            this.statusBarDarkFont(isLight, 0.2f)
            this.navigationBarDarkIcon(isLight, 0.2f)
            this.fitsSystemWindows(true)
            this.statusBarColorInt(App.getColor(R.color.back))
            this.init() // 沉浸式状态栏。
        }

        findViewById<View>(R.id.btnBack).setOnClickListener(EditorClickDispatcherC(this, 5))

        folderList = findViewById(R.id.listFolder)
        itemList = findViewById(R.id.listView)
        menuView = findViewById(R.id.listMenu)

        // Both adapters wrap the ListViews' own list objects, so adding to or clearing
        // folderList.list and itemList.list changes what the adapters show.
        adapter = BookmarkAdapter(R.layout.fv_userdata_item_edit, itemList.list)
        folderList.bindAdapter(FolderAdapter(R.layout.fv_userdata_folder_item, folderList.list)
            , 1)
        folderList.nAdapter?.onItemClickListener = SelectListenerAdapter(this, 2)
        itemList.bindAdapter(adapter)

        // After a drag reorder, each item's current index is written to its row's position column,
        // which loadFolder later sorts on with "position asc".
        itemList.enableTouchButtonSort {
            itemList.list.forEachIndexed { index, d ->
                ContentValues().apply {
                    put("position", index)
                }.also {
                    LitePal.update(Bookmark::class.java, it, d.id.toLong())
                }
            }
        }


        // 设置空的视图
        val emptyText = App.getStringRes(R.string.没有书签)
        val emptyView = View.inflate(this, R.layout.f_err_img, null)
        val textView = emptyView.findViewById<TextView>(R.id.text)
        val imageView = emptyView.findViewById<ImageView>(R.id.img)
        textView.visibility = View.VISIBLE
        textView.text = emptyText
        imageView.setImageResource(R.mipmap.shuqian)
        adapter.setEmptyView(emptyView)

        adapter.onItemClickListener = MultiListener(this, 7)
        // Selection lives on the ListItem itself, so getSelectedIds and the select-all check read
        // the same flags.
        adapter.checkedListener = { isSelected, position ->
            // 当item被选择发送变化时
            itemList.list[position].isSelected = isSelected
            touchHelper.schedule(1, 5)
        }

        // Menu actions are matched by label text rather than by position, and the first label
        // changes between 全选 and 取消全选, so that branch accepts either string.
        menuView.add(ListItem(App.getStringRes(R.string.全选), R.mipmap.quanxuan))
        menuView.add(ListItem(App.getStringRes(R.string.移动至), R.mipmap.yidong))
        menuView.add(ListItem(App.getStringRes(R.string.删除), R.mipmap.qingli))
        menuView.add(ListItem(App.getStringRes(R.string.完成), R.mipmap.x))
        menuView.onItemClickListener = menuClick@{ view, position ->
            val name = menuView.list[position].name
            when {
                name == App.getStringRes(R.string.全选)
                        || name == App.getStringRes(R.string.取消全选) -> {
                    // True means the tapped label was 全选, so every item gets selected; the 取消全选
                    // label clears every selection instead.
                    val b = menuView.list[position].name == App.getStringRes(R.string.全选)
                    itemList.list.forEach {
                        it.isSelected = b
                    }
                    itemList.re()
                    touchHelper.schedule(1, 5)
                }
                name == App.getStringRes(R.string.移动至) -> {

                    DataUtils.selectBookmarkFolder(ViewUtils.getScreenX(view), ViewUtils.getScreenY(view)) { id, txt ->
                        if (id == folderId) return@selectBookmarkFolder
                        val items = getSelectedIds()
                        if (items.isEmpty()) return@selectBookmarkFolder

                        items.forEach { itemId ->
                            if (isInside(id, itemId)) return@forEach
                            ContentValues().apply {
                                put("catalog", id)
                            }.also {
                                LitePal.update(Bookmark::class.java, it, itemId.toLong())
                            }
                        }

                        // Reloads the current folder so moved items drop out of the list.
                        loadFolder(folderId)
                    }
                }
                name == App.getStringRes(R.string.删除) -> {
                    val list = getSelectedIds()
                    if (list.isEmpty()) return@menuClick
                    DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)) {
                        // Only a result of 0 from the confirmation dialog deletes; any other value
                        // leaves the rows untouched.
                        if (it == 0) {
                            list.forEach {
                                App.joinArgs("del", it.toLong())
                                LitePal.delete(Bookmark::class.java, it.toLong())
                            }
                            loadFolder(folderId)
                        }
                    }
                }
                name == App.getStringRes(R.string.完成) -> {
                    finish()
                }
            }
        }

        touchHelper = CountdownTimer(object : CountdownTimer.CountdownListener{
            override fun count(i: Int) {}

            // b stays true only while every item checked so far is selected. With no items the
            // loop never runs, so b stays true and the label becomes 取消全选.
            override fun finish() {
                var b = true
                var i = 0
                while (b && i < itemList.size()) {
                    b = itemList.list[i].isSelected
                    i++
                }
                if (b) {
                    menuView.list[0].name = App.getStringRes(R.string.取消全选)
                }else {
                    // The label is already 全选, so there is nothing to refresh.
                    if (menuView.list[0].name == App.getStringRes(R.string.全选))return
                    menuView.list[0].name = App.getStringRes(R.string.全选)
                }
                // Only the first menu entry's label changes, so only row 0 is redrawn.
                menuView.re(0)
            }
        })
        touchHelper.schedule(1, 5)
        loadFolder(folderId)
    }

    override fun onResume() {
        super.onResume()
        App.setActivity(this)
    }

    /**
     * True when target is the folder itself or lies somewhere below it.
     */
    private fun isInside(target: Int, folder: Int): Boolean {
        // Records each folder visited, so a catalog chain that loops back on itself ends the walk
        // instead of spinning forever.
        val seen = HashSet<Int>()
        var cur = target
        while (cur != DEFAULT_FOLDER && seen.add(cur)) {
            if (cur == folder) return true
            // Steps to the parent through catalog; a missing row ends the walk with false.
            // Example: with target 9, 9's catalog 4 and folder 4, the second pass matches and
            // returns true.
            cur = LitePal.find(Bookmark::class.java, cur.toLong())?.catalog?.toInt() ?: return false
        }
        return false
    }

    /**
     * 获取选中项的 id
     */
    fun getSelectedIds() : List<Int> {
        // Ids are collected in list order, so moves and deletes go through the items top to
        // bottom.
        val list = ArrayList<Int>()
        itemList.list.forEach {
            if (it.isSelected) {
                list.add(it.id)
            }
        }
        return list
    }

    fun loadFolder(id : Int) {
        this.folderId = id
        // Both lists are cleared up front, so the early return below for a missing folder row
        // leaves the screen empty with the breadcrumb still visible.
        itemList.clear()
        folderList.clear()
        if (id != DEFAULT_FOLDER) {
            folderList.visibility = View.VISIBLE
            var bookmark = LitePal.find(Bookmark::class.java, id.toLong()) ?: return
            // Entries are always inserted at index 0, so the breadcrumb ends up ordered root
            // first. Example: folder 7 inside 3, inside root, gives [根目录(0), 3, 7].
            folderList.list.add(0, ListItem(bookmark.id.toInt(), bookmark.name).apply {
                // Only the current folder gets an icon; the ancestors keep imgId 0, which
                // FolderAdapter uses to show its kk view.
                imgId = R.mipmap.wenjianjia
            })

            // Walks up through catalog until it reaches a top-level folder (catalog 0) or a parent
            // row that no longer exists.
            while (bookmark.catalog != 0) {
                bookmark = LitePal.find(Bookmark::class.java, bookmark.catalog.toLong()) ?: break
                folderList.list.add(0, ListItem(bookmark.id.toInt(), bookmark.name))
            }

            folderList.list.add(0, ListItem(DEFAULT_FOLDER, App.getStringRes(R.string.根目录)))
        }else {
            folderList.visibility = View.GONE
        }
        // The item query runs inside App.post, so the list fills after loadFolder has returned,
        // and the breadcrumb is built first.
        App.post {
            // Only the direct children of this folder are loaded, in the saved drag order.
            LitePal.order("position asc").where("catalog=$id").find(Bookmark::class.java).forEach { bookmark ->

                itemList.list.add(ListItem().apply {
                    this.id = bookmark.id.toInt()
                    this.name = bookmark.name
                    this.url = bookmark.url
                    this.t = bookmark.value
                    this.datatype = bookmark.type
                    // The raw URL is the default subtitle; types 2, 5 and 15 replace it below.
                    this.msg = bookmark.url
                    when (bookmark.type) {
                        2 ->
                            this.msg = UrlHelper.getTopDomain(bookmark.url)
                        5 ->
                            this.msg = "轻站页面"
                        15 ->
                            this.msg = App.getStringRes(R.string.文件夹)
                    }

                    // A stored image wins; otherwise the icon is picked by type, and every type
                    // not listed gets the browser icon.
                    if (bookmark.img.isNotEmpty()) {
                        this.img = bookmark.img
                    }else {
                        when (bookmark.type) {
                            5 ->
                                this.imgId = R.mipmap.qm
                            15 ->
                                this.imgId = R.mipmap.wenjianjia
                            8 ->
                                this.imgId = R.mipmap.shiping
                            9 ->
                                this.imgId = R.mipmap.yueduqi
                            else ->
                                this.imgId = R.mipmap.browser
                        }
                    }



                })
            }
            // One refresh after all rows are added, rather than one per row.
            itemList.re()
        }

    }

    companion object {
        /**
         * Id 0 stands for the root: loadFolder hides the breadcrumb for it, and both parent walks
         * stop at it.
         */
        const val DEFAULT_FOLDER = 0
    }

    inner class FolderAdapter(layout: Int, data: List<ListItem>) : ListItemAdapter(layout, data) {
        override fun convert(holder: MyItemBaseViewHolder?, item: ListItem?) {
            super.convert(holder, item)
            holder?.let { holder ->
                item?.let {
                    holder.getView<View>(R.id.kk)?.let {
                        // Shows kk only on entries with no icon, which are every breadcrumb entry
                        // except the current folder.
                        it.visibility = if (item.imgId==0) View.VISIBLE else View.GONE
                    }
                }
            }
        }

    }



    inner class BookmarkAdapter(layout : Int, data : List<ListItem>) : ListItemAdapter(layout, data) {
        override fun convert(holder: MyItemBaseViewHolder?, item: ListItem?) {
            super.convert(holder, item)

            holder?.getView<View>(R.id.check)?.let {
                // Makes the check view visible on every row, since each row on this screen can be
                // selected.
                it.visibility = View.VISIBLE
            }

        }

    }

}
