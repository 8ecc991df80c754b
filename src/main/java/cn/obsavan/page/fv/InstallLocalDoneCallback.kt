/*
 * Refreshes the extension list when a local install finishes, whatever the result.
 */
package cn.obsavan.page.fv

class InstallLocalDoneCallback(private val extend: FvExtend): (Boolean) -> Unit {
    override fun invoke(z: Boolean) {
        extend.refreshAll()
    }
}
