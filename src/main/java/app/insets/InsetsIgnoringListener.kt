/*
 * Supplies one shared listener that, once set on a view, answers each insets pass by returning the
 * insets untouched.
 */
package app.insets

import android.view.View
import android.view.WindowInsets

object InsetsIgnoringListener: View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        // Hand the insets back unchanged.
        return insets
    }
}
