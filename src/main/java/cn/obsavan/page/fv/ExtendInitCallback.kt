/*
 * Builds the extension screen once a host context exists. A list view with a grouped adapter
 * becomes the first page, five tabs are added, each with its own numeric code, and the saved sort
 * mode is applied last.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.SelectListenerAdapter
import cn.obsavan.jusou.R
import app.tasks.HostContext

class ExtendInitCallback(private val extend: FvExtend): (HostContext) -> Unit {
    override fun invoke(it: HostContext) {
        val recyclerView = ExtendRecyclerView(extend.context, null, 0)
        extend.recyclerView = recyclerView
        recyclerView.bindAdapter(ExtendGroupAdapter(ExtendListProvider(extend), recyclerView.list))
        extend.recyclerView?.adapter?.onItemLongClickListener = SelectListenerAdapter(extend, 5)

        // The non-null assertion relies on the field assigned at the top of this method.
        extend.addPage(App.getStringRes(R.string.首页), extend.recyclerView!!, 0)
        extend.addTab(App.getStringRes(R.string.轻站), 1)
        extend.addTab(App.getStringRes(R.string.插件), 4)
        extend.addTab(App.getStringRes(R.string.主题), 2)
        extend.addTab(App.getStringRes(R.string.搜索引擎), 5)
        extend.addTab(App.getStringRes(R.string.开发中), 0)
        // 1 is passed as the fallback value for the stored sort mode key.
        extend.setSortMode(SetupPrefs.getInt2("extend-sort-mode", 1))
    }

}
