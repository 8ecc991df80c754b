/*
 * Unlike the file and network install callbacks, this one refreshes only when the install reports
 * success.
 */
package cn.obsavan.page.fv

class InstallTokenDoneCallback(private val extend: FvExtend): (Boolean) -> Unit {
    override fun invoke(z: Boolean) {
        if(z){
            extend.refreshAll()
        }
    }

}
