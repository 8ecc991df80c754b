/*
 * Extends dkplayer's VideoView so that its player is an ExoPlayerAdapter built with one shared
 * Player.Listener, through which track and cue changes reach overridable hooks. prepareDataSource
 * picks the media in order: a source given to setMediaSource, then one built from the url with the
 * headers and the cache flag, else the base class's own handling. onError is routed through
 * onPlayStalled, whose default calls the base error handling, so a subclass can intercept errors
 * by overriding it.
 */
package cn.obsavan.dkplayer

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.text.CueGroup
import exo.ExoPlayerAdapter
import xyz.doikki.videoplayer.exo.ExoMediaSourceHelper
import xyz.doikki.videoplayer.player.PlayerFactory
import xyz.doikki.videoplayer.player.VideoView

/**
 * DkPlayer's base: dkplayer's video view on ExoPlayer. It plays a MediaSource handed to it (or its
 * url), passes the audio, subtitle and video tracks and the subtitles on, and turns a playback
 * error into onPlayStalled.
 */
open class VideoPlayerView(context: Context) : VideoView(context) {
    /**
     * Headers used when a source is built from the url. When this is null, the view's own mHeaders
     * are used instead.
     */
    var headers: Map<String, String>? = null
    private var mediaSource: MediaSource? = null
    /**
     * Only read when a source is built from the url, where it is passed to ExoMediaSourceHelper.
     */
    private var cacheEnabled = false

    /** Where the next start begins, in ms. */
    var startPosition: Long
        get() = mCurrentPosition
        set(value) {
            mCurrentPosition = value
        }

    val mediaPlayer get() = mMediaPlayer

    private val events = object : Player.Listener {
        override fun onTracksChanged(tracks: Tracks) {
            // Audio and text tracks are reported the same way: one name per group, taken from the
            // first format's label, else its language, else its 1-based position. For example, two
            // audio groups with neither give "1" and "2". selected is -1 when no group of that
            // type is selected.
            for (type in intArrayOf(C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT)) {
                val groups = tracks.groups.filter { it.type == type }
                val names = groups.mapIndexed { i, g -> g.getTrackFormat(0).let { it.label ?: it.language ?: "${i + 1}" } }
                val selected = groups.indexOfFirst { it.isSelected }
                if (type == C.TRACK_TYPE_AUDIO) showAudioTracks(names, selected) else showSubtitleTracks(names, selected)
            }
            // Only the first selected video group is described, from its first format, as mime
            // type plus width x height. Nothing is reported when no video group is selected.
            tracks.groups.firstOrNull { it.type == C.TRACK_TYPE_VIDEO && it.isSelected }?.getTrackFormat(0)?.let {
                updateVideoInfo("${it.sampleMimeType ?: ""} ${it.width}x${it.height}")
            }
        }

        override fun onCues(cueGroup: CueGroup) {
            this@VideoPlayerView.onCues(cueGroup)
        }
    }

    init {
        setPlayerFactory(object : PlayerFactory<ExoPlayerAdapter>() {
            override fun createPlayer(context: Context) = ExoPlayerAdapter(context, events)
        })
    }

    fun setMediaSource(source: MediaSource) {
        mediaSource = source
    }

    fun setCacheEnabled(enabled: Boolean) {
        cacheEnabled = enabled
    }

    fun stopPlayback() {
        release()
    }

    /**
     * A source set with setMediaSource wins over the url. The base method is used only when
     * neither exists, and true is returned once the adapter has been given a source.
     */
    override fun prepareDataSource(): Boolean {
        val source = mediaSource
            ?: mUrl?.let { ExoMediaSourceHelper.getInstance(context).getMediaSource(it, headers ?: mHeaders, cacheEnabled) }
            ?: return super.prepareDataSource()
        (mMediaPlayer as ExoPlayerAdapter).setMediaSource(source)
        return true
    }

    override fun onError() {
        onPlayStalled()
    }

    /** A playback error: shows the error state. */
    open fun onPlayStalled() {
        super.onError()
    }

    open fun showAudioTracks(tracks: List<String>, selectedIndex: Int) {}

    open fun showSubtitleTracks(tracks: List<String>, selectedIndex: Int) {}

    open fun updateVideoInfo(msg: String?) {}

    open fun onCues(cues: CueGroup) {}

    /** Whether the player takes swipe gestures; DkPlayer answers no. */
    open fun supportsSwipe(): Boolean = true
}
