/*
 * Extends the video player view with a DkController and its setup panel, and plays URLs through an
 * Exo media source helper. playUrl stops the current playback, stores the URL and headers, picks a
 * media source and starts from a given position. onPlayStalled reuses that stored URL and those
 * headers to resume after a stall. Track lists reported by the player are shown in the setup
 * panel, whose selections return through selectTrack. The init block creates the controller first,
 * because most overrides reach the setup panel through it.
 */
package cn.obsavan.dkplayer

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import cn.obsavan.dkplayer.view.DispatchRunnable
import com.blankj.utilcode.util.ThreadUtils
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import exo.ExoPlayerAdapter
import xyz.doikki.videoplayer.exo.ExoMediaSourceHelper as MediaSourceHelper

@SuppressLint("ClickableViewAccessibility")
class DkPlayer constructor(
    context: Context,
    val listener: PlayerControl
) : VideoPlayerView(context) {

    var controller: DkController
    var playErrorPosition: Long = 0

    var parserIng = false


    /**
     * Returns false when not in full screen so that the caller can handle the event itself, and
     * true otherwise, including when the activity is null or finishing and nothing changes.
     */
    fun toggleOrientation():Boolean {
        if (!controller.controlWrapper.isFullScreen())
            return false

        val wrapper = controller.controlWrapper
        val activity = controller.activity
        if (activity == null || activity.isFinishing) {
            return true
        }

        if (wrapper.isFullScreen()) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            wrapper.stopFullScreen()
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            wrapper.startFullScreen()
        }

        return true
    }

    // Selects the given track on every renderer of the given type.
    fun selectTrack(id: Int, trackIndex: Int) {
        // Acts only when the player is the Exo adapter with an internal player, a track selector
        // and mapped track info; otherwise the call does nothing.
        val mediaPlayer = this.mediaPlayer
        if (mediaPlayer is ExoPlayerAdapter) {
            val cfmp = mediaPlayer
            val exoPlayer = cfmp.internalPlayer
            if (exoPlayer != null) {
                val trackSelector = cfmp.trackSelector
                if (trackSelector != null) {
                    val info = trackSelector.currentMappedTrackInfo
                    if (info != null) {
                        val cps =
                            exoPlayer.trackSelector as DefaultTrackSelector
                        val rendererCount = info.rendererCount
                        for (i in 0 until rendererCount) {
                            val rendererTrackType = info.getRendererType(i)
                            // id is compared with ExoPlayer renderer track types: audio choices
                            // pass 1 (C.TRACK_TYPE_AUDIO) and subtitle choices pass 3
                            // (C.TRACK_TYPE_TEXT).
                            if (rendererTrackType!= id)
                                continue

                            val groups = info.getTrackGroups(i)
                            if (groups.length <= 0)
                                continue

                            val parameters = cps.parameters
                            val builder = parameters.buildUpon()
                            builder.setRendererDisabled(i, false)

                            // SelectionOverride takes a group index first, so this selects group
                            // trackIndex and track 0 within it; for example, panel entry 2 selects
                            // the third track group. Re-enabling the renderer lets a disabled
                            // subtitle renderer show the choice.
                            builder.setSelectionOverride(
                                i,
                                groups,
                                DefaultTrackSelector.SelectionOverride(trackIndex, 0)
                            )
                            val k =
                                builder.build()
                            // The same builder settings are applied both as the player's
                            // trackSelectionParameters and directly on the adapter's selector.
                            exoPlayer.trackSelectionParameters = k

                            cfmp.trackSelector!!.setParameters(builder.build())
                        }
                    }
                }
            }
        }
    }

    override fun showAudioTracks(tracks: List<String>, selectedIndex: Int) {
        controller.setupView.setAudio(tracks,selectedIndex) {
            selectTrack(1,it)
        }
    }

    override fun showSubtitleTracks(tracks: List<String>, selectedIndex: Int) {
        controller.setupView.setTexts(tracks,selectedIndex) {
            selectTrack(3,it)
        }
    }

    override fun updateVideoInfo(msg: String?) {
        controller.setupView.setVideoInfo(msg ?: "")
    }

    override fun onCues(cues: CueGroup) {
        controller.setCues(cues)
    }

    override fun supportsSwipe(): Boolean {
        return false
    }

    override fun onPlayStalled() {
        // A retry needs a non-live stream, a stored URL, a positive position different from the
        // last retry point, and more than 1000 ms left. For example, a stall at 30000 of 60000 ms
        // replays from 31000; a further stall reported at exactly 31000 is not retried.
        if (controller.liveTv || nUrl == "" || currentPosition <= 0
            || playErrorPosition == currentPosition || currentPosition + 1000 >= duration
        ) {
            super.onPlayStalled()
            return
        }
        super.onPlayStalled()
        // Each retry sets playErrorPosition 1000 ms past the stall point and replays nUrl from there
        // with the current headers.
        playErrorPosition = currentPosition + 1000
        playUrl(nUrl, playErrorPosition, headers)
    }

    var nUrl = ""
    var nTitle = ""

    fun playUrl(surl: String, position: Long, heads: Map<String, String>?) {
        stopPlayback()
        val setupView = controller.setupView
        ThreadUtils.runOnUiThread(DispatchRunnable(setupView, surl, 0))

        nUrl = surl

        val fcf =
            MediaSourceHelper.getInstance(context)
        // headers becomes a new map filled from heads, so stall retries use the headers of the
        // last playUrl call.
        val headers = HashMap<String, String>()
        this.headers = headers
        if (heads != null) {
            headers.putAll(heads)
        }

        // Plain http URLs without m3u8 pass true as the helper's cache flag; HLS and non-http
        // sources pass false.
        if (surl.startsWith("http") && !surl.contains("m3u8")) {
            super.setMediaSource(fcf.getMediaSource(surl, headers, true))
        } else {
            super.setMediaSource(fcf.getMediaSource(surl, headers, false))
        }


        // Set after the source so that start() begins at the requested position.
        startPosition = position

        start()
    }

    /**
     * The controller is built before it is attached, and its setup panel is wired to a
     * PlayerSetupListener before caching is enabled.
     */
    init {
        controller =
            DkController(this, listener, context)
        setVideoController(controller)
        setPlayState(0)
        this.controller.setupView.bindSettings(PlayerSetupListener(controller))
        setCacheEnabled(true)
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }
}
