/*
 * Drives the on-screen controls of a gesture-based video player. It binds the views of
 * R.layout.controller and keeps the seek bar, time labels, loading overlay and lock button in step
 * with the play and player states. It also switches the controls between full-screen, embedded and
 * tiny-window layouts. The base GestureVideoController calls the overridden hooks (play state,
 * player state, progress, visibility, lock and gestures), and these update the views from the
 * state they receive. Speeds are kept in the "conf_player" SharedPreferences: setSpeed writes the
 * normal speed, and onSingleTapUp restores it after a long-press boost. The chosen orientation is
 * remembered in screenDirection for the next switch to full screen, and a receiver registered
 * while the view is attached keeps the battery icon and clock current.
 */
package cn.obsavan.dkplayer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherB
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherC
import cn.obsavan.apps.extend.kr.editor.EditorClickDispatcherD
import cn.obsavan.apps.extend.kr.evlayout.EvLayoutClickDispatcher
import cn.obsavan.dkplayer.view.ErrorView
import cn.obsavan.dkplayer.view.GestureControlView
import cn.obsavan.dkplayer.view.PlayList
import cn.obsavan.dkplayer.view.SetupView
import cn.obsavan.jusou.R
import cn.obsavan.toolutils.listview.ListItem2
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.Utils
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.text.CueGroup
import xyz.doikki.videoplayer.controller.ControlWrapper
import xyz.doikki.videoplayer.controller.GestureVideoController
import xyz.doikki.videoplayer.controller.IControlComponent
import xyz.doikki.videoplayer.util.PlayerUtils
import app.list.ClickDispatcher
import component.ClickListenerHolder
import cn.obsavan.toolutils.ViewUtils

/**
 * Every lateinit view field is assigned in init, so any later callback may use it. dkplayer
 * supplies the URL, headers, error position and current player state used for replays and layout
 * choices. callbackListener is told about scale type, progress codes and speed changes.
 */
@SuppressLint("ViewConstructor")
class DkController(
    val dkplayer: DkPlayer,
    val callbackListener: PlayerControl,
    context: Context
) : GestureVideoController(context) {
    // 屏幕方向，1：横屏，2：竖屏
    private var screenDirection: Int = DEFAULT_STATE

    // 头部
    lateinit var divHead: ViewGroup
    lateinit var btnExit: ImageView
    lateinit var ttName: TextView

    // 头部右侧
    lateinit var divHeadRight: ViewGroup
    lateinit var btnTiny: ImageView
    /**
     * The setter is renamed on the JVM because the explicit setTinyScreen(Boolean) below would
     * otherwise clash with the property's generated setter. Assigning the property only stores the
     * flag; calling setTinyScreen also posts TinyTintRunnable on the UI thread.
     */
    @set:JvmName("setOwnTinyScreen")
    var tinyScreen = false
    /**
     * Set only by setSingTiny; while true, the tiny-window button is hidden again after both the
     * full-screen layout and setTinyScreenView have shown it.
     */
    private var singleTiny = false
    lateinit var btnSetup: ImageView

    // 时间电池
    lateinit var divTime: ViewGroup
    lateinit var ttTime: TextView
    lateinit var imgBattery: ImageView
    lateinit var btnLaShen: ImageView

    // 底部
    lateinit var divBottom: ViewGroup
    lateinit var btnPlay: ImageView
    lateinit var btnNext: ImageView
    lateinit var btnPlayList: TextView
    lateinit var btnFullScreen: ImageView

    // 进度
    lateinit var divProgress: ViewGroup
    lateinit var ttCurPlayProgressTime: TextView
    lateinit var seekProgress: SeekBar
    lateinit var ttTotalProgressTime: TextView

    // 加载中
    lateinit var divLoading: ViewGroup
    lateinit var ttLoading: TextView
    lateinit var ttSpeedIng: TextView

    // 锁定
    lateinit var btnLock: ImageView
    lateinit var btnDirection: ImageView
    lateinit var setupView: SetupView

    // 选集
    lateinit var listPlayList: PlayList

    lateinit var progressBar: ProgressBar
    lateinit var exo_subtitles: SubtitleView
    /**
     * Non-null exactly while the receiver is registered: onAttachedToWindow sets it and
     * onDetachedFromWindow clears it.
     */
    private var batteryReceiver: BatteryReceiver? = null
    var dX = 0f
    var dY = 0f
    /**
     * Both accessors are renamed on the JVM so they do not clash with the explicit
     * getWindowSizeChangeListener and setWindowSizeChangeListener functions. Only the explicit
     * setter also attaches TinyTouchListener to btnLaShen; assigning the property does not.
     */
    @get:JvmName("getOwnWindowSizeChangeListener") @set:JvmName("setOwnWindowSizeChangeListener")
    var windowSizeChangeListener: ((Int, Int) -> Unit)? = null
    /**
     * While true, setProgress returns at once, so the seek bar, progress bar and time labels keep
     * their last values.
     */
    var stretching = false
    /**
     * Changed only through setLiveTV, which setProgress calls on each update; while true, a long
     * press leaves the playback speed alone.
     */
    var liveTv = false
    var minWidth = 0
    /**
     * Public read-only views of the base class's mControlWrapper and mActivity, for code outside
     * this class such as the listener and runnable classes built with this.
     */
    val controlWrapper: ControlWrapper get() = mControlWrapper
    val activity: Activity? get() = mActivity

    init {

        divHead = findViewById(R.id.divHead)

        btnExit = findViewById(R.id.btnExit2)
        btnExit.setOnClickListener(ControlClickListener(this, 0))
        ttName = findViewById(R.id.ttName)

        divHeadRight = findViewById(R.id.divHeadRight)

        btnSetup = findViewById(R.id.btnSetup)
        btnSetup.setOnClickListener(ControlDirectionClickListener(this, 0))

        btnTiny = findViewById(R.id.btnTint)
        btnTiny.setOnClickListener(EvLayoutClickDispatcher(this, 1))

        divTime = findViewById(R.id.divTime)
        ttTime = findViewById(R.id.ttTime)
        // The clock is filled in here because ACTION_TIME_TICK only arrives at minute changes; the
        // "hh" pattern gives a 12-hour clock.
        ttTime.text = TimeUtils.millis2String(System.currentTimeMillis(), "hh:mm")
        imgBattery = findViewById(R.id.imgBattery)
        btnLaShen = findViewById(R.id.btnLashen)

        divBottom = findViewById(R.id.divBottom)

        btnPlay = findViewById(R.id.btnPlay)
        btnPlay.setOnClickListener(EditorClickDispatcherC(this, 7))

        btnNext = findViewById(R.id.btnNext)
        btnNext.setOnClickListener(ClickDispatcher(this, 9))
        // Hidden until onPlayerStateChanged on state 11 checks the play list.
        btnNext.visibility = GONE

        btnPlayList = findViewById(R.id.btnSelPlayList)
        btnPlayList.visibility = GONE
        btnPlayList.setOnClickListener(EditorClickDispatcherD(this, 10))

        btnFullScreen = findViewById(R.id.btnFullScreen)
        btnFullScreen.setOnClickListener(EditorClickDispatcherB(this, 10))

        divProgress = findViewById(R.id.divProgress)
        ttCurPlayProgressTime = findViewById(R.id.ttCurPlayTime)
        seekProgress = findViewById(R.id.seekProgress)
        ttTotalProgressTime = findViewById(R.id.ttTotalPlayTime)
        // Maps the bar's progress to a playback time. While dragging, only the current-time label
        // follows the thumb; the actual seek happens once, when the finger lifts.
        seekProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // setProgress also sets the progress during playback, so changes it makes must not rewrite
                // the label as if the user had dragged.
                if (!fromUser) {
                    return
                }
                val duration = mControlWrapper.duration
                // Multiplying before dividing keeps integer precision. Example: a duration of
                // 120000 ms, progress 250 and max 1000 give 30000 ms, shown as the 0:30 time
                // string.
                val newPosition = duration * progress / seekProgress.max
                ttCurPlayProgressTime.text = PlayerUtils.stringForTime(newPosition.toInt())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Periodic progress updates and the auto-hide fade-out are paused for the drag;
                // onStopTrackingTouch restarts both after seeking.
                stopProgress()
                stopFadeOut()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val duration = mControlWrapper.duration
                // Uses the same mapping as onProgressChanged, so the seek lands on the time the
                // label showed when the finger lifted.
                val newPosition = duration * seekProgress.progress / seekProgress.max
                mControlWrapper.seekTo(newPosition)
                startProgress()
                startFadeOut()
            }
        })

        divLoading = findViewById(R.id.divLoading)
        divLoading.visibility = GONE

        ttLoading = findViewById(R.id.ttLoading)
        ttLoading.text = ""
        ttLoading.visibility = GONE

        ttSpeedIng = findViewById(R.id.ttSpeedIng)
        ttSpeedIng.visibility = GONE

        progressBar = findViewById(R.id.progress)
        progressBar.visibility = GONE

        btnLock = findViewById(R.id.btnLock)
        btnLock.setOnClickListener(ControlClickListener(this, 1))
        btnDirection = findViewById(R.id.btnDirection)
        btnDirection.setOnClickListener(ControlDirectionClickListener(this, 1))

        setupView = findViewById(R.id.setupView)
        setupView.visibility = GONE
        listPlayList = findViewById(R.id.listPlayList)
        listPlayList.visibility = GONE


        exo_subtitles = findViewById(R.id.exo_subtitles)
        // Subtitles use a fixed 18sp size and ignore styles embedded in the subtitle track, so
        // every cue renders with the white-on-transparent style set below.
        exo_subtitles.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        exo_subtitles.setApplyEmbeddedStyles(false)
        exo_subtitles.setBackgroundColor(0)
        exo_subtitles.setStyle(
            CaptionStyleCompat(
                Color.WHITE,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                0,
                Color.TRANSPARENT,
                null
            )
        )

        // 播放完成、播放失败及手势控制组件
        val completeView = ClickListenerHolder(context)
        // The completion view's replay restarts the current URL from position 0 without headers.
        // Its exit button goes through onExitClicked, so it leaves full screen or the tiny window,
        // whichever is active.
        completeView.setClickListener { v ->
            when (v.id) {
                R.id.btnCompleteReplay -> //从头播放
                    dkplayer.playUrl(dkplayer.nUrl, 0, null)

                R.id.btnCompleteExit -> //退出全屏
                    this@DkController.onExitClicked()
            }
        }
        val errorView = ErrorView(context)
        errorView.clickListener = { v ->
            when (v.id) {
                R.id.btnReplay -> {
                    //重播
                    dkplayer.playErrorPosition += 1000L
                    dkplayer.playUrl(dkplayer.nUrl, dkplayer.playErrorPosition, dkplayer.headers)
                }

                R.id.btnExit -> {
                    //退出全屏
                    this@DkController.onExitClicked()
                }
            }
        }
        val autoHiddenViews = arrayOf<IControlComponent>(
            completeView,
            errorView,
            GestureControlView(context)
        )
        // Each extra component is registered in mControlComponents with false and attached to the
        // wrapper only if one exists yet. Adding its view at index 0 places it first in drawing
        // order, beneath the controls from the layout.
        for (autoHiddenView in autoHiddenViews) {
            mControlComponents[autoHiddenView] = false
            val wrapper = mControlWrapper
            if (wrapper != null) {
                autoHiddenView.attach(wrapper)
            }
            val view = autoHiddenView.view
            if (view != null) {
                addView(view, 0)
            }
        }

        // 隐藏控件
        hideControlViews()

        minWidth = ViewUtils.dpToPx(160)
    }

    override fun getLayoutId(): Int = R.layout.controller

    /**
     * Runs for every play-state change. The base class is called first; then the scale type is
     * forwarded and the play button's selected state is synced with isPlaying. After that the
     * state picks the window sizing, forced-visible controls and loading overlay.
     */
    override fun onPlayStateChanged(playerState: Int) {
        super.onPlayStateChanged(playerState)
        callbackListener.setScaleType(playerState)
        btnPlay.isSelected = mControlWrapper.isPlaying

        if (playerState == 3) {
            // startProgress posts the progress updates at most once however often state 3 repeats.
            startProgress()

            // Sizing runs only once the video width is known, which also keeps the ratio below
            // from dividing by zero.
            if (mControlWrapper.videoSize[0] != 0) {
                var width = this.width
                if (this.width == 0) {
                    width = callbackListener.currentPosition
                }
                // height here is the view's own height, because the local height is declared only
                // further down. A portrait container showing a landscape video below 200dp wide is
                // widened to 260dp before the height is derived.
                if (height > this.width && mControlWrapper.videoSize[0] > mControlWrapper.videoSize[1]) {
                    // 横屏视频且父布局为竖屏，宽度小于200dp时设为260dp
                    if (width < ViewUtils.dpToPx(200)) {
                        width = ViewUtils.dpToPx(260)
                    }
                }
                // The height keeps the video's aspect ratio at the chosen width. Example: a
                // 1920x1080 video at a width of 1080 px gives 1080 / 1920 × 1080 = 607 px, which
                // is passed to windowSizeChangeListener.
                val height = (mControlWrapper.videoSize[1] * 1.0 / mControlWrapper.videoSize[0] * width).toInt()
                // 设置窗口尺寸变化
                windowSizeChangeListener?.invoke(width, height)
            }
        } else if (playerState == 5 || playerState == -1) {
            // Entered on state 5 and on -1. Each control component is faded in over 300 ms.
            if (mIsLocked) {
                setLocked(false)
            }
            mShowing = true
            for ((key, _) in mControlComponents) {
                val anim = AlphaAnimation(0f, 1f)
                anim.duration = 300
                key.onVisibilityChanged(true, anim)
            }
        }

        // States 0, 1 and 6 show the loading overlay, and only state 0 also shows a text line.
        // State 5 hides the overlay and clears the lock button. Every other state hides the
        // overlay.
        when (playerState) {
            0 -> {
                // 显示加载
                showLoading("读取中..")
            }

            1 -> {
                showLoading(null)
            }

            5 -> {
                hideLoading()
                btnLock.visibility = GONE
                btnLock.isSelected = false
            }

            6 -> {
                showLoading(null)
            }

            else -> {
                hideLoading()
            }
        }

        // While both the player and this controller are in tiny mode, the compact layout is
        // reapplied after each play-state change, because the branches above may have changed
        // visibilities.
        if (dkplayer.isTinyScreen) {
            if (tinyScreen) setTinyScreenView(width)
        }
    }

    @SuppressLint("NewApi")
    override fun onPlayerStateChanged(playerState: Int) {
        super.onPlayerStateChanged(playerState)
        when (playerState) {
            // 全屏
            11 -> {
                // The player state code is forwarded unchanged; state 10 below forwards 12 instead
                // when in tiny mode.
                callbackListener.setProgress(playerState)
                btnLaShen.visibility = GONE
                for (item in arrayOf(
                    divTime,
                    btnExit,
                    ttName, btnPlay, btnFullScreen, divProgress,
                    btnTiny,
                    btnSetup,
                    btnPlayList,
                    btnNext
                )) {
                    item.visibility = VISIBLE
                }

                // The lock and direction buttons follow whether the controls are currently
                // showing, so entering full screen with hidden controls does not make them appear.
                for (item in arrayOf(btnLock, btnDirection)) {
                    item.visibility = if (mShowing) VISIBLE else GONE
                }

                // 如果仅仅单独控制小窗，则不显示按钮
                if (singleTiny) btnTiny.visibility = GONE
                if (listPlayList.list.isNotEmpty()) {
                    btnPlayList.visibility = VISIBLE
                }

                if (listPlayList.list.size > listPlayList.cutPlayItemPositoin + 1) {
                    // 不是最后一集
                    btnNext.visibility = VISIBLE
                }
            }

            // 非全屏
            10 -> {
                // Outside tiny mode the embedded layout keeps only the title, play, full-screen
                // and progress controls. In tiny mode the layout is rebuilt for the current width
                // and the stretch handle is shown.
                callbackListener.setProgress(if (this.tinyScreen) 12 else playerState)
                if (!this.tinyScreen) {
                    btnLaShen.visibility = GONE
                    for (item in arrayOf(
                        btnLock,
                        btnDirection,
                        divTime,
                        btnNext,
                        btnPlayList,
                        btnSetup,
                        btnTiny,
                        btnExit
                    )) {
                        item.visibility = GONE
                    }

                    for (item in arrayOf(
                        ttName,
                        btnPlay,
                        btnFullScreen,
                        divProgress
                    )) {
                        item.visibility = VISIBLE
                    }
                } else {
                    setTinyScreenView(width)
                    btnLaShen.visibility = VISIBLE
                }
            }
        }
        // Needs an attached activity and a screen cutout. The base margin is 24dp on each side; in
        // landscape the cutout height is added. Example: a 24dp margin of 72 px and an 80 px
        // cutout give 152 px on both sides.
        if (mActivity != null) {
            if (hasCutout()) {
                val activity = mActivity
                // The orientation read is the one the activity requested, not the device's
                // physical orientation.
                val orientation = activity!!.requestedOrientation
                // 有刘海时调整锁定按钮的左右边距，横屏时加上刘海高度
                var marginHorizontal = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    24f,
                    context.resources.displayMetrics
                ).toInt()
                val notchHeight: Int = getCutoutHeight()
                val layoutParams: RelativeLayout.LayoutParams
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    layoutParams = btnLock.layoutParams as RelativeLayout.LayoutParams
                    marginHorizontal += notchHeight
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    layoutParams = btnLock.layoutParams as RelativeLayout.LayoutParams
                } else {
                    // Unspecified, sensor and other orientations leave the margins as they were,
                    // and this return ends the method.
                    return
                }
                layoutParams.setMargins(marginHorizontal, 0, marginHorizontal, 0)
            }
        }
    }

    /**
     * A long press during non-live playback switches to the speed stored under "长按倍速" (default
     * "3.0"). It shows the speed banner and cancels the pending fade-out so the banner stays while
     * boosted; onSingleTapUp ends the boost.
     */
    override fun onLongPress(e: MotionEvent) {
        // 读取长按倍速设置
        val play = mControlWrapper.isPlaying
        if (play && !liveTv) {
            var double: String? = "3.0"
            try {
                val context = Utils.getApp()
                val sharedPreferences = context.getSharedPreferences("conf_player", Context.MODE_PRIVATE)
                double = sharedPreferences.getString("长按倍速", "3.0")
            }catch (e: Exception) {
                val context = Utils.getApp()
                context.getSharedPreferences("conf_player", Context.MODE_PRIVATE).let { it.edit().remove("长按倍速").apply() }
            }
            var speed = double!!.toFloat()
            // Stored values below 1 are raised to 1, so the long press never slows playback.
            // Example: "0.5" becomes 1.0.
            if (speed < 1) {
                speed = 1F
            }
            mControlWrapper.setSpeed(speed)
            ttSpeedIng.text = String.format(">> %s 倍加速中 >>", speed.toString())
            ttSpeedIng.visibility = VISIBLE
            // Cancelled while boosted; onSingleTapUp ends the boost.
            removeCallbacks(mFadeOut)
        }
    }

    /**
     * Persists the normal speed as a string under "倍速", the key that onSingleTapUp reads back
     * after a long-press boost. It then applies the speed to the player, the callback listener and
     * the settings panel. If the write throws, the key is removed, but the speed is still applied.
     */
    fun setSpeed(speed: Float) {
        val double = speed.toString()
        try {
            val context = Utils.getApp()
            val sharedPreferences = context.getSharedPreferences("conf_player", Context.MODE_PRIVATE)
            val edit = sharedPreferences.edit()
            edit.putString("倍速", double)
            edit.apply()
        }catch (e: Exception) {
            val context = Utils.getApp()
            context.getSharedPreferences("conf_player", Context.MODE_PRIVATE).let { it.edit().remove("倍速").apply() }
        }
        mControlWrapper.setSpeed(speed)
        callbackListener.setSpeed(speed)
        setupView.setSpeed(speed)
    }

    /**
     * A tap first ends a long-press boost if its banner is showing. Otherwise it closes the
     * settings panel, or else the play list. Only one of these happens per tap.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        if (ttSpeedIng.visibility == VISIBLE) {
            ttSpeedIng.visibility = GONE
            var double: String?
            try {
                val context = Utils.getApp()
                val sharedPreferences = context.getSharedPreferences("conf_player", Context.MODE_PRIVATE)
                double = sharedPreferences.getString("倍速", "1.0")
            }catch (e: Exception) {
                val context = Utils.getApp()
                context.getSharedPreferences("conf_player", Context.MODE_PRIVATE).let { it.edit().remove("倍速").apply() }
                double = "1.0"
            }
            // Restores the saved normal speed (or 1.0 if nothing is stored or reading fails). It
            // then restarts the fade-out that onLongPress cancelled.
            mControlWrapper.setSpeed((double ?: "1.0").toFloat())
            startFadeOut()
        }else if (setupView.visibility == VISIBLE) {
            setupView.visibility = GONE
        }else if (listPlayList.visibility == VISIBLE) {
            listPlayList.visibility = GONE
        }
        // Returning false leaves the tap unconsumed by this handler.
        return false
    }

    /**
     * Called with the current duration and position in milliseconds. It updates the live flag, the
     * seek bar, the thin progress bar, the buffer indicator and both time labels. A duration of
     * zero or less disables seeking, but the labels are still written.
     */
    override fun setProgress(duration: Int, position: Int) {
        if (stretching) {
            return
        }
        // Any source whose duration is under 15000 ms is treated as live. That disables the
        // long-press speed-up and is forwarded to ProgressVisibilityRunnable.
        setLiveTV(mControlWrapper.duration < 15_000)
        callbackListener.setRepeatMode(position)
        val seekProgress = seekProgress
        if (duration > 0) {
            seekProgress.isEnabled = true
            // Example: position 30000 of duration 120000 with max 1000 gives 0.25 × 1000 = 250 on
            // both bars.
            val pos = (1.0 * position / duration * seekProgress.max).toInt()
            seekProgress.progress = pos
            progressBar.progress = pos
        } else {
            seekProgress.isEnabled = false
        }
        val percent = mControlWrapper.bufferedPercentage
        // A buffered percentage of 95 or more fills the secondary bar completely. Below that it is
        // percent × 10, so 40% gives 400.
        if (percent >= 95) { //解决缓冲进度不能100%问题
            this.seekProgress.secondaryProgress = this.seekProgress.max
            progressBar.secondaryProgress = this.seekProgress.max
        } else {
            this.seekProgress.secondaryProgress = percent * 10
            progressBar.secondaryProgress = percent * 10
        }
        ttTotalProgressTime.text = PlayerUtils.stringForTime(duration)
        ttCurPlayProgressTime.text = PlayerUtils.stringForTime(position)
    }

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        // When both mControlWrapper.isFullScreen and d are true, a show request still runs hideControlViews; the block
        // below then shows only btnLock.
        if (isVisible && (!mControlWrapper.isFullScreen || !mIsLocked)) {
            showControls()
        }else {
            //隐藏
            hideControlViews()
        }

        // In full screen the lock button is handled apart from the other controls: it appears with
        // the show animation whenever the controls are shown, even while locked, and it is hidden
        // with the hide animation otherwise.
        if (mControlWrapper.isFullScreen) {
            if (isVisible) {
                // The animation only starts when the button was hidden, so repeated show calls do
                // not restart it.
                if (btnLock.visibility == GONE) {
                    btnLock.visibility = VISIBLE
                    if (anim != null) {
                        btnLock.startAnimation(anim)
                    }
                }
            }else {
                btnLock.visibility = GONE
                if (anim != null) {
                    btnLock.startAnimation(anim)
                }
            }
        }
    }

    /**
     * Only the cue list is passed on; the fixed style set in init decides how it looks.
     */
    fun setCues(cues: CueGroup) {
        exo_subtitles.setCues(cues.cues)
    }

    fun setLiveTV(liveTv: Boolean) {
        // Returns early when the value is unchanged. setProgress calls this on every update, so
        // the visibility runnable is posted only when the live state flips.
        if (this.liveTv == liveTv ) return
        this.liveTv = liveTv
        ThreadUtils.runOnUiThread(ProgressVisibilityRunnable(liveTv, this))
    }

    /**
     * 横竖屏切换
     */
    fun applyOrientation(activity: Activity) {
        // Toggles full screen. Leaving full screen forces portrait on both the given activity and
        // the attached one. Entering full screen picks the direction from the auto preference,
        // then from the remembered direction, then from the video's shape. Ends by padding the
        // head and bottom bars.
        if (activity.isFinishing) {
            return
        }

        // 强制恢复竖屏状态
        if (mControlWrapper.isFullScreen) {
            // stopFullScreen is called only when mActivity is present and not finishing; otherwise
            // only the given activity is turned to portrait.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            if (mActivity != null && !mActivity!!.isFinishing) {
                mActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                mControlWrapper.stopFullScreen()
            }
        }else {
            mControlWrapper.startFullScreen()
            var isAuto = false
            try {
                val context = Utils.getApp()
                val sharedPreferences = context.getSharedPreferences("conf_player", Context.MODE_PRIVATE)
                isAuto = sharedPreferences.getBoolean("自动方向", false)
            }catch (e: Exception) {
                val context = Utils.getApp()
                context.getSharedPreferences("conf_player", Context.MODE_PRIVATE).let { it.edit().remove("自动方向").apply() }
            }

            // With "自动方向" enabled, full screen always starts in sensor landscape and ignores the
            // remembered direction.
            if (isAuto) {
                setScreenDirection(1)
            }else {
                // 取上次视频屏状态
                if (screenDirection != 0) {
                    setScreenDirection(screenDirection)
                }else {
                    // Used only when no direction is remembered. A taller-than-wide video picks
                    // portrait (2) and anything else landscape (1). Example: 1080x1920 → 2,
                    // 1920x1080 → 1. If videoSize does not hold two values, the orientation is
                    // left as is.
                    if (mControlWrapper.videoSize.size == 2) {
                        if (mControlWrapper.videoSize[1] > mControlWrapper.videoSize[0]) {
                            // 竖屏
                            setScreenDirection(2)
                        }else {
                            // 横屏
                            setScreenDirection(1)
                        }
                    }
                }
            }
        }
        // mControlWrapper.isFullScreen is read again after the switch calls above. It gives 38dp side padding when true
        // and 1dp otherwise.
        val padding = ViewUtils.dpToPx(if (mControlWrapper.isFullScreen) 38 else 1)
        divBottom.setPadding(padding, 0, padding, 0)
        divHead.setPadding(padding, 0, padding, 0)
    }

    /**
     * Leaving full screen goes through applyOrientation, which also turns the screen to portrait.
     * Leaving the tiny window sends -1 to the callback listener. In the embedded layout, outside
     * tiny mode, nothing happens.
     */
    fun onExitClicked() {
        if (mControlWrapper.isFullScreen) {
            applyOrientation(PlayerUtils.scanForActivity(context))
        }else if (tinyScreen) {
            callbackListener.setProgress(-1)
        }
    }

    /**
     * 显示loading
     *
     * @param msg 需要配置显示loading的信息
     */
    private fun showLoading(msg: String?) {
        // A null message shows the spinner area without the text line.
        divLoading.visibility = VISIBLE
        if (msg == null) {
            ttLoading.visibility = GONE
        }else {
            ttLoading.text = msg
            ttLoading.visibility = VISIBLE
        }
    }

    /**
     * 隐藏loading
     */
    private fun hideLoading() {
        divLoading.visibility = GONE
    }

    /**
     * 显示全部控制View
     */
    fun showControls() {
        for (item in arrayOf(divHead, divBottom)) {
            item.visibility = VISIBLE
        }
        // The lock and direction buttons are shown only when the player state is 11; in any other
        // state they are hidden even while the bars are shown.
        val visibility = if (dkplayer.getCurrentPlayerState() == 11) VISIBLE else GONE
        for (item in arrayOf<View?>(btnLock, btnDirection)) {
            item?.visibility = visibility
        }
        // The thin progress bar is hidden while the full controls are up; this method does not
        // show it again.
        progressBar.visibility = GONE
    }

    /**
     * 隐藏控制按钮
     */
    fun hideControlViews() {
        // Also closes the settings panel and play list, so hiding the controls never leaves either
        // floating over the video.
        for (item in arrayOf(btnLock, btnDirection, divHead, divBottom, setupView, listPlayList)) {
            item.visibility = GONE
        }
    }

    fun getScreenDirection(): Int = screenDirection

    /**
     * 设置屏幕方向
     */
    fun setScreenDirection(direction: Int) {
        // Requires the view's context to be an Activity, or the cast throws. Direction 1 requests
        // sensor landscape and any other value requests portrait. DEFAULT_STATE (0) instead
        // toggles from the current request. The resolved value, never 0, is what screenDirection
        // ends up holding.
        screenDirection = direction
        val activity = context as Activity
        var d = direction
        // Example: passing 0 while the activity requests portrait resolves to 1 (landscape); from
        // any other requested orientation it resolves to 2 (portrait).
        if (d == DEFAULT_STATE) {
            d = if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                1
            } else {
                2
            }
        }
        activity.requestedOrientation = if (d == 1) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // 记录屏幕
        screenDirection = d
    }

    /**
     * 设置播放列表
     *
     * @param options  播放列表内容
     * @param defIndex 默认选中的集
     * @param selCallback 当用户选择一集时回调
     */
    fun setPlayList(options: List<String>, defIndex: Int, selCallback: (Int) -> Unit) {
        // Replaces the whole list and marks only the item at defIndex as selected. If defIndex is
        // outside the list, no item is selected.
        listPlayList.cutPlayItemPositoin = defIndex
        listPlayList.onItemClickListener = selCallback
        listPlayList.list.clear()
        for (index in options.indices) {
            val item = ListItem2(options[index])
            item.selected = (index == defIndex)
            listPlayList.list.add(item)
        }
        // Columns are recomputed from the list's current width; before the first layout this width
        // may be 0.
        listPlayList.updateColumns(listPlayList.width)
        listPlayList.re()
        // An empty list hides both buttons. A non-empty one does not show them here; that happens
        // in onPlayerStateChanged on state 11.
        if (options.isEmpty()) {
            btnPlayList.visibility = GONE
            btnNext.visibility = GONE
        }
    }

    /**
     * 小窗显示
     */
    fun setTinyScreenView(width: Int) {
        // Chooses a compact tiny-window layout below 200dp of width, with only exit, play and full
        // screen. From 200dp upward it also shows the title, progress and tiny button.
        val density = Resources.getSystem().displayMetrics.density
        // Pixels are converted to dp and rounded. Example: 450 px at density 2.75 gives 163.6 +
        // 0.5 → 164, which picks the compact layout.
        val widthDpi = (width / density + 0.5f).toInt()
        if (widthDpi < 200) {
            // 控制按钮
            for (item in arrayOf(
                btnLock, ttName, btnDirection, divTime, btnNext,
                btnPlayList, divProgress,
                btnTiny,
                btnSetup
            )) {
                item.visibility = GONE
            }

            for (item in arrayOf(btnExit, btnPlay, btnFullScreen)) {
                item.visibility = VISIBLE
            }
        }else {
            // 控制按钮
            for (item in arrayOf(
                btnLock, btnDirection, divTime, btnNext,
                btnPlayList,
                btnSetup
            )) {
                item.visibility = GONE
            }
            for (item in arrayOf(btnExit, ttName, btnPlay, btnFullScreen, divProgress, btnTiny)) {
                item.visibility = VISIBLE
            }
        }

        // 如果仅仅单独控制小窗，则不显示按钮
        if (singleTiny) btnTiny.visibility = GONE
    }

    fun getWindowSizeChangeListener(): ((Int, Int) -> Unit)? = windowSizeChangeListener

    /**
     * 播放器窗口尺寸更改回调
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setWindowSizeChangeListener(windowSizeChangeListener: ((Int, Int) -> Unit)?) {
        this.windowSizeChangeListener = windowSizeChangeListener
        // A new TinyTouchListener is attached on every call, replacing the previous one on the
        // stretch handle.
        btnLaShen.setOnTouchListener(TinyTouchListener(this))
    }

    /**
     * 电池与时间广播接收器
     */
    private inner class BatteryReceiver(private val pow: ImageView) : BroadcastReceiver() {
        /**
         * One receiver handles both battery and clock broadcasts; any other action is ignored.
         */
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_BATTERY_CHANGED -> {
                    val bundle = intent.extras ?: return
                    val level = bundle.getInt("level")
                    val scale = bundle.getInt("scale")
                    // Sets the battery drawable's level from the reported level and scale.
                    // Example: level 45 with scale 100 sets 45. A broadcast without extras is
                    // ignored.
                    pow.drawable.level = level * 100 / scale
                }

                Intent.ACTION_TIME_TICK -> ttTime.text =
                    TimeUtils.millis2String(System.currentTimeMillis(), "hh:mm")
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The null check keeps a re-attach from registering a second copy. The same receiver is
        // registered once per filter.
        if (batteryReceiver == null) {
            batteryReceiver = BatteryReceiver(imgBattery)
            context.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            context.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (batteryReceiver != null) {
            // A single unregisterReceiver removes the receiver from both filters registered in
            // onAttachedToWindow. Clearing the field lets the next attach register again.
            context.unregisterReceiver(batteryReceiver)
            batteryReceiver = null
        }
    }

    /**
     * Locking selects the lock button and hides every control. Unlocking restarts the fade-out
     * timer, shows the controls again and deselects the button. Each case shows a short toast.
     */
    override fun onLockStateChanged(isLocked: Boolean) {
        if (isLocked) {
            btnLock.isSelected = true
            hideControlViews()
            Toast.makeText(context, R.string.dkplayer_locked, Toast.LENGTH_SHORT).show()
        }else {
            // Unlocking starts the fade-out before showControls; locking only hides the controls.
            startFadeOut()
            showControls()
            btnLock.isSelected = false
            Toast.makeText(context, R.string.dkplayer_unlocked, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stores the flag at once and applies the button change on the UI thread, so this may be
     * called from other threads.
     */
    fun setTinyScreen(isTinyScreen: Boolean) {
        tinyScreen = isTinyScreen
        ThreadUtils.runOnUiThread(TinyTintRunnable(this, isTinyScreen))
    }

    /**
     * true also switches into tiny mode; false only clears the flag and leaves tiny mode as it is.
     */
    fun setSingTiny(isTiny: Boolean) {
        singleTiny = isTiny
        if (isTiny) setTinyScreen(true)
    }

    /**
     * Every confirmed single tap toggles the controls and consumes the event.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        mControlWrapper.toggleShowState()
        return true
    }

    /**
     * When the player state is 10 in tiny mode, a resize rebuilds the tiny layout for the new
     * width. Otherwise the settings panel and play list are set to 60% of the width. Example: w =
     * 1000 gives 600 px.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (dkplayer.currentPlayerState == 10 && tinyScreen) {
            setTinyScreenView(w)
        }else {
            setupView.layoutParams.width = (w * 0.6).toInt()
            listPlayList.layoutParams.width = (w * 0.6).toInt()
        }
    }

    companion object {
        /**
         * Means "no direction chosen yet": applyOrientation then falls back to the video's shape,
         * and setScreenDirection treats it as a toggle.
         */
        private const val DEFAULT_STATE = 0
    }
}
