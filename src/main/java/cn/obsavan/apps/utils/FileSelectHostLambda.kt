/*
 * Picks how to show the file chooser. When x is not 0f, a FileSelectView is shown in a positioned
 * UDialog. When x is 0f, FileSelecter.show is used instead, and defDir and hzs go unused.
 */
package cn.obsavan.apps.utils

import app.tasks.HostContext
import cn.obsavan.page.ivue.FileSelecter
import cn.obsavan.page.ivue.FileSelectView

internal class FileSelectHostLambda(
    private val x: Float,
    private val y: Float,
    private val callback: (String) -> Unit,
    private val defDir: String,
    private val hzs: Array<String>
) : (HostContext) -> Unit {
    override operator fun invoke(ctx: HostContext) {
        if (x != 0f) {
            val root = FileSelectView(ctx)
            Widget.showUDialog(root, x, y, 0, 0, FileSelectDialogLambda(root, defDir, hzs, callback))
        } else {
            FileSelecter.show(ctx, null, callback)
        }
    }
}
