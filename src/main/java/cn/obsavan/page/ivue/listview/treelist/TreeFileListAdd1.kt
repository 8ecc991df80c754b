/*
 * A callable that ignores its argument, inserts ITEM into the TreeFileList at pos under its lock,
 * and marks rows from pos to the end as changed.
 */
package cn.obsavan.page.ivue.listview.treelist

import kotlin.concurrent.withLock

/**
 * Add item to list at position and notifyItemRangeChanged
 */
private class TreeFileListAdd1(
    private val treeFileList: TreeFileList,
    private val pos: Int,
    private val ITEM: TreeListItem
) : (Any?) -> Unit {
    override
    operator fun invoke(p1: Any?) {
        treeFileList.lock.withLock {
            treeFileList.list.add(pos,ITEM)
            treeFileList.treeAdapter.notifyItemRangeChanged(pos ,
                treeFileList.list.size - pos)
        }
    }
}
