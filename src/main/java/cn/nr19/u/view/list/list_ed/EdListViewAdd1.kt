package cn.nr19.u.view.list.list_ed

import app.tasks.HostContext

/**
 * A callback that tells the EdListView's adapter its last row changed.
 */
private class EdListViewAdd(private val listView:EdListView):(HostContext) -> Unit{
    override fun invoke(it: HostContext) {
        listView.nAdapter?.notifyItemChanged(listView.list.size-1)
    }
}
