/*
 * Runs a deferred constraint change: with type 0 it treats target as TFpContent and argument as a
 * Page, re-anchors mFrame's top and sets topNav's visibility in the shared constraintSet, then
 * applies it to mRoot. Other type values do nothing.
 */
package cn.obsavan.theme.content

import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.QmPage
import cn.obsavan.theme.app.Page

class DispatchRunnable(
    val target: Any,
    val argument: Any,
    val type: Int
) : Runnable {

    override fun run() {
        when (type) {
            0 -> (target as TFpContent).apply {
                val lp = argument as Page
                if (topNav != null) {
                    // Lite pages hang the frame below vHead with topNav gone. Otherwise topNav is
                    // shown only while bottomNav is visible, and any other case returns before
                    // applyTo.
                    if (hideHeaderForLite && (lp is QmPage || lp is ExtendStudio)) {
                        constraintSet.connect(mFrame.id, ConstraintSet.TOP, vHead.id, ConstraintSet.BOTTOM)
                        constraintSet.setVisibility(topNav!!.id, View.GONE)
                    } else if (bottomNav?.visibility == View.VISIBLE) {
                        constraintSet.connect(mFrame.id, ConstraintSet.TOP, topNav!!.id, ConstraintSet.BOTTOM)
                        constraintSet.setVisibility(topNav!!.id, View.VISIBLE)
                    } else return

                    constraintSet.applyTo(mRoot)
                }
            }
        }
    }
}
