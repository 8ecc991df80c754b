/*
 * Dialog listener that ignores the button choice, for dialogs needing no follow-up.
 */
package cn.obsavan.apps.utils

object InstallAdEmptyListener : (Int) -> Unit {
    override fun invoke(p1: Int) {
    }

}
