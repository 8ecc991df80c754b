/*
 * Refresh listener that reloads the backups page list and ignores its context.
 */
package cn.obsavan.page.fv

import app.tasks.HostContext

internal class FvBackupsRefreshAction(private val page: BackupsPage) : (HostContext) -> Unit {
    override fun invoke(it: HostContext) {
        page.listView.re()
    }
}
