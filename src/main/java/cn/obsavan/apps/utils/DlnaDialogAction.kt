package cn.obsavan.apps.utils

import cn.obsavan.page.ivue.dlna.DlnaDialog
import app.tasks.e_2

class DlnaDialogAction(
    val name: String,
    val url: String
):((e_2)->Unit){
    /**
     * Shows the DLNA dialog, then hands it the name and url to play.
     */
    override fun invoke(r: e_2) {
        val dilibg = DlnaDialog()
        dilibg.showIn(r.getSupportFragmentManager(),null)
        dilibg.play(name,url)
    }
}
