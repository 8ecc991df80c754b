/*
 * Builds a titled frame dialog around a caller's view. invoke puts name in the title, adds view to
 * the frame and shows the frame with Widget.showUDialog at x, y with the given size.
 * DialogAButtonsLambda then hands the frame's buttons to callback.
 */
package cn.obsavan.apps.utils

import app.tasks.HostContext
import android.app.Dialog
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.obsavan.jusou.R

internal class DialogALambda(
    private val name: String,
    private val view: View,
    private val x: Float,
    private val y: Float,
    private val width: Int,
    private val height: Int,
    private val callback: (View, Dialog, ImageView, TextView, TextView) -> Unit
) : (HostContext) -> Unit {
    override operator fun invoke(it: HostContext) {
        val root = View.inflate(it, R.layout.dialog_frame_a, null)
        root.findViewById<TextView>(R.id.ttName).text = name
        // view must not already have a parent, or addView throws IllegalStateException.
        root.findViewById<FrameLayout>(R.id.viewFrame).addView(view)
        Widget.showUDialog(root, x, y, width, height, DialogAButtonsLambda(callback, root))
    }
}
