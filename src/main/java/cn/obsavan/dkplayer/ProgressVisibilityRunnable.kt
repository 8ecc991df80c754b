/*
 * When run, hiding sets both divProgress and progressBar to GONE, while showing makes only
 * divProgress visible and leaves the bar unchanged.
 */
package cn.obsavan.dkplayer

import android.view.View

class ProgressVisibilityRunnable(val hidden:Boolean, private val controller: DkController):Runnable {
    override fun run() {
        if (hidden) {
            controller.divProgress.visibility = View.GONE
            controller.progressBar.visibility = View.GONE
        } else {
            controller.divProgress.visibility = View.VISIBLE
        }
    }
}
