/*
 * An (Int) -> Unit callback that ignores the index it receives.
 */
package cn.obsavan.apps.utils

internal object TextNoopCallback:(Int) -> Unit {
    override fun invoke(which: Int) {
    }

}
