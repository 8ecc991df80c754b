/*
 * Runs one of five fixed actions chosen by type, casting target and argument to whatever that
 * action needs, so a mismatched pair throws ClassCastException when run. Type 0 resets a
 * SetupView's info, URL and track lists, 1 delivers a PlayerMessage, 2 reports disabled audio
 * counters, 3 reports loaded DRM keys, and any other value reports a video codec error.
 */
package cn.obsavan.dkplayer.view

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlayerMessage
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.video.VideoRendererEventListener

class DispatchRunnable(val target: Any, val argument: Any, val type: Int) :
    Runnable {
    override fun run() {
        when (type) {
            // Performs the same resets as SetupView.setVideoInfo, but without switching threads,
            // so this runnable must be run on the main thread.
            0 -> {
                val view = target as SetupView
                val videoUrl = argument as String
                view.ttVideoInfo.text = ""
                view.ttVideoUrl.text = videoUrl
                view.listAudio.clearItems()
                view.listText.clearItems()
            }
            1 -> {
                // Delivers the message to its target on this thread; the player's internal class is not
                // public, so the message's own target is called.
                val message = argument as PlayerMessage
                try {
                    message.target.handleMessage(message.type, message.payload)
                } catch (e: ExoPlaybackException) {
                    Log.e(
                        "ExoPlayerImplInternal",
                        "Unexpected error delivering message on external thread.",
                        e
                    )
                    // Rethrown unchecked so the failure leaves run(); the finally block still
                    // marks the message processed, whether delivery succeeded or failed.
                    throw RuntimeException(e)
                } finally {
                    message.markAsProcessed(true)
                }
            }
            2 -> {
                val eventDispatcher = target as AudioRendererEventListener.EventDispatcher
                val counters = argument as DecoderCounters
                // takes the counters' lock once before reporting them
                synchronized(counters) {}
                // Runs after the empty synchronized block above.
                eventDispatcher.disabled(counters)
            }
            3 -> {
                val eventDispatcher = target as DrmSessionEventListener.EventDispatcher
                val listener = argument as DrmSessionEventListener
                // The window index and media period id come from the dispatcher, not from the
                // argument.
                listener.onDrmKeysLoaded(eventDispatcher.windowIndex, eventDispatcher.mediaPeriodId)
            }
            else -> {
                val eventDispatcher = target as VideoRendererEventListener.EventDispatcher
                val e = argument as Exception
                eventDispatcher.videoCodecError(e)
            }
        }
    }

}
