/*
 * Host callback that opens the host's current URL inside the wrapped bottom dialog.
 */
package cn.obsavan.apps.utils

import cn.obsavan.page.ivue.BottomDialogFragment
import app.tasks.HostContext

class BottomDialogOpenUrl(private val dialogObj: BottomDialogFragment) : (HostContext) -> Unit {
    override fun invoke(it: HostContext) {
        dialogObj.openUrl(it.currentUrl(), "")
    }

}
