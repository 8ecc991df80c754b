/*
 * Returns the insets unchanged. Set on a view, it replaces that view's own insets handling, and
 * one shared instance serves all callers.
 */
package cn.obsavan.page.dia

import android.view.View
import android.view.WindowInsets

class PassThroughInsetsListener : View.OnApplyWindowInsetsListener {
    companion object {
        val instance: PassThroughInsetsListener = PassThroughInsetsListener()
    }

    public override fun onApplyWindowInsets(view: View, windowInsets: WindowInsets): WindowInsets {
        return windowInsets
    }
}
