/*
 * Shows a titled dialog listing the given items and reports a tapped item to the listener.
 * Invoking it with a host context inflates the list layout, sets up its adapter, fills it, and
 * hands the list and listener to DiaUtilsList11, which wires the taps.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import app.tasks.HostContext
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import kotlin.jvm.internal.Lambda

class DiaUtilsList1(private val title: String, private val list: MutableList<ListItem>,
                    private val listener: (Int) -> Unit) : Lambda<Unit>(1), (HostContext) -> Unit {
    override fun invoke(ctx: HostContext) {
        val v = View.inflate(ctx, R.layout.utils_dialog_list, null)
        val tt = v.findViewById<TextView>(R.id.ttTitle)
        val lv= v.findViewById<ListView>(R.id.listView)
        tt.text=title
        lv.setupAdapter(R.layout.o_t_mini)
        lv.set(list)

        DiaUtils.newView(v, DiaUtilsList11(lv, listener))
    }
}
