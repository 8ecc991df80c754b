/*
 * Holds a list view and, when run with any host, calls its re() to redraw it.
 */
package cn.obsavan.page.fv

import app.tasks.HostContext
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * 列表刷新回调
 * 在任务执行后刷新列表视图
 */
class ListRefresher(private val listView: EdListView) : (HostContext) -> Unit {
    override fun invoke(host: HostContext) {
        listView.re()
    }
}
