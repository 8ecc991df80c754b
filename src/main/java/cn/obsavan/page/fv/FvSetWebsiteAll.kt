package cn.obsavan.page.fv

import android.content.Context
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.listview.ListView

/** All site settings (set-website-all): one row per saved host; a tap offers edit or delete. */
class FvSetWebsiteAll(context: Context) : ExtendHeadView(context, null) {
    init {
        val listView = ListView(context, null)
        listView.setupAdapter(R.layout.o_it_left)
        listView.nAdapter?.onItemClickListener = ItemLongPressHandler(this, listView, 4)
        setName(App.getStringRes(R.string.网站设置管理))
        setView(listView)
        App.runOnFixedThread(WebsiteListLoader(listView))
    }
}
