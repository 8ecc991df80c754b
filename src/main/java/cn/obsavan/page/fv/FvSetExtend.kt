package cn.obsavan.page.fv

import android.content.Context
import cn.obsavan.apps.App
import cn.obsavan.jusou.R
import cn.nr19.u.view.list.list_ed.EdListView

/** Extension settings (set-extend): home groups shown, web scripts and plugins switched on or off. */
class FvSetExtend(context: Context) : ExtendHeadView(context, null) {
    init {
        val listView = EdListView(context)
        listView.nAdapter?.onCheckedCallback = FvSetExtendToggle(listView, this)
        setName(App.getStringRes(R.string.扩展设置))
        setView(listView)
        App.runOnFixedThread(FvSetExtendInit(listView, this))
    }
}
