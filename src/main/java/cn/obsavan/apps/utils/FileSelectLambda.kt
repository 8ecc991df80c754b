/*
 * Defers the file chooser until an activity is available by passing every argument to
 * FileSelectHostLambda through App.runWithActivity.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App

internal class FileSelectLambda(
    private val x: Float,
    private val y: Float,
    private val callback: (String) -> Unit,
    private val defDir: String,
    private val hzs: Array<String>
) : () -> Unit {
    override operator fun invoke() {
        App.runWithActivity(FileSelectHostLambda(x, y, callback, defDir, hzs))
    }
}
