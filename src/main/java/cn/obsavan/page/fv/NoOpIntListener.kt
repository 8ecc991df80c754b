/*
 * A shared, stateless (Int) -> Unit that does nothing with the value it receives.
 */
package cn.obsavan.page.fv

internal object NoOpIntListener : (Int) -> Unit {
    override fun invoke(p1: Int) = Unit
}
