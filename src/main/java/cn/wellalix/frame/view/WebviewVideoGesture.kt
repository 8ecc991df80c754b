/*
 * Turns touches over a video into player controls: a horizontal drag previews a seek, a vertical
 * drag on the right half sets music volume and on the left half sets window brightness, a long
 * press switches to a faster speed, and a double tap toggles play. GestureDetector callbacks drive
 * it. onDown captures the starting volume and brightness, the first onScroll picks one slide mode
 * and the later ones update the centre overlay, and onTouchEvent commits the pending seek on
 * release before fading the overlay. Subclasses supply position and duration in milliseconds, plus
 * seeking, speed and play toggling.
 */
package cn.wellalix.frame.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.media.AudioManager
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.toolutils.ViewUtils
import cn.obsavan.jusou.R

import com.blankj.utilcode.util.ScreenUtils
import java.util.Locale
import kotlin.math.abs

abstract class WebviewVideoGesture(context: Context?): RelativeLayout(context), GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    private var icon: ImageView
    private var progressBar: ProgressBar
    private var percentText: TextView
    private val centerContainer: LinearLayout

    /**
     * Captured at onDown; every scroll step computes its value from these plus the total finger
     * travel since the down event, not from the previous step.
     */
    private var startVolume = 0
    private var startBrightness = 0F
    /**
     * Seek target in milliseconds; -1 means no seek is pending, and onTouchEvent applies it on
     * ACTION_UP or drops it on ACTION_CANCEL.
     */
    private var seekPosition = -1
    /**
     * True from onDown until the first onScroll, which uses it to choose the slide mode once for
     * the whole gesture.
     */
    private var scrollStart = false
    private var horizontalSlide = false
    private var brightnessSlide = false
    private var volumeSlide = false

    /**
     * Lets fadeOutCenter know that normal speed has to be restored when the gesture ends.
     */
    private var longPressSpeeding = false

    /**
     * When set, scrolling and double tap do nothing, while long press still changes speed.
     */
    private var locked = false

    private var audioManager: AudioManager?
    var mGestureDetector: GestureDetector?
    private val longSpeedText: TextView

    init {
        audioManager = getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mGestureDetector = GestureDetector(getContext(), this)
        View.inflate(context, R.layout.page_web_video_fullscreen_view, this)
        icon = findViewById(R.id.iv_icon)
        progressBar = findViewById(R.id.pro_percent)
        percentText = findViewById(R.id.tv_percent)
        centerContainer = findViewById(R.id.center_container)
        longSpeedText = findViewById(R.id.viewLongSpeed)

    }

    private var gestureEnabled = true // 所有手势开关
    private var canChangePosition = true // 手势滑动可以改变播放位置
    private var scrollEnabled = true
    /**
     * Speed restored when the long press ends, passed to setPlaybackSpeed as text.
     */
    private var normalSpeed = "1.0"

    fun setEnableInNormal(enable: Boolean) {
    }

    fun setGestureEnabled(enabled: Boolean) {
        gestureEnabled = enabled
    }

    fun setCanChangePosition(enabled: Boolean) {
        canChangePosition = enabled
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }


    /**
     * Switches between AppConfigUtils.videoLongSpeed and normalSpeed, showing the banner only
     * while sped up; fadeOutCenter calls it with false once a gesture ends.
     */
    private fun setLongClickSpped(enabled: Boolean) {
        var speed: String
        if (enabled) {
            longSpeedText.visibility = View.VISIBLE
            longSpeedText.text = String.format(">> %s 倍加速中 >>", AppConfigUtils.videoLongSpeed);
            speed = AppConfigUtils.videoLongSpeed
        }else {
            longSpeedText.visibility = View.GONE
            speed = normalSpeed
        }
        setPlaybackSpeed(speed)
        longPressSpeeding = enabled
    }

    override fun onDown(e: MotionEvent): Boolean {
        // A touch starting in the edge margin is consumed without capturing start values, and
        // onScroll checks the same down event, so the whole drag is ignored.
        if (!gestureEnabled || isEdgeTouch(e)) return true
        startVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        // The slide flags are reset inside this callback so each gesture chooses its mode afresh;
        // a screenBrightness of -1 is handled later in onScroll.
        App.runWithActivity {
            startBrightness = it.window?.attributes?.screenBrightness ?: 0F
            scrollStart = true
            horizontalSlide = false
            brightnessSlide = false
            volumeSlide = false
        }
        return true
    }

    override fun onLongPress(e: MotionEvent) {
        // A duration of 0 means no length is known, so the speed-up is refused with a message via
        // App.echo.
        if(getDuration() == 0) {
            App.echo("当前视频不支持长按倍速")
            return
        }
        setLongClickSpped(true)
    }

    override fun onScroll(
        e1: MotionEvent,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        if (!gestureEnabled || !scrollEnabled || locked) return true
        if (isEdgeTouch(e1)) return true
        val moveX = e1.x - e2.x // <0 右滑，>0 左滑
        val moveY = e1.y - e2.y // <0 下滑，>0 上滑
        // A mostly horizontal first step seeks; otherwise the side of the screen under the finger
        // picks volume (right half) or brightness (left half).
        if (scrollStart) {
            horizontalSlide = abs(distanceX) >= abs(distanceY)
            if (!horizontalSlide) {
                val half: Int = AppData.screenWidth / 2
                if (e2.x > half) {
                    volumeSlide = true

                } else {
                    brightnessSlide = true
                }
            }
            // If seeking is disabled, a horizontal first step leaves all three flags false, so the
            // rest of the gesture changes nothing.
            horizontalSlide = horizontalSlide && canChangePosition
            // 开始slide了
            if (horizontalSlide || brightnessSlide || volumeSlide) {
                centerContainer.visibility = View.VISIBLE
                centerContainer.alpha = 1F
            }
            scrollStart = false
        }

        if (horizontalSlide) {
            val width = measuredWidth
            val duration: Int = getDuration()
            val position: Int = getCurrentPosition()
            // 滑过整个宽度对应 120 秒
            val delta = (-moveX) / width * 120_000
            var newPosition = (delta + position).toInt()
            if (newPosition > duration)  newPosition = duration
            if (newPosition < 0) newPosition = 0
            // The position is only stored here; the seekTo call happens on ACTION_UP in
            // onTouchEvent.
            seekPosition = newPosition
            // With no known duration, the overlay is hidden instead of showing a time preview.
            if (getDuration() == 0){
                fadeOutCenter()
            } else {
                progressBar.visibility = View.GONE
                icon.setImageResource(if (newPosition > position) R.drawable.dkplayer_ic_action_fast_forward else R.drawable.dkplayer_ic_action_fast_rewind)
                percentText.text = String.format("%s/%s", formatTime(newPosition), formatTime(duration))
            }
        } else if (brightnessSlide) {
            App.runWithActivity {
                val window = it.window
                val layoutParams = window.attributes
                val height = measuredHeight
                // -1 is the window value for following the system brightness, so the slide starts
                // from the middle.
                if (startBrightness == -1F) {
                    startBrightness = 0.5F
                }
                // Half the view height spans the full 0..1 range: with a height of 1000 and the
                // finger 250 px up, deltaY is 0.5, so 0.5 rises to 1.0; dragging down lowers it.
                val deltaY = moveY * 2 / height
                var newBrightness = startBrightness + 1F * deltaY
                if (newBrightness < 0) newBrightness = 0F
                if (newBrightness > 1) newBrightness = 1F
                val brightnessPercent = (newBrightness * 100).toInt()
                // Changes only this activity's window brightness, not the system setting.
                layoutParams.screenBrightness = newBrightness
                window.attributes = layoutParams
                progressBar.visibility = View.VISIBLE
                icon.setImageResource(R.drawable.dkplayer_ic_action_brightness)
                percentText.text = "$brightnessPercent%"
                progressBar.progress = brightnessPercent
            }
        } else if (volumeSlide) {
            val streamMaxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // Same scale as brightness: with startVolume 5, max 15 and the finger up a quarter of
            // the height, delta is 0.5, so 5 + 7.5 = 12.5, which is set as 12 and shown as 83%.
            val delta = moveY * 2 / measuredHeight
            var newVolume = startVolume + delta * streamMaxVolume
            if (newVolume > streamMaxVolume) newVolume = streamMaxVolume.toFloat()
            if (newVolume < 0) newVolume = 0f
            val volumePercent = (newVolume / streamMaxVolume * 100).toInt()
            // Flags 0 means no system volume panel is shown.
            audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume.toInt(), 0)
            progressBar.visibility = View.VISIBLE
            icon.setImageResource(if (volumePercent <= 0) R.drawable.dkplayer_ic_action_volume_off else R.drawable.dkplayer_ic_action_volume_up)
            percentText.text = "$volumePercent%"
            progressBar.progress = volumePercent
        }
        return true
    }

    /**
     * 是否在边缘touch
     */
    fun isEdgeTouch(e: MotionEvent): Boolean {
        // A 40 dp margin measured in raw screen coordinates against the app screen size, so the
        // check ignores where this view sits.
        val margin = ViewUtils.dpToPx(40)
        if (e.rawX < margin || e.rawX > ScreenUtils.getAppScreenWidth() - margin
            || e.rawY < margin || e.rawY > ScreenUtils.getAppScreenHeight() - margin) {
            return true
        }
        return false
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent) {}

    override fun onFling(
        e1: MotionEvent,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        if (!locked) {
            togglePlayState()
        }
        return true
    }

    abstract fun togglePlayState()

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        return true
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return  false
    }

    /**
     * 视频进度值，单位毫秒
     */
    abstract fun getCurrentPosition(): Int

    /**
     * 视频总时长值，单位毫秒
     */
    abstract fun getDuration(): Int

    /**
     * Example: 3725000 ms gives 1:02:05 and 65000 ms gives 01:05; the hours field appears only
     * when it is non-zero.
     */
    open fun formatTime(ms: Int): String? {
        val totalSeconds = ms / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        return if (hours > 0) String.format(
            Locale.getDefault(),
            "%d:%02d:%02d",
            hours,
            minutes,
            seconds
        ) else String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
    }

    abstract fun seekTo(ms: Long)

    /**
     * Ends any long-press speed-up, then fades the overlay out over 300 ms and hides it; when
     * PageMg.fullScreenView is set, it then reapplies the immersive system UI flags.
     */
    fun fadeOutCenter() {
        if(longPressSpeeding) {
            setLongClickSpped(false)
        }
        centerContainer!!.animate().alpha(0f).setDuration(300).setListener(object :
            AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                centerContainer.visibility = View.GONE
                if (PageMg.fullScreenView != null) App.runWithActivity {
                    it.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                }
            }
        }).start()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The release branch runs only when the detector reports the event as unhandled;
        // onSingleTapUp, onFling and onDoubleTapEvent return false, so a release after a drag
        // normally reaches it.
        if (!mGestureDetector!!.onTouchEvent(event)) {
            val action = event.action
            when (action) {
                MotionEvent.ACTION_UP -> {
                    fadeOutCenter()
                    if (seekPosition > -1) {
                        seekTo(seekPosition.toLong())
                        seekPosition = -1
                    }
                }
                // 事件可能由我抢了
                MotionEvent.ACTION_CANCEL -> {
                    // A cancelled gesture hides the overlay but drops the pending seek.
                    fadeOutCenter()
                    seekPosition = -1
                }
            }
        }
        return super.onTouchEvent(event)
    }

    fun setPlayState(playState: Int) {
    }

    abstract fun setPlaybackSpeed(speed: String)

}
