package exo

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import xyz.doikki.videoplayer.exo.ExoMediaPlayer

/**
 * dkplayer's ExoPlayer engine with its ExoPlayer and track selector reachable, a MediaSource that
 * can be handed in as it is, and a listener for the player's track and subtitle events.
 */
class ExoPlayerAdapter(context: Context, private val events: Player.Listener) : ExoMediaPlayer(context) {
    var trackSelector: DefaultTrackSelector? = null
    val internalPlayer: ExoPlayer? get() = mInternalPlayer

    override fun initPlayer() {
        trackSelector = DefaultTrackSelector(mAppContext).also { setTrackSelector(it) }
        super.initPlayer()
        mInternalPlayer.addListener(events)
    }

    fun setMediaSource(source: MediaSource) {
        mMediaSource = source
    }
}
