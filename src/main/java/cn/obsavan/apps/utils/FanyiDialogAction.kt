/*
 * Shows the given FanyiDialog in the host's fragment manager under the tag "fanyi".
 */
package cn.obsavan.apps.utils

import cn.obsavan.page.idia.FanyiDialog
import app.tasks.HostContext
class FanyiDialogAction(
        val fanyi:FanyiDialog
    ):((HostContext)->Unit) {
        override fun invoke(r: HostContext) {
            fanyi.showIn(r.getSupportFragmentManager(), "fanyi");
        }
}
