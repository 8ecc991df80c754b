/*
 * Shows the bookmark tree one folder at a time: a breadcrumb of ancestor folders sits above a list
 * of the current folder's bookmarks, both filled from LitePal Bookmark rows whose catalog field
 * holds their parent folder's id. upList switches folder and loads the rows on a background
 * thread, while search replaces the list with matches. Both take the shared lock and bump loadGen,
 * so a slow folder load cannot overwrite a newer view. toListItem converts rows and is reused by
 * the menu action to refresh a single row.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import app.dispatch.CallbackDispatcher
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListItemAdapter
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.UrlHelper
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import org.litepal.LitePal
import java.util.ArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

class FvBookmark(context: Context) : NestedScrollView(context) {
    companion object {
        /**
         * Catalog value of top-level bookmarks, and also the id of the root entry in the
         * breadcrumb.
         */
        const val ROOT_FOLDER_ID = 0
    }

    var onOpenPageListener: (() -> Unit)? = null
    var curFolderId = ROOT_FOLDER_ID
    var listFolder: ListView
    var nAdapter: BookmarkItemAdapter
    var listView: ListView
    /**
     * This is the write lock of a ReentrantReadWriteLock, so it is exclusive and reentrant. List
     * changes here and in the delete menu entry hold it.
     */
    val lock = ReentrantReadWriteLock().writeLock()
    var searchKey = ""
    /**
     * Incremented by each folder load or search. A background load publishes its rows only if the
     * value is unchanged.
     */
    private var loadGen = 0

    init {
        val view = View.inflate(context, R.layout.fv_userdata_bookmark, null)
        addView(view)
        listFolder = view.findViewById(R.id.listFolder)
        listView = view.findViewById(R.id.listView)
        nAdapter = BookmarkItemAdapter(R.layout.fv_userdata_item, listView.list)
        listFolder.bindAdapter(
            FolderItemAdapter(R.layout.fv_userdata_folder_item, listFolder.list), 1, true
        )
        listFolder.visibility = View.GONE
        listFolder.nAdapter?.onItemClickListener = PageItemClickListener(this, 0)
        listView.bindAdapter(nAdapter)

        // 列表为空时显示的提示
        val emptyText = App.getStringRes(R.string.没有书签)
        val emptyView = View.inflate(context, R.layout.f_err_img, null)
        val emptyTextView = emptyView.findViewById<TextView>(R.id.text)
        val emptyImg = emptyView.findViewById<ImageView>(R.id.img)
        emptyTextView.visibility = View.VISIBLE
        emptyTextView.text = emptyText
        emptyImg.setImageResource(R.mipmap.shuqian)
        nAdapter.setEmptyView(emptyView)
        nAdapter.onItemClickListener = CallbackDispatcher(this, 5)
        nAdapter.onItemLongClickListener = PageItemMenuListener(this, context, 0)
    }

    // region 加载文件夹
    fun upList(id: Int) {
        // Both lists are cleared and the breadcrumb rebuilt synchronously under the lock; only the
        // row query is deferred.
        lock.lock()
        curFolderId = id
        val gen = ++loadGen
        listView.clear()
        listFolder.clear()
        if (id != ROOT_FOLDER_ID) {
            listFolder.visibility = View.VISIBLE
            var fInfo = LitePal.find(Bookmark::class.java, id.toLong())
            // An id with no matching row leaves both lists cleared and returns without querying.
            if(fInfo == null) {
                lock.unlock()
                return
            }
            listFolder.list.add(0, ListItem(fInfo.id.toInt(), fInfo.name).apply {
                img = "img:wenjianjia"
            })
            // Walks up the catalog links, inserting each ancestor at index 0 and then the root
            // entry. For example, folder C inside B inside A gives root, A, B, C. A missing parent
            // also ends the walk at the root entry.
            while (true) {
                if (fInfo.catalog != ROOT_FOLDER_ID) {
                    val parent = LitePal.find(Bookmark::class.java, fInfo.catalog.toLong())
                    if (parent != null) {
                        fInfo = parent
                        listFolder.list.add(
                            0,
                            ListItem(
                                parent.id.toInt(),
                                parent.name
                            )
                        )
                        continue
                    }
                }
                listFolder.list.add(
                    0,
                    ListItem(
                        ROOT_FOLDER_ID, App.getStringRes(R.string.根目录)
                    )
                )
                break
            }
        } else {
            listFolder.visibility = View.GONE
        }
        // The lock is released before the query, so the UI thread is not held while LitePal reads
        // the rows ordered by position ascending.
        lock.unlock()
        App.runOnFixedThread {
            val list = LitePal.order("position asc").where("catalog=$id")
                .find(Bookmark::class.java)
            post {
                lock.withLock {
                    // A newer upList or search has bumped loadGen since this query started, so
                    // these rows are dropped.
                    if (gen != loadGen) return@withLock
                    for (ql in list) {
                        listView.list.add(toListItem(ql))
                    }
                    listView.re()
                }
            }
        }
    }
    // endregion

    fun toListItem(bookmark: Bookmark): ListItem {
        val item = ListItem()
        item.id = bookmark.id.toInt()
        item.name = bookmark.name
        item.url = bookmark.url
        item.t = bookmark.value ?: ""
        item.datatype = bookmark.type
        item.msg = bookmark.url
        // The secondary line defaults to the URL. Type 2 shows only its host, type 5 fixed text,
        // and type 15 the folder label.
        when (bookmark.type) {
            2 -> item.msg = UrlHelper.getHost(bookmark.url) ?: ""
            5 -> item.msg = "轻站页面"
            15 -> item.msg = App.getStringRes(R.string.文件夹)
        }
        // A stored image wins; otherwise a built-in icon is chosen by type, with the browser icon
        // for any unlisted type.
        if (bookmark.img.isNotEmpty()) {
            item.img = bookmark.img
        } else {
            item.imgId = when (bookmark.type) {
                5 -> R.mipmap.qm
                15 -> R.mipmap.wenjianjia
                8 -> R.mipmap.shiping
                9 -> R.mipmap.yueduqi
                else -> R.mipmap.browser
            }
        }
        return item
    }

    // region 搜索
    /**
     * 搜索
     */
    fun search(key: String) {
        if (searchKey == key)
            return
        searchKey = key.trim()
        // A key that is blank after trimming restores the normal folder view.
        if (searchKey.isEmpty()) {
            upList(curFolderId)
        } else {
            lock.withLock {
                // Bumping loadGen discards any folder load still in flight. Both queries then run
                // on the calling thread while the lock is held.
                loadGen++
                listFolder.visibility = View.GONE
                listView.clear()
                // The key may appear anywhere in name or url via SQL LIKE. Rows in the current
                // folder are listed first, followed by matches from all other folders.
                val ul = "%$searchKey%"
                var list =
                    LitePal.where("catalog=? and (name like ? or url like ?)", curFolderId.toString(), ul, ul)
                        .find(Bookmark::class.java)
                for (web in list) {
                    listView.add(toListItem(web))
                }
                list =
                    LitePal.where("catalog!=? and (name like ? or url like ?)", curFolderId.toString(), ul, ul)
                        .find(Bookmark::class.java)
                for (web in list) {
                    listView.add(toListItem(web))
                }
            }
        }
    }
    // endregion

    val curSelids: List<Int>
        get() {
            // Ids of the selected rows in list order, or an empty list when nothing is selected.
            val list = ArrayList<Int>()
            for (item in listView.list) {
                if(item.isSelected) {
                    list.add(item.id)
                }
            }
            return list
        }

    inner class BookmarkItemAdapter(layout: Int, data: MutableList<ListItem>) : ListItemAdapter(layout, data) {
        override fun convert(helper: MyItemBaseViewHolder?, item: ListItem?) {
            super.convert(helper, item)
            // Bookmark rows always hide their check view.
            helper?.getView<View>(R.id.check)?.visibility = View.GONE
        }
    }

    inner class FolderItemAdapter(layout: Int, data: MutableList<ListItem>) : ListItemAdapter(layout, data) {
        override fun convert(helper: MyItemBaseViewHolder?, item: ListItem?) {
            super.convert(helper, item)
            if(helper == null || item == null) return
            // kk is shown only for entries whose imgId is 0.
            helper.getView<View>(R.id.kk)?.visibility = if(item.imgId == 0) View.VISIBLE else View.GONE
        }
    }
}
