/*
 * Closes the file dialog on every result and forwards the path only when it is not empty.
 */
package cn.obsavan.apps.utils

import cn.obsavan.utils.UDialog

internal class FileSelectCallbackLambda(
    private val dialog: UDialog.TouchDismissDialog,
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override operator fun invoke(text0: String) {
        dialog.dismiss()
        if (text0.isNotEmpty()) {
            callback.invoke(text0)
        }
    }
}
