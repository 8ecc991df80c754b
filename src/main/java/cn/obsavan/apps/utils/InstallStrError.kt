/*
 * A dialog button handler that does nothing for any index.
 */
package cn.obsavan.apps.utils

object InstallStrError:(Int) -> Unit{
    override fun invoke(which: Int) {
    }
}
