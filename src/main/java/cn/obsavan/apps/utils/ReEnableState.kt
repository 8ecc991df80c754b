/*
 * A boolean callback that ignores its value and does nothing.
 */
package cn.obsavan.apps.utils

object ReEnableState:(Boolean) -> Unit{
    override fun invoke(enabled: Boolean) {
    }

}
