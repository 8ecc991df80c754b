/*
 * Plugs a completion panel into the player's control set; its buttons do nothing until
 * setClickListener is called, since a click with no listener is dropped, and the listener gets the
 * clicked button to tell replay from exit.
 */
package component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import cn.obsavan.jusou.R
import xyz.doikki.videoplayer.controller.ControlWrapper
import xyz.doikki.videoplayer.controller.IControlComponent

/**
 * The player's end-of-playback view: shown on play state 5 with its replay and exit buttons, whose
 * clicks go to one listener.
 */
class ClickListenerHolder(context: Context) : LinearLayout(context), IControlComponent {
    private var clickListener: ((View) -> Unit)? = null

    init {
        visibility = View.GONE
        LayoutInflater.from(context).inflate(R.layout.vm_complete, this, true)
        findViewById<View>(R.id.btnCompleteReplay).setOnClickListener { clickListener?.invoke(it) }
        findViewById<View>(R.id.btnCompleteExit).setOnClickListener { clickListener?.invoke(it) }
        // Clickable, so taps on the panel do not fall through to the controls under it.
        isClickable = true
    }

    fun setClickListener(listener: (View) -> Unit) {
        clickListener = listener
    }

    override fun attach(controlWrapper: ControlWrapper) {}

    override fun getView(): View = this

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {}

    override fun onPlayStateChanged(playState: Int) {
        if (playState == 5) {
            // Brought to the front so the panel covers the other control components.
            bringToFront()
            visibility = View.VISIBLE
        } else {
            // Any other state hides it, so replaying clears the panel.
            visibility = View.GONE
        }
    }

    override fun onPlayerStateChanged(playerState: Int) {}

    override fun setProgress(duration: Int, position: Int) {}

    override fun onLockStateChanged(isLocked: Boolean) {}
}
