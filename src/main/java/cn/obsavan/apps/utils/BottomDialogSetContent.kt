/*
 * Deferred action that installs a given view as the content of a bottom dialog when invoked.
 */
package cn.obsavan.apps.utils

import android.view.View
import cn.obsavan.page.ivue.BottomDialogFragment

class BottomDialogSetContent(private val dialogObj: BottomDialogFragment, private val view: View) :
    () -> Unit {
    override fun invoke() {
        dialogObj.setContent(view)
    }

}
