/*
 * Handles a player control click by its construction-time action: 0 hides the control views and
 * shows the setup panel, and any other value calls setScreenDirection(0).
 */
package cn.obsavan.dkplayer

import android.view.View

class ControlDirectionClickListener(private val controller: DkController,
                                    private val action: Int):View.OnClickListener {

    override fun onClick(v: View?) {
        when(action) {
            0 -> {
                controller.hideControlViews()
                controller.setupView.visibility = View.VISIBLE
            }
            else -> {
                controller.setScreenDirection(0)

            }
        }
    }
}
