/*
 * A callback that notifies a single row change on an FListView, ignoring positions outside its
 * list.
 */
package cn.nr19.u.view.list.flist

import app.tasks.HostContext

private class FListViewRe(private val adapter:FListView,private val pos:Int):(HostContext) -> Unit{
    override fun invoke(it: HostContext) {
        if(pos>=0 && pos < adapter.list.size){
            adapter.nAdapter!!.notifyItemChanged(pos)
        }
    }

}
