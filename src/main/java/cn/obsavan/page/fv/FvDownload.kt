/*
 * Shows the download table in two tabs and keeps it current. load rebuilds both lists from
 * DownloadSql, putting state 8 records on the finished tab. DownloadManager's progress callback
 * reaches this page through a weak reference. On states 8 and 16 it reloads everything, otherwise
 * it only refreshes the running rows, always on the UI thread. fillState turns a record's state
 * and counts into a row's text and button label. The row menus, AddTaskAction and
 * DownloadCompleteAction find rows by list position and records by the row's id.
 */
package cn.obsavan.page.fv

import android.content.Context
import app.dispatch.CallbackDispatcher
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.FileUtils
import cn.obsavan.utils.download.DownloadManager
import cn.wellalix.widget.listview.ListItem
import org.litepal.LitePal
import java.io.File
import java.lang.ref.WeakReference

/**
 * Downloads (m:download): running and waiting tasks on the first tab, finished ones on the second.
 * Rows follow DownloadManager's progress reports; the add button takes a new address.
 */
class FvDownload(context: Context) : ExtendManageView(context) {
    val listDownloadIng = ListView(context, null)
    val listDownloadComplete = ListView(context, null)

    init {
        setName(App.getStringRes(R.string.下载管理))
        listDownloadIng.setupAdapter(R.layout.fv_download_item)
        listDownloadComplete.setupAdapter(R.layout.fv_download_item)
        listDownloadIng.nAdapter?.onItemClickListener = PageItemClickListener(this, 1)
        listDownloadIng.nAdapter?.onItemChildClickListener = CallbackDispatcher(this, 0)
        listDownloadComplete.nAdapter?.onItemClickListener = ListItemListener(this, 0)
        addPage(App.getStringRes(R.string.下载中), listDownloadIng, 0)
        addPage(App.getStringRes(R.string.已完成), listDownloadComplete, 1)
        getAddButton().setOnClickListener(ExtendClickListener.DOWNLOAD_CLICK)
        // The weak reference lets the page be collected while DownloadManager still holds the
        // callback, and reports after that are dropped. Assigning progressCallback replaces any
        // callback set before.
        val ref = WeakReference(this)
        DownloadManager.progressCallback = { _, state, _, _ ->
            val page = ref.get()
            if (page != null) {
                // States 8 and 16 change which tab a row belongs on or its final state, so both
                // lists are rebuilt. Any other report only redraws the running rows.
                if (state == 8 || state == 16) App.runOnUi { page.load() } else App.runOnUi { page.refreshRunning() }
            }
        }
        load()
    }

    fun getStringRes(id: Int): String = App.getStringRes(id)

    /** Rows from the download table: finished ones (state 8) on the second tab. */
    fun load() {
        listDownloadIng.clear()
        listDownloadComplete.clear()
        // Ordered by id descending, so the newest task is at the top of each tab.
        for (sql in LitePal.order("id desc").find(DownloadSql::class.java)) {
            // The row id is the record id as an Int. Later lookups turn it back into a Long to
            // find the record.
            val item = ListItem(sql.id.toInt(), sql.name, sql.downloadUrl)
            if (sql.state == 8) {
                // A finished row shows its folder in place of a progress text.
                item.msg = sql.dir
                listDownloadComplete.add(item)
            } else {
                fillState(item, sql)
                listDownloadIng.add(item)
            }
        }
        // Both lists are redrawn once, after all rows are filled.
        listDownloadIng.re()
        listDownloadComplete.re()
    }

    /**
     * Re-reads each running row's record by its id and redraws only that row. A row whose record
     * is no longer found is skipped and left as it was.
     */
    private fun refreshRunning() {
        listDownloadIng.list.forEachIndexed { i, item ->
            val sql = LitePal.find(DownloadSql::class.java, item.id.toLong()) ?: return@forEachIndexed
            fillState(item, sql)
            listDownloadIng.re(i)
        }
    }

    private fun fillState(item: ListItem, sql: DownloadSql) {
        when (sql.state) {
            1 -> {
                // For example, cur 512 of total 2048 gives "25%". When the total is 0 or less, the
                // percentage can't be computed, so the text is 下载中.
                item.msg = if (sql.total > 0) "${sql.cur * 100 / sql.total}%" else getStringRes(R.string.下载中)
                item.button = getStringRes(R.string.暂停)
            }
            16 -> {
                item.msg = getStringRes(R.string.失败)
                item.button = getStringRes(R.string.重试)
            }
            else -> {
                item.msg = getStringRes(R.string.暂停)
                item.button = getStringRes(R.string.继续)
            }
        }
    }

    /** The menu of a row: finished ones can also be opened and shared. */
    fun showItemMenu(complete: Boolean, item: ListItem, x: Float, y: Float, callback: (Int) -> Unit) {
        // The option indexes differ between the two menus. Copy link is 2 for finished rows and 0
        // for running ones, which matches DownloadCompleteAction and FvDownloadMoveCallback.
        if (complete) {
            DiaUtils.showRadioStrings(x, y, callback, getStringRes(R.string.打开), getStringRes(R.string.分享),
                getStringRes(R.string.复制链接), getStringRes(R.string.删除))
        } else {
            DiaUtils.showRadioStrings(x, y, callback, getStringRes(R.string.复制链接), getStringRes(R.string.删除))
        }
    }

    /** Menu of a running row: 0 copies its address, 1 cancels it and deletes its file. */
    inner class FvDownloadMoveCallback(private val position: Int) : (Int) -> Unit {
        override fun invoke(choice: Int) {
            // The row is looked up again when the choice arrives. If getItem gives null, the
            // choice is dropped.
            val item = listDownloadIng.getItem(position) ?: return
            when (choice) {
                0 -> DimenUtils.copyText(context, item.url)
                1 -> {
                    DownloadManager.cancelTask(item.id.toLong(), true)
                    // Only this row is removed from the list. The table is not reloaded here.
                    listDownloadIng.removeAt(position)
                }
            }
        }
    }

    /** "添加下载任务": asks for an address and downloads it. */
    object AddTaskAction : (Int) -> Unit {
        override fun invoke(choice: Int) {
            DiaUtils.showInputText(App.getStringRes(R.string.添加下载任务), "http://", "") { url ->
                if (url.isNotBlank()) WebUtils.download(null, url.trim())
            }
        }
    }
}

/** Menu of a finished row: open, share, copy the address, or delete the record and file. */
class DownloadCompleteAction(private val page: FvDownload, private val position: Int) : (Int) -> Unit {
    override fun invoke(choice: Int) {
        val item = page.listDownloadComplete.getItem(position) ?: return
        // The record is re-read, so the path and address come from the table, not the row. The
        // path is dir and name joined with nothing between them.
        val sql = LitePal.find(DownloadSql::class.java, item.id.toLong()) ?: return
        val path = sql.dir + sql.name
        when (choice) {
            0 -> FileUtils.openFile(page.context, path)
            1 -> DimenUtils.shareFile(page.context, File(path), null)
            2 -> DimenUtils.copyText(page.context, sql.downloadUrl)
            // Deletion happens only on choice 0 of the confirmation. Only then is the task
            // cancelled and the row removed.
            3 -> DiaUtils.showConfirmText(App.getStringRes(R.string.删除确认)) {
                if (it == 0) {
                    DownloadManager.cancelTask(sql.id, true)
                    page.listDownloadComplete.removeAt(position)
                }
            }
        }
    }
}
