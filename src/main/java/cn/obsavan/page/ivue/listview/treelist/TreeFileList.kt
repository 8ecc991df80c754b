/*
 * Shows a directory tree as a flat RecyclerView list in which each TreeListItem carries a depth
 * level. Expanding a folder inserts its sorted, non-hidden children right after it, and collapsing
 * removes the following rows of deeper level. loadFolder sets the root folder that expandTo and
 * the create methods reload from. List edits and adapter notifications are guarded by one write
 * lock, and notifications go through App.runOnUi. Taps toggle folders unless clickListener
 * consumes them, and in file-select mode a tapped file becomes the one selected row, tracked by
 * curSelPos and curSelPath.
 */
package cn.obsavan.page.ivue.listview.treelist

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.StringUtils
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/** 文件列表 */
@SuppressLint("NotifyDataSetChanged")
class TreeFileList(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * Called with false on a tap and true on a long press; on a tap, returning true stops the
     * folder from toggling, and on a long press the return value is handed back to the adapter.
     */
    var clickListener: ((Boolean, TreeListItem, Int) -> Boolean)? = null
    /**
     * Turning this on gives the adapter the selection background color; turning it off sets that
     * color to 0.
     */
    var selectFile = false
        set(value) {
            field = value
            treeAdapter.selectedColor = if (value) App.getColor(R.color.selectBack) else 0
        }

    /**
     * Read only by listChildren, where it lets rows matching curSelPath come back marked as
     * selected.
     */
    var selectDir = false
    /**
     * When set, listChildren skips plain files, so only folders appear; hidden entries are skipped
     * either way.
     */
    var hideFile = false

    /** 文件后缀 */
    var fileExt: String = ""


    /**
     * Root path; expandTo strips it from the front of a target path before walking the remaining
     * segments.
     */
    private var currentFolder: String
    /**
     * Index of the row last passed to setSel; expand and collapse shift rows without updating it,
     * so setSel first checks that it still points at a selected row.
     */
    var curSelPos = NONE
    /**
     * Kept by path, so listChildren can re-mark the selection after a reload or an expand.
     */
    var curSelPath = ""
    val selectFilePath: String
        get() = curSelPath
    /**
     * Preorder layout: a folder's descendants follow it contiguously at higher levels; the adapter
     * holds this same instance.
     */
    var list = ArrayList<TreeListItem>()
    var treeAdapter: TreeListAdapter = TreeListAdapter(R.layout.widget_filelist_item, list)
    var downX = 0f
    var downY = 0f


    /**
     * Only the write side of a fresh ReentrantReadWriteLock is used, so it acts as a single
     * reentrant mutex.
     */
    val lock: ReentrantReadWriteLock.WriteLock = ReentrantReadWriteLock().writeLock()

    fun loadFolder(defaultFolder: String) {
        currentFolder = defaultFolder

        list.clear()
        // A null parent makes every top-level row level 0.
        val children = listChildren(defaultFolder, null)
        list.addAll(children)
        App.runOnUi {
            lock.withLock {
                treeAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * For root "/sd" and path "/sd/a/b/c.txt", s becomes "a/b/c.txt", ar "c.txt", and ss "a/b/";
     * folder a is expanded, then b is found among a's new children and expanded too.
     */
    fun expandTo(path: String) {
        if (!path.startsWith(currentFolder)) {
            return
        }
        var s = path.substring(currentFolder.length)
        if (s.startsWith("/")) {
            s = s.substring(1)
        }
        var ar = StringUtils.substringAfterLast(s, "/")
        // If ar ends up equal to s, which includes the null fallback, no folder is expanded.
        if (ar == null) ar = s
        if (ar != s) {
            val ss = s.substring(0, s.length - ar.length)
            for (dir in ss.split("/")) {
                if (dir.isEmpty()) {
                    continue
                }
                val count = list.size
                for (i in 0 until count) {
                    if (list[i].name != dir) {
                        continue
                    }
                    // The prefix test picks the right one among folders with the same name in
                    // different branches.
                    if (!path.startsWith(list[i].path)) {
                        continue
                    }
                    if (list[i].type == 0) {
                        expand(i)
                        break
                    }
                }
            }
        }
        for (item in list) {
            if (item.path == path) {
            }
        }
    }

    /**
     * With the parent at level 1 at index 3 and rows 4..7 at levels 2, 3, 2, 1, rows 4..6 are
     * removed and row 7 stays.
     */
    fun collapse(index: Int) {
        try {
            lock.withLock {
                val parent = list[index]
                parent.isOpen = false
                var cindex = index + 1

                while (list.size > cindex && list[cindex].level > parent.level) {
                    list.removeAt(cindex)
                }
            }
        } finally {
            // Runs in finally so the tail from index is refreshed even if the list access throws.
            notifyRange(index, list.size - index)
        }
    }

    fun expand(index: Int) {
        try {
            lock.withLock {
                val parent = list[index]
                parent.isOpen = true
                // The children are read from disk while the lock is held.
                val children = listChildren(parent.path, parent)
                // Inserting one by one at increasing positions keeps the children in sorted order
                // directly under the parent.
                var pos = index + 1
                for (child in children) {
                    list.add(pos, child)
                    pos++
                }
            }
        } finally {
            notifyRange(index, list.size - index)
        }
    }

    fun notifyRange(start: Int, len: Int) {
        App.runOnUi {
            lock.withLock {
                treeAdapter.notifyItemRangeChanged(start, len)
            }
        }
    }

    /**
     * Creates the file if it is missing, then refreshes: a closed target folder is simply
     * expanded; otherwise the tree reloads from the root, closing other folders, and expandTo
     * reopens the path.
     */
    fun createFile(filePath: String, index: Int, createItem: TreeListItem) {
        val file = File(filePath)
        if (!file.exists()) {
            file.createNewFile()
        }
        // type 0 is a folder, 1 a file
        val item = TreeListItem()
        item.name = file.name
        item.path = filePath
        item.level = if (createItem.type == 0) createItem.level + 1 else createItem.level
        item.type = 1
        if (createItem.type == 0 && !createItem.isOpen) {
            expand(index)
        } else {
            loadFolder(currentFolder)
            expandTo(filePath)
        }
    }

    /**
     * Same refresh flow as createFile; mkdirs also creates any missing parent folders.
     */
    fun createDir(filePath: String, index: Int, createItem: TreeListItem) {
        val file = File(filePath)
        if (!file.exists()) {
            file.mkdirs()
        } else if (file.isDirectory) {
        }
        val `_file` = File(filePath)
        val item = TreeListItem()
        item.name = `_file`.name
        item.type = 0
        item.path = filePath
        item.level = if (createItem.type == 0) createItem.level + 1 else createItem.level
        if (createItem.type == 0 && !createItem.isOpen) {
            expand(index)
        } else {
            loadFolder(currentFolder)
            expandTo(filePath)
        }
    }

    init {
        setAdapter(treeAdapter)
        layoutManager = ILinearLayoutManager(context)

        /** remember where a touch went down */
        addOnItemTouchListener(object : OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, event: MotionEvent) {
            }

            override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                // Records the raw X of every event passing through; returning false leaves normal
                // RecyclerView handling untouched.
                downX = event.rawX
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        // Change, add and remove animations are set to zero duration, so expand and collapse
        // redraw at once.
        if (itemAnimator != null) {
            itemAnimator!!.changeDuration = 0
        }
        if (itemAnimator != null) {
            itemAnimator!!.addDuration = 0
        }
        if (itemAnimator != null) {
            itemAnimator!!.removeDuration = 0
        }

        /** item click handlers */
        treeAdapter.let {
            // Selection is updated first, then the listener is asked, then a folder is toggled.
            it.setOnItemClickListener { _, _, k ->
                val item = list[k] as TreeListItem
                // In a file chooser a tapped file becomes the selection that its confirm reads.
                if (selectFile && item.type == 1) setSel(k)
                // the listener may take the click over, otherwise folders open and close
                if (clickListener?.invoke(false, item, k) != true && item.type == 0) {
                    if (item.isOpen) collapse(k) else expand(k)
                }
            }
            // A missing listener yields false, so the long press is not consumed.
            it.setOnItemLongClickListener { _, _, pos ->
                clickListener?.invoke(true, list[pos] as TreeListItem, pos) ?: false
            }
        }
        // Until loadFolder runs, the root is empty, so expandTo strips nothing from the front of
        // the path.
        currentFolder = ""

    }

    /**
     * collapse first removes the row's descendants, then the row itself is removed, and the rows
     * after it are refreshed.
     */
    fun removeItem(pos: Int) {
        App.runOnUi {
            collapse(pos)
            lock.withLock {
                list.removeAt(pos)
                if (pos < list.size) {
                    treeAdapter.notifyItemRangeChanged(
                        pos,
                        list.size - pos
                    )
                } else {
                    treeAdapter.notifyItemChanged(pos)
                }
            }
        }
    }

    /**
     * Refreshes one row on the UI, ignoring indices outside the list.
     */
    fun re(pos: Int) {
        App.runOnUi {
            lock.withLock {
                if (pos > -1 && pos < list.size) {
                    treeAdapter.notifyItemChanged(pos)
                }
            }
        }
    }


    /**
     * Clears the previous mark, found through curSelPos or by a full scan, then marks pos and
     * records its path.
     */
    fun setSel(pos: Int) {
        if (list.size > curSelPos && list[curSelPos].sel) {
            list[curSelPos].sel = false
            re(curSelPos)
        } else {
            for (i in list.indices) {
                if (list[i].sel) {
                    list[i].sel = false
                    re(i)
                }
            }
        }

        curSelPos = pos
        curSelPath = list[pos].path
        list[pos].sel = true
        re(pos)
    }

    fun listChildren(parentName: String, parent: TreeListItem?): List<TreeListItem> {
        val parentFile = File(parentName)
        // File.listFiles gives null for a path that is not a readable directory, which becomes an
        // empty result.
        val files = parentFile.listFiles() ?: return arrayListOf()
        // The array-backed view is sorted in place by SortComparator.FILE_ORDER.
        val `files_` = Arrays.asList(*files) as MutableList<File>
        Collections.sort(`files_`, SortComparator.FILE_ORDER)
        val result = ArrayList<TreeListItem>()
        for (file in `files_`) {
            if (hideFile && file.isFile) continue
            if (file.isHidden) {
                continue
            }
            val item = TreeListItem()
            item.name = file.name
            item.path = file.path
            item.type = if (file.isDirectory) 0 else 1
            // A child of a level-2 folder gets level 3; root children get level 0.
            item.level = (if (parent == null) -1 else parent.level) + 1
            if ((selectFile||selectDir)&& item.path == curSelPath){
                item.sel = true
            }
            result.add(item)
        }
        return result
    }

    companion object {
        const val NONE = 0
    }
}
