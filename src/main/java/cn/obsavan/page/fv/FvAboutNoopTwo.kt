/*
 * Callback that takes an int and ignores it, doing nothing.
 */
package cn.obsavan.page.fv

internal object FvAboutNoopTwo : (Int) -> Unit {
    override fun invoke(p1: Int) {
    }
}
