/*
 * Deferred action that sets the dialog's view and then hands the dialog to the completion
 * callback.
 */
package cn.obsavan.apps.utils

import android.view.View
import cn.obsavan.page.ivue.BottomDialogFragment

class ShowBottomDialogAction(private val dialogObj: BottomDialogFragment, private val view: View, private val createCompleteCallback: (BottomDialogFragment) -> Unit) :
    () -> Unit {
    override fun invoke() {
        dialogObj.setContent(view)
        // This runs after setContent, so the callback receives the dialog with its view already
        // installed.
        dialogObj.apply(createCompleteCallback)
    }

}
