/*
 * Opens a DlnaDialog in the host's fragment manager with no tag, then asks it to play url under
 * the given name.
 */
package cn.obsavan.apps.utils

import cn.obsavan.page.ivue.dlna.DlnaDialog
import app.tasks.HostContext
class DlnaDialogAction(
    val name: String,
    val url: String
):((HostContext)->Unit){
    override fun invoke(r: HostContext) {
        val dilibg = DlnaDialog()
        dilibg.showIn(r.getSupportFragmentManager(),null)
        dilibg.play(name,url)
    }
}
