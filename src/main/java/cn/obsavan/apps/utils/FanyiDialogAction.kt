package cn.obsavan.apps.utils

import cn.obsavan.page.idia.FanyiDialog
import app.tasks.e_2

class FanyiDialogAction(
        val fanyi:FanyiDialog
    ):((e_2)->Unit) {
        override fun invoke(r: e_2) {
            // The caller builds the dialog. The "fanyi" tag identifies it in the fragment manager.
            fanyi.showIn(r.getSupportFragmentManager(), "fanyi");
        }
}
