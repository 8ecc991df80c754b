/*
 * Redraws every list row once the host context is given; the context itself goes unused.
 */
package cn.obsavan.page.fv

import app.tasks.HostContext

class RefreshCallback(val page:AdFilterPage): (HostContext) -> Unit {
    override fun invoke(p0: HostContext) {
        page.listView.re()
    }
}
