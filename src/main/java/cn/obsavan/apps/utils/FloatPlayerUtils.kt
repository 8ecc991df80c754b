/*
 * Runs one video player inside a floating window tagged "floatplayer" that stays on screen over
 * every page, and keeps its size and position in SetupPrefs. The first call to either start
 * overload finds floatLayout null and builds the float. Its layout callback then puts the player
 * into the inflated FrameLayout, and applySize sizes both the view and the window. Later calls
 * reuse that layout and only change what plays, while exit and exitFiny clear the layout so the
 * next start builds a new float.
 */
package cn.obsavan.apps.utils

import cn.obsavan.dkplayer.PlayerStateCallback
import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import floatcore.FloatManager
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.SetupPrefs
import cn.obsavan.apps.data.AppData
import cn.obsavan.dkplayer.DkPlayer
import cn.obsavan.jusou.R
import cn.obsavan.page.ivue.videoplayer.VideoPlayerListener
import cn.obsavan.utils.DimenUtils
import cn.obsavan.toolutils.ViewUtils
import com.lzf.easyfloat.enums.ShowPattern
import java.lang.ref.WeakReference
import floating.FloatCreator
import w8.FloatLogger

@SuppressLint("StaticFieldLeak")
object FloatPlayerUtils {
    /**
     * Assigning any player, including null, also drops videoPlayerView, so a cached view never
     * outlives the player it came with.
     */
    var player: DkPlayer? = null
        set(value) {
            field = value
            videoPlayerView = null
        }
    private var windowManager: WindowManager? = null
    private var floatLayout: FrameLayout? = null
    var videoPlayerView: VideoPlayerView? = null
    /**
     * Stored in pixels. The setter saves each new width to prefs, but floatHeight has no such
     * setter, so every place that changes the height saves it by hand.
     */
    var floatWidth = SetupPrefs.getInt2("floatWidth", ViewUtils.dpToPx(300))
        set(value) {
            field = value
            SetupPrefs.putInt("floatWidth", value)
        }
    var floatHeight = SetupPrefs.getInt2("floatHeight", ViewUtils.dpToPx(190))
    /**
     * Receives the inflated float layout and ignores a null view. Clearing the layout first keeps
     * the player as its only child.
     */
    private fun onFloatLayoutReady(view: View?) {
        if (view != null) {
            floatLayout = view as FrameLayout
            floatLayout!!.removeAllViews()
            floatLayout!!.addView(player)
            applySize(this)
        }
    }

    /**
     * Bounds the width and pushes the size into the player, the float layout and the live window.
     * Example: on a 1080 px screen, a saved width of 0 or 1200 becomes 1080 and the height resets
     * to 220 dp. At density 3, a width of 300 px is raised to 160 dp (480 px) and the height stays
     * as it was.
     */
    fun applySize(utils: FloatPlayerUtils) {
        if (floatWidth == 0 || floatWidth > AppData.screenWidth) {
            utils.floatWidth = AppData.screenWidth
            floatHeight = ViewUtils.dpToPx(220)
            SetupPrefs.putInt("floatHeight", floatHeight)
        }
        if (floatWidth < ViewUtils.dpToPx(160)) utils.floatWidth = ViewUtils.dpToPx(160)
        player?.layoutParams?.width = floatWidth
        player?.layoutParams?.height = floatHeight
        floatLayout?.layoutParams?.width = floatWidth
        floatLayout?.layoutParams?.height = floatHeight

        // Changing layout params alone does not resize an attached window, so the window manager
        // is asked to lay out the float again. Nothing happens if no float with this tag exists.
        FloatManager.getFloat("floatplayer")?.let {
            it.manager.updateViewLayout(it.view, it.params)
        }
    }

    /**
     * Plays a url in the float. The first call builds the float, and later calls made while
     * floatLayout is set only switch the url and show the float again.
     */
    fun start(title: String, url: String, headers: MutableMap<String, String>? = null,  startPosition: Long = 0L) {
        videoPlayerView = null
        App.runWithActivity { activity ->
            player?.nTitle = title
            if (floatLayout == null) {
                App.runWithActivity {
                    if (windowManager == null) {
                        windowManager = it.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    }
                    // The player is made before the float so the layout callback has a view to
                    // add. Its state callback is the FloatStateListener below.
                    if (player == null) {
                        player = DkPlayer(it, VideoPlayerListener(FloatStateListener()))
                        player!!.controller.setTinyScreen(true)
                    }
                    player?.nTitle = title
                    val weakReference = WeakReference<Context>(it)
                    FloatCreator(it)
                        .setLayout(R.layout.layout_float) { view -> onFloatLayoutReady(view) }
                        .setShowPattern(ShowPattern.ALL_TIME)
                        .setDraggable()
                        .setMatchParent(true, true)
                        .setDetectListener(FloatTouchListener())
                        .setAnimator(null)
                        .setTag("floatplayer")
                        .setOffset(SetupPrefs.getInt2("floatOffsetX", 0), SetupPrefs.getInt2("floatOffsetY", 0))
                        .show()
                    // When the controller resizes the window, both dimensions are stored, with the
                    // height saved by hand, and applySize then bounds and applies them.
                    player?.controller?.setWindowSizeChangeListener { width, height ->
                        floatWidth = width
                        floatHeight = height
                        SetupPrefs.putInt("floatHeight", floatHeight)
                        applySize(this@FloatPlayerUtils)
                    }

                    player?.controller?.setSingTiny(true)
                    player?.playUrl(url, startPosition, headers)
                    showFloat()
                }
            } else {
                player?.controller?.setSingTiny(true)
                player?.playUrl(url, startPosition, headers)
                showFloat()
            }
        }
    }

    private class FloatTouchListener : FloatLogger {
        /**
         * Saves where the float was dropped, and start reads these values back as the offset, so
         * the next float opens in the same spot. The other callbacks do nothing.
         */
        override fun onDragEnd(view: View) {
            SetupPrefs.putInt("floatOffsetX", ViewUtils.getScreenX(view).toInt())
            SetupPrefs.putInt("floatOffsetY", ViewUtils.getScreenY(view).toInt())
        }

        override fun onTouch(view: View, event: MotionEvent) {
        }

        override fun onShow(success: Boolean, message: String?, view: View?) {
        }

        override fun onAttach(view: View) {
        }

        override fun onDetach(view: View) {
        }

        override fun dismiss() {
        }

        override fun onMove(view: View, motionEvent: MotionEvent) {
        }
    }

    // Closes, hides or shows the float according to the player state code
    private class FloatStateListener : PlayerStateCallback() {
        /**
         * States -1 and 10 tear the float down and 11 hides it. State 12 shows it and puts the
         * player back if the layout was emptied.
         */
        override fun onStateChanged(state: Int) {
            when (state) {
                -1, 10 -> exit()
                11 -> FloatManager.setFloatVisible(false, "floatplayer", false)
                12 -> {
                    FloatManager.setFloatVisible(true, "floatplayer", true)
                    if (floatLayout != null && floatLayout!!.childCount == 0) {
                        floatLayout?.let {
                            it.addView(player)
                        }
                    }
                }
            }
        }
    }
    /**
     * Leaves floatLayout null, which makes the next start build a new float.
     */
    fun dismissFloat() {
        floatLayout?.let {
            floatLayout!!.removeAllViews()
        }
        floatLayout = null
        FloatManager.dismiss("floatplayer")
    }
    /**
     * Returns false when no float with this tag exists or the float has no config.
     */
    fun isShowing() : Boolean {
        return FloatManager.getFloat("floatplayer")?.config != null && FloatManager.getFloat("floatplayer")?.config!!.isShowing
    }

    fun showFloat() {
        FloatManager.setFloatVisible(true, "floatplayer", true)
    }

    /**
     * Releases the player before dropping it, unlike exitFiny. The layout is then emptied and the
     * float dismissed once an activity is available.
     */
    fun exit() {
        videoPlayerView = null
        player?.release()
        player = null
        App.runWithActivity {
            if (floatLayout != null) {
                floatLayout!!.removeAllViews()
                floatLayout = null
            }
            dismissFloat()
        }
    }

    /**
     * Drops the player without releasing it and unhooks the size listener, so the same player can
     * keep running elsewhere. This runs on the UI thread.
     */
    fun exitFiny() {
        videoPlayerView = null
        App.runOnUi {
            player?.controller?.setWindowSizeChangeListener(null)
            if (floatLayout != null) floatLayout!!.removeAllViews()
            player = null
            dismissFloat()
        }
    }
    /**
     * Moves an existing player into the float and resumes it with start instead of loading a url.
     * Playback is not started while parserIng is true.
     */
    fun start(dkPlayer: DkPlayer) {
        player = dkPlayer
        App.runWithActivity {
            if (floatLayout == null) {
                App.runWithActivity {
                    if (windowManager == null) {
                        windowManager = it.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    }
                    if (player == null) {
                        player = DkPlayer(it, VideoPlayerListener(FloatStateListener()))
                        player!!.controller.setTinyScreen(true)
                    }

                    val weakReference = WeakReference<Context>(it)
                    FloatCreator(it)
                        .setLayout(R.layout.layout_float) { view -> onFloatLayoutReady(view) }
                        .setShowPattern(ShowPattern.ALL_TIME)
                        .setDraggable()
                        .setMatchParent(true, true)
                        .setDetectListener( FloatTouchListener())
                        .setAnimator(null)
                        .setTag("floatplayer")
                        .setOffset(SetupPrefs.getInt2("floatOffsetX", 0), SetupPrefs.getInt2("floatOffsetY", 0))
                        .show()
                    player?.controller?.setWindowSizeChangeListener { width, height ->
                        floatWidth = width
                        floatHeight = height
                        SetupPrefs.putInt("floatHeight", floatHeight)
                        applySize(this@FloatPlayerUtils)
                    }
                    showFloat()
                }
                player?.controller?.setTinyScreen(true)
                if (player != null && !player!!.parserIng) player!!.start()
            } else {
                // Empties the layout before adding, so only this player remains in it.
                floatLayout!!.removeAllViews()
                floatLayout?.addView(player)

                player?.controller?.setTinyScreen(true)
                if (player != null && !player!!.parserIng) player!!.start()
                showFloat()
            }
        }
    }
}
