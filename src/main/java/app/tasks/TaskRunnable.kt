package app.tasks


import androidx.recyclerview.widget.RecyclerView

import cn.obsavan.page.ivue.listview.ListView



/**
 * Runs one of several deferred actions on [t], picked by [kind].
 */
class TaskRunnable(val t:Any,val kind:Int): Runnable {
    override fun run() {
        // Each branch casts t to its own type, so a kind paired with the wrong t throws
        // ClassCastException.
        when(kind){
            2->{
                (t as () -> Unit).invoke()
            }
            4->{
                val listAdapter: RecyclerView.Adapter<*>? = (t as ListView).nAdapter
                // A view without an adapter is left untouched.
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged()
                }
            }
            6->{
                val listAdapter: RecyclerView.Adapter<*>? = (t as cn.obsavan.toolutils.listview.ListView).nAdapter
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
