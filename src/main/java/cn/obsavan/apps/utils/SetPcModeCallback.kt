package cn.obsavan.apps.utils

import adapter.ListAdapter
import android.app.Dialog
import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.StringUtils
import app.tasks.HostContext
import app.insets.SheetDialogFragment

class SetPcModeCallback(private val pcMode: Boolean, private val sonname: String, private val x : Float, private val y : Float, private val callback: (String) -> Unit, private val url: String) :
    (HostContext) -> Unit {
    override fun invoke(it: HostContext) {
        val view = View.inflate(it, R.layout.widget_setpcmode, null)
        val ttMsg: TextView = view.findViewById(R.id.ttMsg)
        val ttUrl: TextView = view.findViewById(R.id.ttUrl)
        val listView: ListView = view.findViewById(R.id.listView)
        listView.setupAdapter(R.layout.o_t)
        // pcMode is the mode being offered: the labels and the stored setting both use it as
        // given.
        listView.add(ListItem("请求${if (pcMode) "电脑版" else "移动版"}网站"))
        listView.add(ListItem(if (pcMode) "去除m.访问电脑版" else "添加'm.'访问移动版"))
        listView.add(ListItem("网页设置"))
        ttUrl.text = sonname
        // Item clicks are wired inside the callback because the dialog d only exists there; d may
        // be a sheet fragment or a plain dialog, and it is dismissed before the item acts.
        Widget.showAdaptiveDialog(view, x, y, 0, 0) { d ->
            listView.nAdapter?.onItemClickListener = ListAdapter.OnItemClickListener listener@{i, _, pos ->
                if(d is SheetDialogFragment){
                    d.dismiss()
                }else if(d is Dialog){
                    d.dismiss()
                }
                when(pos){
                    0 -> {
                        // 请求方式
                        AppConfigUtils.setPcMode(pcMode)
                        callback.invoke(url)
                    }
                    1 -> {
                        AppConfigUtils.setPcMode(pcMode)
                        val base = if (sonname.count { c -> c == '.' } > 1) (StringUtils.substringAfterFirst(sonname, ".") ?: return@listener) else sonname
                        // String.replace swaps every occurrence of sonname in the URL, not only
                        // the host part.
                        callback.invoke(url.replace(sonname, "${if(pcMode) "www." else "m."}$base"))
                    }
                    2 -> {
                        // 网页设置
                        Mg.loadAsync(":set-web")
                    }
                }
            }
        }
    }
}
