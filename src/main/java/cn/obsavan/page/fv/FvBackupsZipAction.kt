/*
 * Opens a file picker near the tapped row with mbak and mzip as extensions and passes the
 * selection to FvBackupsZipNameCallback.
 */
package cn.obsavan.page.fv

import android.view.View
import cn.obsavan.apps.utils.Widget

internal class FvBackupsZipAction(
    private val page: BackupsPage,
    private val view: View,
) : () -> Unit {
    override fun invoke() {
        Widget.showFileSel(page.listView.downX, view.y, "", FvBackupsZipNameCallback, "mbak", "mzip")
    }
}
