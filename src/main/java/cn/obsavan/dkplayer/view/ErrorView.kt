/*
 * Overlay for the player's controls that stays hidden until the play state becomes -1, then raises
 * itself above its siblings and shows; state 0 hides it again. The replay and exit buttons both
 * forward to the single clickListener, which must check the clicked view to tell them apart. The
 * other control callbacks do nothing.
 */
package cn.obsavan.dkplayer.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import cn.obsavan.jusou.R
import xyz.doikki.videoplayer.controller.ControlWrapper
import xyz.doikki.videoplayer.controller.IControlComponent

class ErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, null), IControlComponent {

    var clickListener: ((View) -> Unit)? = null

    init {
        this.visibility = View.GONE
        LayoutInflater.from(context).inflate(R.layout.vm_error, this, true)
        findViewById<View>(R.id.btnReplay).setOnClickListener { clickListener?.invoke(it) }
        findViewById<View>(R.id.btnExit).setOnClickListener { clickListener?.invoke(it) }
        // A clickable view consumes the touches it receives, so while shown the overlay stops taps
        // reaching the views beneath it.
        isClickable = true
    }

    override fun onPlayStateChanged(playState: Int) {
        // States other than -1 and 0 leave the visibility as it is.
        when (playState) {
            -1 -> {
                // Moving to the top of the parent's child order draws the overlay over the other
                // controls.
                this.bringToFront()
                this.visibility = View.VISIBLE
            }
            0 ->
                this.visibility = View.GONE
        }
    }

    override fun getView(): View {
        return this
    }

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        // 当控制显示或隐藏时不需要理会, 只要我在播放出错的时候显示就行
    }

    override fun attach(controlWrapper: ControlWrapper) {
        // 不需要理会
    }

    override fun onPlayerStateChanged(playMode: Int) {
    }

    override fun onLockStateChanged(isLocked: Boolean) {
        // 不需要理会
    }

    override fun setProgress(duration: Int, progress: Int) {
        // 不需要理会
    }
}
