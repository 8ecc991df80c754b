/*
 * Redraws the whole list when run and does not use the HostContext it receives.
 */
package cn.obsavan.page.fv

import cn.nr19.u.view.list.list_ed.EdListView
import app.tasks.HostContext

// 更新数据
internal class FvSetSearchRefreshListener(private val listView: EdListView) : (HostContext) -> Unit {
    override fun invoke(context: HostContext) {
        listView.re()
    }

}
