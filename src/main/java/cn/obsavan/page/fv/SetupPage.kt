package cn.obsavan.page.fv

import android.content.Context
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * Settings home (setup): one row per settings group, then clearing the cache and About.
 * SetupListLoader fills it; PageItemMenuListener kind 2 opens the tapped group.
 */
class SetupPage(context: Context) : ExtendHeadView(context, null) {
    val listView = EdListView(context)

    init {
        listView.nAdapter?.onItemClickListener = PageItemMenuListener(listView, this, 2)
        setName(App.getStringRes(R.string.设置))
        setView(listView)
        App.runOnFixedThread(SetupListLoader(listView))
    }
}
