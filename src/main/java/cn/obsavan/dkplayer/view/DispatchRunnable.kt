package cn.obsavan.dkplayer.view

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerImplInternal
import com.google.android.exoplayer2.audio.b_2
import com.google.android.exoplayer2.drm.c_2
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.x_2
import d5.e_2
import x6.n_2

/**
 * Picks its work by type; target and argument must have the types cast for that type, or a
 * ClassCastException is thrown.
 */
class DispatchRunnable(val target: Any, val argument: Any, val type: Int) :
    Runnable {
    override fun run() {
        when (type) {
            // Touches views directly, so it must run on the UI thread.
            0 -> {
                val view = target as SetupView
                val videoUrl = argument as String
                view.ttVideoInfo.text = ""
                view.ttVideoUrl.text = videoUrl
                view.listAudio.clearItems()
                view.listText.clearItems()
            }
            1 -> {
                val player = target as ExoPlayerImplInternal
                val message = argument as x_2
                try {
                    player.b(message)
                } catch (e: ExoPlaybackException) {
                    Log.e(
                        "ExoPlayerImplInternal",
                        "Unexpected error delivering message on external thread.",
                        e
                    )
                    // Rethrown after logging so the failure is not swallowed on the delivering
                    // thread.
                    throw RuntimeException(e)
                }
            }
            2 -> {
                val eventDispatcher = target as b_2.a_2
                val counters = argument as e_2
                // takes the counters' lock once before reporting them
                synchronized(counters) {}
                Util.castNonNull(eventDispatcher.b).g(counters)
            }
            3 -> {
                val eventDispatcher = target as c_2.a_2
                val listener = argument as c_2
                listener.y(eventDispatcher.a, eventDispatcher.b)
            }
            else -> {
                val eventDispatcher = target as n_2.a_2
                val e = argument as Exception
                Util.castNonNull(eventDispatcher.b).o(e)
            }
        }
    }

}
