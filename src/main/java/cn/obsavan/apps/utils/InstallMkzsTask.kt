/*
 * Delays installing one bundle file until invoked and then forwards callback to
 * ExtendUtils.installMkzBundle.
 */
package cn.obsavan.apps.utils

import java.io.File

internal class InstallMkzsTask(
    private val file: File,
    private val callback: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        ExtendUtils.installMkzBundle(file,callback)
    }
}
