/*
 * Returns window insets unchanged in place of the view's default insets handling. FvDiaMg installs
 * its shared instance during onCreate.
 */
package cn.obsavan.page.dia

import android.view.View
import android.view.WindowInsets

class PassThroughInsetsListenerCopy : View.OnApplyWindowInsetsListener {
    companion object {
        val instance: PassThroughInsetsListenerCopy = PassThroughInsetsListenerCopy()
    }

    public override fun onApplyWindowInsets(v: View, windowInsets: WindowInsets): WindowInsets {
        return windowInsets
    }
}
