/*
 * Redraws the whole list via re() on each app refresh and ignores the HostContext.
 */
package cn.obsavan.page.fv

import cn.nr19.u.view.list.list_ed.EdListView
import app.tasks.HostContext

class FvSetExtendRefresh(private val listView: EdListView): (HostContext) -> Unit {

    override fun invoke(t: HostContext) {
        listView.re()
    }
}
