/*
 * Task callback that hides the MenuView child at pos with GONE, or shows it again. The HostContext
 * argument is ignored.
 */
package cn.obsavan.page.ivue

import android.view.View
import app.tasks.HostContext

class MenuViewSetHide (private val hide: Boolean, private val owner: MenuView, private val pos: Int): (HostContext) -> Unit {

    override fun invoke(p1: HostContext) {
        if (hide) {
            owner.getChildAt(pos).visibility = View.GONE
        } else {
            owner.getChildAt(pos).visibility = View.VISIBLE
        }
    }

}
