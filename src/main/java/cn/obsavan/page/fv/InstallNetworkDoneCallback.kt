/*
 * Refreshes the list after a network install and ignores the success flag.
 */
package cn.obsavan.page.fv

class InstallNetworkDoneCallback(private val extend: FvExtend): (Boolean) -> Unit {
    override fun invoke(z: Boolean) {
        extend.refreshAll()
    }

}
